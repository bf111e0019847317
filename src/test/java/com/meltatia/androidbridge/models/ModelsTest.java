/*
 * Checks that the project models survive their two serialised forms, JSON through toJson and
 * fromJson and Android parcels. It also checks that the legend and replay projects keep their
 * text, assets and settings across those forms. setUp initialises the library with internal
 * install before each test, and the environment paths are compared against SXAndroidBridge's after
 * that.
 */
package com.meltatia.androidbridge.models;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.reflect.TypeToken;
import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsTest {

    @Before
    public void setUp() {
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
    }

    @Test
    public void aDirectorInputComesBackFromItsJsonWithThisDevicesEnvironment() {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText("Hello");
        input.project.color = "mustard";
        input.parameters.aspect_ratio = SXDirectorInput.ASPECT_RATIO_16_9;
        String json = input.toJson();
        // The JSON nests the project content under content with a video list, and carries the
        // environment's bundle_path.
        assertTrue(json.contains("\"content\":[{\"video\":[{") && json.contains("\"bundle_path\""));

        // The TypeToken keeps the generic project type that a class literal would lose to erasure,
        // so back.project is rebuilt as an SXLegendProject.
        SXDirectorInput<SXLegendProject> back = SXDirectorInput.fromJson(json, new TypeToken<SXDirectorInput<SXLegendProject>>() {}.getType());

        assertEquals("Hello", back.project.getLegendText());
        assertEquals("mustard", back.project.color);
        // ASPECT_RATIO_16_9 must give getRatio {16, 9}, compared exactly with a delta of 0.
        assertArrayEquals(new double[]{16, 9}, back.parameters.getRatio(), 0);
        assertEquals(SXAndroidBridge.BUNDLE_PATH, back.environment.bundle_path);
    }

    @Test
    public void aDirectorInputCrossesAParcelWithItsLegendProject() {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setupLegendForImage("/sdcard/photo.jpg");
        input.project.setLegendText("On the photo");
        input.project.effect = 5;
        input.parameters.height = 720;

        Parcel parcel = Parcel.obtain();
        input.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, because writing left the position at the end where
        // nothing is left to read.
        parcel.setDataPosition(0);
        SXDirectorInput<SXLegendProject> back = SXDirectorInput.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("/sdcard/photo.jpg", back.project.getMediaFilePath());
        assertEquals("On the photo", back.project.getLegendText());
        // an image part keeps its text in an addon
        assertNull(back.project.getProjectContent().videoParts.get(0).text);
        assertEquals(5, back.project.effect);
        // The seed is compared with the input's own value rather than a fixed one, so whatever the
        // project starts with must cross the parcel.
        assertEquals(input.project.seed, back.project.seed);
        assertEquals(720, back.parameters.height);
        assertEquals(input.environment.cache_path, back.environment.cache_path);
    }

    @Test
    public void aReplayProjectKeepsItsAssetsAndSettingsThroughAParcel() {
        SXReplayProject project = new SXReplayProject();
        // The video goes in first, then the image is inserted before it at 0 and the title
        // appended. The parts therefore run image, video, title, which indices 0 and 2 below rely
        // on.
        project.addVideoAsset("/sdcard/b.mp4", null);
        project.insertImageAsset(0, "/sdcard/a.jpg", "First");
        project.addTitle("The end");
        project.addAudioAsset("id", "/sdcard/song.m4a", "/sdcard/song.json", "Song", 12f);
        project.pace = SXReplayProject.PACE_FAST;
        project.branding = false;
        assertTrue(project.containAsset("/sdcard/b.mp4"));
        assertTrue(project.hasAudio());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(project, 0);
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can find SXReplayProject in order to rebuild
        // it.
        SXReplayProject back = parcel.readParcelable(SXReplayProject.class.getClassLoader());
        parcel.recycle();

        assertEquals("/sdcard/a.jpg", back.getProjectContent().videoParts.get(0).url);
        assertEquals("First", back.getProjectContent().videoParts.get(0).getText());
        assertEquals("The end", back.getProjectContent().videoParts.get(2).getText());
        assertEquals("/sdcard/song.m4a", back.getAudioAsset().url);
        assertEquals(SXReplayProject.PACE_FAST, back.pace);
        assertFalse(back.branding);
        // The rebuilt project's JSON must still carry a theme key.
        assertTrue(back.toJson().contains("\"theme\""));
    }

    @Test
    public void aLegendCarriesItsTextOverToAVideoButNotBackToText() {
        SXLegendProject project = new SXLegendProject();
        project.setLegendText("Hi");
        // Switching the legend to a video keeps the text set before and leaves exactly one video
        // part.
        project.setupLegendForVideo("/sdcard/clip.mp4");
        assertEquals("Hi", project.getLegendText());
        assertEquals(1, project.getProjectContent().videoParts.size());

        // Switching back to text clears the legend text rather than carrying it over.
        project.setupLegendForText();
        assertNull(project.getLegendText());
        // The copy is independent: setting its text leaves the original's text null.
        SXLegendProject copy = project.copy();
        copy.setLegendText("Copy");
        assertNull(project.getLegendText());
    }
}
