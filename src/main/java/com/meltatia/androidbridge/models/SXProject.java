/*
 * Models a render project as plain fields that can be serialized to JSON with Gson and passed
 * through Android Parcels. A single ProjectContent holds ordered lists of video parts and audio
 * parts. Video parts carry a media path, timing and a caption whose storage depends on the part's
 * type string, and audio parts carry paths, metadata and volume. Every Parcelable class here
 * writes its fields in a fixed order that its Parcel constructor reads back identically, and
 * subclasses such as SXLegendProject append their own fields after calling into this class.
 */
package com.meltatia.androidbridge.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue", "unchecked"})
@SuppressLint("NewApi")
public class SXProject implements Parcelable {

    public String app_name;
    // A new random seed and the default-locale language are taken each time an instance is
    // constructed, including in the Parcel constructor before the read values replace them.
    public int seed = new Random().nextInt();
    public String language = Locale.getDefault().getLanguage();
    // Built with one element; getProjectContent reads index 0 only, so an array restored from a
    // Parcel must be non-empty.
    private ProjectContent[] content = {new ProjectContent()};

    public String toJson() {
        // Gson serializes by the runtime class, so a subclass's extra fields such as color and
        // effect appear too, as does the private content array.
        return new Gson().toJson(this);
    }

    public ProjectContent getProjectContent() {
        return content[0];
    }

    public boolean hasAudio() {
        // Returns true as soon as any audio or video part has a volume above zero; video parts
        // default to 0 and audio parts to 100, so one added audio part is enough.
        ProjectContent projectContent = getProjectContent();
        for (int i = 0; i < projectContent.audioParts.size(); i++) {
            ProjectContent.AudioPart audioPart = projectContent.audioParts.get(i);
            if (audioPart.volume > 0) return true;
        }
        for (int i = 0; i < projectContent.videoParts.size(); i++) {
            ProjectContent.VideoPart videoPart = projectContent.videoParts.get(i);
            if (videoPart.volume > 0) return true;
        }
        return false;
    }

    // Used when the recorded class is exactly SXProject; subclasses supply their own CREATOR.
    static class SXProjectCreator implements Parcelable.Creator<SXProject> {
        public SXProject createFromParcel(Parcel source) {
            return new SXProject(source);
        }

        public SXProject[] newArray(int size) {
            return new SXProject[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are passed as 0 here regardless of the flags given to this method.
        dest.writeTypedArray(this.content, 0);
        dest.writeInt(this.seed);
        dest.writeString(this.language);
        dest.writeString(this.app_name);
    }

    public SXProject() {
    }

    // Subclass Parcel constructors must call this first, since these four values sit at the start
    // of the parcel.
    protected SXProject(Parcel in) {
        this.content = in.createTypedArray(ProjectContent.CREATOR);
        this.seed = in.readInt();
        this.language = in.readString();
        this.app_name = in.readString();
    }

    public static final Parcelable.Creator<SXProject> CREATOR = new SXProjectCreator();

    public static class ProjectContent implements Parcelable {

        /**
         * The JSON keys are video and audio instead of the field names.
         */
        @SerializedName("video")
        public List<VideoPart> videoParts = new ArrayList<>();

        @SerializedName("audio")
        public List<AudioPart> audioParts = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.videoParts);
            dest.writeTypedList(this.audioParts);
        }

        public ProjectContent() {
        }

        /**
         * readTypedList fills the lists already created by the field initializers, which run
         * before this body.
         */
        private ProjectContent(Parcel in) {
            in.readTypedList(this.videoParts, VideoPart.CREATOR);
            in.readTypedList(this.audioParts, AudioPart.CREATOR);
        }

        public static final Parcelable.Creator<ProjectContent> CREATOR = new ProjectContentCreator();

        static class ProjectContentCreator implements Parcelable.Creator<ProjectContent> {
            public ProjectContent createFromParcel(Parcel source) {
                return new ProjectContent(source);
            }

            public ProjectContent[] newArray(int size) {
                return new ProjectContent[size];
            }
        }

        public void addVideoPart(int position, String mediaPath, @MediaType String type, String text) {
            VideoPart videoPart = new VideoPart(mediaPath, text, type);
            // Out-of-range positions append: with three parts, -1 or 5 appends, 3 also lands at
            // the end through add, and 0 inserts at the front.
            if (position <= -1 || position > videoParts.size())
                videoParts.add(videoPart);
            else
                videoParts.add(position, videoPart);
        }

        public void setAssetsVolume(float volume) {
            // Only video parts change; audio parts keep their own volume.
            for (int i = 0, s = videoParts.size(); i < s; i++) {
                VideoPart videoPart = videoParts.get(i);
                videoPart.volume = volume;
            }
        }

        /**
         * Checks video part urls only; a null path never matches because equals is called on the
         * stored url with the path as argument.
         */
        public boolean containsPath(String path) {
            for (int i = 0, s = videoParts.size(); i < s; i++) {
                VideoPart videoPart = videoParts.get(i);
                if (videoPart.url != null && videoPart.url.equals(path)) {
                    return true;
                }
            }
            return false;
        }

        public void addAudioPart(String uid, String mediaPath, String pathToMetas, String mediaName, float len) {
            // mediaName becomes the part's name and len its length; volume starts at 100 and skip
            // at 0.
            audioParts.add(new AudioPart(uid, mediaPath, pathToMetas, mediaName, len));
        }

        public static class VideoPart implements Parcelable {
            public String uid;
            public String url;
            public String text;
            public float volume = 0;
            /**
             * writeDouble unboxes these, so duration and skip must be non-null when parceling; -1
             * is the default set here.
             */
            public Double duration = -1d;
            public Double skip = -1d;
            public boolean spotlight = false;
            public Addons addons;
            public String type;
            /**
             * Defaults to {-1, -1}; createDoubleArray on read returns the array that was written,
             * or null if null was written.
             */
            public double[] poi = {-1d, -1d};
            public boolean trim_lock = false;

            public VideoPart() {
            }

            /**
             * type is set before setText because setText chooses where to store the caption from
             * the type; a null text leaves both caption fields empty.
             */
            public VideoPart(String mediaPath, String text, @MediaType String type) {
                this.url = mediaPath;
                this.type = type;
                if (text != null) setText(text);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.uid);
                dest.writeString(this.url);
                dest.writeString(this.text);
                dest.writeDouble(this.duration);
                dest.writeDouble(this.skip);
                dest.writeByte(this.spotlight ? (byte) 1 : (byte) 0);
                dest.writeFloat(this.volume);
                // writeParcelable accepts a null addons and readParcelable then returns null, so
                // parts without a caption round-trip.
                dest.writeParcelable(this.addons, flags);
                dest.writeString(this.type);
                dest.writeDoubleArray(this.poi);
                dest.writeByte(this.trim_lock ? (byte) 1 : (byte) 0);
            }

            protected VideoPart(Parcel in) {
                this.uid = in.readString();
                this.url = in.readString();
                this.text = in.readString();
                this.duration = in.readDouble();
                this.skip = in.readDouble();
                this.spotlight = in.readByte() != 0;
                this.volume = in.readFloat();
                this.addons = in.readParcelable(Addons.class.getClassLoader());
                this.type = in.readString();
                this.poi = in.createDoubleArray();
                this.trim_lock = in.readByte() != 0;
            }

            public static final Creator<VideoPart> CREATOR = new VideoPartCreator();

            static class VideoPartCreator implements Parcelable.Creator<VideoPart> {
                public VideoPart createFromParcel(Parcel source) {
                    return new VideoPart(source);
                }

                public VideoPart[] newArray(int size) {
                    return new VideoPart[size];
                }
            }

            public void setText(String text) {
                // Null or empty text clears both fields. Image and video parts keep the caption in
                // a new Addons holding one TextAddon, replacing any earlier addons. Text parts
                // keep it in the text field. Any other type leaves the part unchanged.
                if (text == null || text.isEmpty()) {
                    clearText();
                } else if (isImage() || isVideo()) {
                    addons = new Addons(text);
                    this.text = null;
                } else if (isText()) {
                    this.text = text;
                    addons = null;
                }
            }

            public String getText() {
                // For media parts only the first TextAddon is read, and null is returned when
                // there are no addons or the list is empty.
                if (isImage() || isVideo()) {
                    return addons != null && !addons.textAddons.isEmpty() ? addons.textAddons.get(0).text : null;
                } else if (isText()) {
                    return text;
                } else {
                    return null;
                }
            }

            public void clearText() {
                addons = null;
                this.text = null;
            }

            public boolean isVideo() {
                // type must be non-null because equals is called on it; the comparison with the
                // MEDIA_TYPE constants is case-sensitive, and setText and getText depend on these
                // checks.
                return this.type.equals(MEDIA_TYPE_VIDEO);
            }

            public boolean isImage() {
                return this.type.equals(MEDIA_TYPE_IMAGE);
            }

            public boolean isText() {
                return this.type.equals(MEDIA_TYPE_TEXT);
            }

            public static class Addons implements Parcelable {
                /**
                 * Serialized under the JSON key text.
                 */
                @SerializedName("text")
                public ArrayList<TextAddon> textAddons = new ArrayList<>();

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedList(this.textAddons);
                }

                /**
                 * Starts with exactly one caption entry; the Parcel constructor instead fills the
                 * list from the parcel.
                 */
                public Addons(String text) {
                    textAddons.add(new TextAddon(text));
                }

                private Addons(Parcel in) {
                    in.readTypedList(this.textAddons, TextAddon.CREATOR);
                }

                static class AddonsCreator implements Parcelable.Creator<Addons> {
                    public Addons createFromParcel(Parcel source) {
                        return new Addons(source);
                    }

                    public Addons[] newArray(int size) {
                        return new Addons[size];
                    }
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Parcelable.Creator<Addons> CREATOR = new AddonsCreator();

                public static class TextAddon implements Parcelable {
                    public String text;
                    /**
                     * A type tag written with each entry in both JSON and Parcel form; nothing
                     * here checks it on reading.
                     */
                    public String type = "TextAddon";

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.text);
                        dest.writeString(this.type);
                    }

                    public TextAddon(String text) {
                        this.text = text;
                    }

                    private TextAddon(Parcel in) {
                        this.text = in.readString();
                        this.type = in.readString();
                    }

                    static class TextAddonCreator implements Creator<TextAddon> {
                        public TextAddon createFromParcel(Parcel source) {
                            return new TextAddon(source);
                        }

                        public TextAddon[] newArray(int size) {
                            return new TextAddon[size];
                        }
                    }

                    public static final Creator<TextAddon> CREATOR = new TextAddonCreator();
                }
            }
        }


        public static class AudioPart implements Parcelable {
            public String unique_id;
            public String url;
            public String metas_path;
            /**
             * New audio parts are audible by default, which is what makes hasAudio return true for
             * them.
             */
            public float volume = 100;
            public float skip = 0;
            /**
             * A type tag carried into JSON and Parcel output; nothing here checks it.
             */
            public String type = "AudioAddon";
            public String name;
            public float len;

            public AudioPart(String unique_id, String url, String metas_path, String name, float len) {
                this.unique_id = unique_id;
                this.url = url;
                this.metas_path = metas_path;
                this.name = name;
                this.len = len;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.unique_id);
                dest.writeString(this.url);
                dest.writeString(this.metas_path);
                dest.writeFloat(this.volume);
                dest.writeFloat(this.skip);
                dest.writeString(this.type);
                dest.writeString(this.name);
                dest.writeFloat(this.len);
            }

            public AudioPart() {
            }

            private AudioPart(Parcel in) {
                this.unique_id = in.readString();
                this.url = in.readString();
                this.metas_path = in.readString();
                this.volume = in.readFloat();
                this.skip = in.readFloat();
                this.type = in.readString();
                this.name = in.readString();
                this.len = in.readFloat();
            }

            static class AudioPartCreator implements Creator<AudioPart> {
                public AudioPart createFromParcel(Parcel source) {
                    return new AudioPart(source);
                }

                public AudioPart[] newArray(int size) {
                    return new AudioPart[size];
                }
            }

            public static final Creator<AudioPart> CREATOR = new AudioPartCreator();
        }
    }

    // Source-only marker for parameters that expect one of the MEDIA_TYPE strings; it enforces
    // nothing at run time.
    public
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {
    }

    // Case-sensitive values stored in VideoPart.type and compared by isVideo, isImage and isText.
    public static final String MEDIA_TYPE_VIDEO = "Video";
    public static final String MEDIA_TYPE_IMAGE = "Image";
    public static final String MEDIA_TYPE_TEXT = "Text";


}
