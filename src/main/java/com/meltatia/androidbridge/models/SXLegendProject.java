/*
 * Models a project for a single captioned media item: the first video part of the inherited
 * content holds an image, a video or plain text, and the caption moves between the part's text
 * field and its addons depending on that type. The setup methods replace the whole part list with
 * one new part, and the media variants reapply the previous caption. Color and effect pick a style
 * name from COLORS and an index below MAX_EFFECTS. Parcel writing appends color and effect after
 * the SXProject fields, and copy relies on that to clone the project.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class SXLegendProject extends SXProject {

    public String color = "darkgray";
    public int effect = 0;

    public SXLegendProject() {
        this.app_name = "legend";
    }

    // Deep copy through a parcel round-trip
    public SXLegendProject copy() {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(this);
        // Rewinds so readValue starts at the class name that writeValue wrote; recycle must come
        // only after the copy has been read.
        parcel.setDataPosition(0);
        SXLegendProject copy = (SXLegendProject) parcel.readValue(SXLegendProject.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    public void randomizeEffect() {
        // Gives 0 to MAX_EFFECTS - 1 (21) inclusive.
        effect = new Random().nextInt(MAX_EFFECTS);
    }

    public void randomizeColor() {
        // Picks uniformly among the 20 table entries and stores only the name, so color matches a
        // COLORS name after this call.
        color = COLORS[new Random().nextInt(COLORS.length)].name;
    }

    public void setupLegendForVideo(String videoPath) {
        // The caption is read before the part list is replaced, since setVideoPartNode drops the
        // old part; for a video it is then moved into addons, and a null old caption just clears
        // the new part.
        String oldText = getLegendText();
        setVideoPartNode(MEDIA_TYPE_VIDEO, videoPath);
        setLegendText(oldText);
    }

    public void setupLegendForImage(String imagePath) {
        String oldText = getLegendText();
        Log.d("SXLegendProject",imagePath);
        setVideoPartNode(MEDIA_TYPE_IMAGE, imagePath);
        setLegendText(oldText);
    }

    public void setupLegendForText() {
        // Unlike the media setups, the previous caption is not carried over, so the new text part
        // starts with no text and no path.
        setVideoPartNode(MEDIA_TYPE_TEXT, null );
    }

    // Replaces the list rather than editing it, so other parts and the old uid, volume and trim
    // settings are discarded and the new part has defaults.
    private void setVideoPartNode(String type, String mediaPath) {
        ProjectContent.VideoPart videoPart = new ProjectContent.VideoPart();
        videoPart.type = type;
        videoPart.url = mediaPath;

        List<ProjectContent.VideoPart> videoPartList = new ArrayList<>();
        videoPartList.add(videoPart);
        getProjectContent().videoParts = videoPartList;
    }

    public String getMediaFilePath() {
        ProjectContent content = getProjectContent();
        // Returns the first part's url, or null when there are no parts; a part made by
        // setupLegendForText also yields null because it stores no path.
        return content.videoParts.size() == 0 ? null : content.videoParts.get(0).url;
    }

    public void setLegendText(String legendText) {
        ProjectContent content = getProjectContent();
        // With no parts, a text part is created first so get(0) exists; content still sees it
        // because setVideoPartNode assigns the new list into this same ProjectContent.
        if (content.videoParts.size() == 0) {
            setupLegendForText();
        }
        content.videoParts.get(0).setText(legendText);
    }

    public String getLegendText() {
        ProjectContent content = getProjectContent();
        return getProjectContent().videoParts.size() == 0 ? null : content.videoParts.get(0).getText();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the private Parcel constructor, which calls
        // super(in) before reading color and effect.
        super.writeToParcel(dest, flags);
        dest.writeString(this.color);
        dest.writeInt(this.effect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SXLegendProject(Parcel in) {
        super(in);
        this.color = in.readString();
        this.effect = in.readInt();
    }

    public static final Creator<SXLegendProject> CREATOR = new SXLegendProjectCreator();

    public static class LegendColor {
        public int fontColor;
        public int bgColor;
        public String name;

        public LegendColor(String name, int fontColor, int bgColor) {
            this.name = name;
            this.fontColor = fontColor;
            this.bgColor = bgColor;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Equality uses the name only, so two entries with the same name but different colors
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LegendColor that = (LegendColor) o;

            return !(name != null ? !name.equals(that.name) : that.name != null);

        }
    }

    static class SXLegendProjectCreator implements Parcelable.Creator<SXLegendProject> {
        public SXLegendProject createFromParcel(Parcel source) {
            return new SXLegendProject(source);
        }

        public SXLegendProject[] newArray(int size) {
            return new SXLegendProject[size];
        }
    }

    // Each entry is a name with ARGB font and background colors, all fully opaque; the color field
    // holds one of these names.
    public static final LegendColor[] COLORS = {
            new LegendColor("messenger", 0xFF252525, 0xFFFFFFFF),
            new LegendColor("darkgray", 0xFFFFFFFF, 0xFF212121),
            new LegendColor("offwhite", 0xFFFF33AD, 0xFFEAE8D2),
            new LegendColor("mustard", 0xFF000000, 0xFFF7DE5F),
            new LegendColor("purple", 0xFFF7DE5F, 0xFF741EDD),
            new LegendColor("pink", 0xFF000000, 0xFFFF33AD),
            new LegendColor("bluesky", 0xFFFFFFFF, 0xFF10B3F9),
            new LegendColor("white", 0xFF000000, 0xFFFFFFFF),
            new LegendColor("redpeach", 0xFFFFFFFF, 0xFFFA424D),
            new LegendColor("gray", 0xFFF7DE5F, 0xFF333333),
            new LegendColor("sand", 0xFF1E283D, 0xFFD9BFA0),
            new LegendColor("green", 0xFF000000, 0xFF06E59B),
            new LegendColor("orange", 0xFFFFFFFF, 0xFFFF6847),
            new LegendColor("blue", 0xFFFFFFFF, 0xFF003FE0),
            new LegendColor("red", 0xFFFFFFFF, 0xFFE82C42),
            new LegendColor("lightgray", 0xFFF2EEE7, 0xFF565157),
            new LegendColor("beige", 0xFF2B1A11, 0xFFF5EABF),
            new LegendColor("seagreen", 0xFFF5EABF, 0xFF09CEB6),
            new LegendColor("white", 0xFF000000, 0xFFFFFFFF),
            new LegendColor("midgray", 0xFFFFFFFF, 0xFF333333),
    };
    // Exclusive upper bound passed to nextInt in randomizeEffect.
    public static final int MAX_EFFECTS = 22;
}
