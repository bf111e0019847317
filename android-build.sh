#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml runs it before compiling, with the target folder):
# unpacks the AARs that maven-dependency-plugin copied and puts their classes on the class paths,
# compiles the app's resources with the AARs' by Debian's aapt into R and a resource apk, writes
# the library's BuildConfig, and tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
generated=$target/generated-sources/android

# unpack AAR_FOLDER CLASSES_FOLDER [SKIP_FOLDER]: every AAR of the folder that SKIP_FOLDER lacks
unpack() {
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -n "${3:-}" ] && [ -f "$3/$(basename "$aar")" ] && continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes" "$target/aars/main"

resources=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/main/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resources+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$generated" && mkdir -p "$generated"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$generated" -F "$target/resources.apk"
# the app keeps its own Manifest.java
rm -f "$generated/animation/textwiz/panchdev/videomaker/Manifest.java"

mkdir -p "$generated/com/meltatia/androidbridge"
cat > "$generated/com/meltatia/androidbridge/BuildConfig.java" <<EOF
package com.meltatia.androidbridge;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.meltatia.androidbridge";
  public static final String BUILD_TYPE = "debug";
}
EOF

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$base/src/main/assets
EOF
