/*
 * Holds the settings of a replay project on top of SXProject and forwards asset edits to the
 * shared project content. Images, videos and titles all go through addVideoPart with a media type
 * constant, audio goes through addAudioPart, and the clear methods empty the content's lists
 * directly. The extra fields cross process boundaries by Parcelable, with the parent class writing
 * and reading its own part first.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SXReplayProject extends SXProject {

    /**
     * Parcelable looks up this static field by name to rebuild instances, which it builds through
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<SXReplayProject> CREATOR = new ReplayProjectCreator();

    @Retention(RetentionPolicy.SOURCE)
    public @interface Pace{}
    /**
     * The five pace strings are the values meant for the pace field; Pace has source retention
     * only, so nothing checks them at runtime.
     */
    public static final String PACE_SUPERFAST = "superfast";
    public static final String PACE_FAST = "fast";
    public static final String PACE_NORMAL = "normal";
    public static final String PACE_SLOW = "slow";
    public static final String PACE_SUPERSLOW = "superslow";

    public int filter_variation = 0;
    public int graphic_variation = 0;
    public int text_variation = 0;
    public float target_duration = -1;
    public String trim_mode = "";
    public String pace = PACE_NORMAL;
    /**
     * Gson reads and writes this field under the JSON key theme, not style.
     */
    @SerializedName("theme")
    public String style = "";
    public boolean branding = true;

    public SXReplayProject() {
        super();
        // Assigned after super(), so this value wins over any set by the parent constructor.
        app_name = "replay";
    }

    public void addImageAsset(String mediaPath, String text)
    {
        // Forwards index -1 to insertImageAsset; how that index is placed is decided by
        // addVideoPart.
        insertImageAsset(-1, mediaPath, text);
    }

    public void insertImageAsset(int index, String mediaPath, String text)
    {
        getProjectContent().addVideoPart(index, mediaPath, MEDIA_TYPE_IMAGE, text);
    }

    public void addVideoAsset(String mediaPath, String text)
    {
        insertVideoAsset(-1, mediaPath, text);
    }

    public void insertVideoAsset(int index, String mediaPath, String text)
    {
        getProjectContent().addVideoPart(index, mediaPath, MEDIA_TYPE_VIDEO, text);
    }

    public void setAssetsVolume(float volume)
    {
        getProjectContent().setAssetsVolume(volume);
    }

    /**
     * Add a title into a replay project.
     * @param title A title for the video (optional)
     */
    public void addTitle(String title) {
        // A title is a video part of text type with no media path.
        getProjectContent().addVideoPart(-1, null, MEDIA_TYPE_TEXT, title);
    }

    /**
     * Add a title into a replay project.
     * @param index The position id where the title will be inserted.
     * @param title A title for the video (optional)
     */
    public void insertTitlePart(int index, String title) {
        getProjectContent().addVideoPart(index, null, MEDIA_TYPE_TEXT, title);
    }

    public boolean containAsset(String mediaPath)
    {
        return getProjectContent().containsPath(mediaPath);
    }

    public void clearAssets() {
        getProjectContent().videoParts.clear();
    }

    public void addAudioAsset(String uid, String mediaPath, String pathToMetas, String mediaName, float len) {
        getProjectContent().addAudioPart(uid, mediaPath, pathToMetas, mediaName, len);
    }

    public SXProject.ProjectContent.AudioPart getAudioAsset() {
        List<SXProject.ProjectContent.AudioPart> audioParts = getProjectContent().audioParts;

        // Only the first audio part is returned, and an empty list gives null rather than an
        // exception.
        return audioParts.isEmpty() ? null : audioParts.get(0);
    }

    public void clearAudio() {
        getProjectContent().audioParts.clear();
    }

    private SXReplayProject(Parcel in) {
        // Reads must match writeToParcel field for field: parent data first, then the same eight
        // values in the same order, or every later value is read from the wrong offset.
        super(in);
        filter_variation = in.readInt();
        graphic_variation = in.readInt();
        text_variation = in.readInt();
        target_duration = in.readFloat();
        trim_mode = in.readString();
        pace = in.readString();
        style = in.readString();
        // branding travels as one byte, 1 for true and 0 for false.
        branding = in.readByte() != 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(filter_variation);
        dest.writeInt(graphic_variation);
        dest.writeInt(text_variation);
        dest.writeFloat(target_duration);
        dest.writeString(trim_mode);
        dest.writeString(pace);
        dest.writeString(style);
        dest.writeByte((byte)(branding ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static class ReplayProjectCreator implements Parcelable.Creator<SXReplayProject> {

        @Override
        public SXReplayProject createFromParcel(Parcel source) {
            return new SXReplayProject(source);
        }

        @Override
        public SXReplayProject[] newArray(int size) {
            return new SXReplayProject[size];
        }
    }

}
