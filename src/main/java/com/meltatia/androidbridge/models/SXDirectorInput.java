/*
 * Bundles a project with render parameters and a device environment, so the whole input can be
 * sent as JSON through Gson or passed between Android components as a Parcelable. Parameters
 * carries frame rate, size and an aspect-ratio tag. Environment fills its paths from
 * SXAndroidBridge when constructed, so SXAndroidBridge must be initialized before any instance is
 * built. fromJson discards whatever environment the JSON held and builds a fresh one for the
 * current device. Each Parcelable class here writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class SXDirectorInput<T extends SXProject> implements Parcelable {
    public T project;
    public Parameters parameters = new Parameters();
    // Field initializers run in every constructor, including the Parcel one before the read values
    // replace them, so building any SXDirectorInput constructs an Environment from SXAndroidBridge
    // and needs the bridge initialized.
    public Environment environment = new Environment();

    public SXDirectorInput(T project) {
        this.project = project;
    }

    // Builds an empty project of the given class reflectively, which needs an accessible
    // no-argument constructor; any failure, errors included, is rethrown wrapped in a
    // RuntimeException.
    public SXDirectorInput(Class<T> type) {
        try {
            project = type.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    // The type argument must name the concrete project type, for example a Gson TypeToken for
    // SXDirectorInput<SXLegendProject>, because Gson cannot recover E from this erased call.
    public static <E extends SXProject> SXDirectorInput<E> fromJson(String json, Type type) {
        SXDirectorInput<E> sxDirectorInput = new Gson().fromJson(json, type);
        // Gson sets fields reflectively, so the environment read from JSON, or null if it was
        // absent, is replaced by one built from this device's bridge paths.
        sxDirectorInput.environment = new Environment();
        return sxDirectorInput;
    }

    public static class Parameters<T extends SXDirectorInput> implements Parcelable {
        public int framerate = 30;
        public int width = 1;
        public int height = 1;
        public String aspect_ratio = ASPECT_RATIO_1_1;

        /**
         * Returns {16, 9} only when aspect_ratio equals ASPECT_RATIO_16_9; any other value,
         * including an unknown tag, yields {1, 1}.
         */
        public double[] getRatio() {
            return isLarge() ? new double[]{16, 9} : new double[]{1, 1};
        }

        public boolean isLarge() {
            // equals is called on aspect_ratio, so it must not be null; isLarge and isSquare can
            // both be false for a tag other than the two constants.
            return aspect_ratio.equals(ASPECT_RATIO_16_9);
        }

        public boolean isSquare() {
            return aspect_ratio.equals(ASPECT_RATIO_1_1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order of three ints followed by the string must match the Parcel constructor
            // below.
            dest.writeInt(this.framerate);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.aspect_ratio);
        }

        public Parameters() {
        }

        protected Parameters(Parcel in) {
            this.framerate = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.aspect_ratio = in.readString();
        }

        public static final Parcelable.Creator<Parameters> CREATOR = new ParametersCreator();

        static class ParametersCreator implements Parcelable.Creator<Parameters> {
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source);
            }

            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        }
    }

    public static class Environment<T extends SXDirectorInput> implements Parcelable {
        String platform = "android";
        String cache_path;
        String fonts_dir;
        String bundle_path;
        String device = "high_end";
        boolean debug = false;

        public Environment() {
            SXAndroidBridge.checkInitialization();
            bundle_path = SXAndroidBridge.BUNDLE_PATH;
            cache_path = SXAndroidBridge.LIB_CACHE_PATH;
            fonts_dir = SXAndroidBridge.FONT_PATH;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.platform);
            dest.writeString(this.cache_path);
            dest.writeString(this.fonts_dir);
            dest.writeString(this.bundle_path);
            dest.writeString(this.device);
            // The boolean is stored as one byte, 1 or 0, and read back with any nonzero value
            // meaning true.
            dest.writeByte(debug ? (byte) 1 : (byte) 0);
        }

        protected Environment(Parcel in) {
            this.platform = in.readString();
            this.cache_path = in.readString();
            this.fonts_dir = in.readString();
            this.bundle_path = in.readString();
            this.device = in.readString();
            this.debug = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Environment> CREATOR = new EnvironmentCreator();

        static class EnvironmentCreator implements Parcelable.Creator<Environment> {
            public Environment createFromParcel(Parcel source) {
                return new Environment(source);
            }

            public Environment[] newArray(int size) {
                return new Environment[size];
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name, so a project subclass such as
        // SXLegendProject is restored through its own CREATOR.
        dest.writeParcelable(this.project, flags);
        dest.writeParcelable(this.parameters, flags);
        dest.writeParcelable(this.environment, flags);
    }

    protected SXDirectorInput(Parcel in) {
        // The SXProject class loader is used to find the project's recorded class by name.
        this.project = in.readParcelable(SXProject.class.getClassLoader());
        this.parameters = in.readParcelable(Parameters.class.getClassLoader());
        this.environment = in.readParcelable(Environment.class.getClassLoader());
    }

    public static final Parcelable.Creator<SXDirectorInput> CREATOR = new SXDirectorInputCreator();

    static class SXDirectorInputCreator implements Parcelable.Creator<SXDirectorInput> {
        public SXDirectorInput createFromParcel(Parcel source) {
            return new SXDirectorInput(source);
        }

        public SXDirectorInput[] newArray(int size) {
            return new SXDirectorInput[size];
        }
    }

    // Source-only marker for aspect-ratio strings; it is dropped at compile time and enforces
    // nothing by itself.
    public
    @Retention(RetentionPolicy.SOURCE)
    @interface AspectRatio {
    }

    // These strings are the values aspect_ratio holds and the ones isLarge and isSquare compare
    // against.
    public static final String ASPECT_RATIO_16_9 = "large";
    public static final String ASPECT_RATIO_1_1 = "square";
}
