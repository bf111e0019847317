/*
 * Previews an animated text legend, lets the user choose an effect, a color and an aspect ratio,
 * and exports the result as MP4 or GIF. onCreate wires the views and builds both pickers, and the
 * adapters are attached on the first pre-draw. The effect list is filled once SX data is
 * installed, through a Python lookup. Every picker or settings change writes into the shared
 * sxDirectorInput, reloads the preview and resets the helper's saved path. Exports run through
 * TextExportProjectHelper, whose callbacks switch the progress UI and on finish either share the
 * file or open a viewer, possibly after an interstitial ad.
 */
package animation.textwiz.panchdev.videomaker.ex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.ads.Const;
import animation.textwiz.panchdev.videomaker.ads.MainActivity;
import animation.textwiz.panchdev.videomaker.helpers.TextExportProjectHelper;
import animation.textwiz.panchdev.videomaker.introtext.TextShowGifActivity;
import animation.textwiz.panchdev.videomaker.introtext.TextShowVideoActivity;
import animation.textwiz.panchdev.videomaker.ui.activities.TextBaseActivity;
import animation.textwiz.panchdev.videomaker.ui.adapters.TextAnimEffectPickerAdapter;
import animation.textwiz.panchdev.videomaker.ui.adapters.TextColorPickerAdapter;
import animation.textwiz.panchdev.videomaker.ui.dialogs.TextSettingsDialogFragment;
import animation.textwiz.panchdev.videomaker.ui.notifications.TextExportNotification;
import animation.textwiz.panchdev.videomaker.utils.TextShareUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.meltatia.androidbridge.CircularProgressLayout;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.widgets.SXPreview;

import java.util.Arrays;
import java.util.Random;

/**
 * Receives callbacks from SX installation, the export helper, both pickers and the settings
 * dialog, so each of those callbacks ends up in this class.
 */
@SuppressLint("NewApi")
public class TextVideoMessengerShareActivity extends TextBaseActivity implements SXAndroidBridge.InstallationCallback, TextExportProjectHelper.Listener, TextAnimEffectPickerAdapter.OnEffectSelectedListener, TextColorPickerAdapter.OnColorSelectedListener, TextSettingsDialogFragment.SettingsDialogListener{

    /**
     * Length of the preview fade-in, in milliseconds; it starts after a fixed 500 ms delay.
     */
    private static final long ANIM_DURATION = 400L;

    SXPreview lPreview;

    // progress text + bar save
    CircularProgressLayout lCircularProgress;

    LinearLayout lRoot;
    RecyclerView rvEffectPicker, rvLegendColorPicker;
    ProgressBar pbEffectProgress;
    /**
     * Holds the id of the pending effect-name lookup so onDestroy can cancel it; it stays null
     * until onSXDataInstalled runs.
     */
    private String pyCallIdentifier;
    private TextExportProjectHelper exportProjectHelper;
    ImageView share_gif, share_video;
    private TextAnimEffectPickerAdapter effectPickerAdapter;
    private TextColorPickerAdapter legendColorPickerAdapter;

    /**
     * Record which action the running export was started for. exportFinished reads them to choose
     * between sharing and viewing, and resetActionFlags clears all three after a finish, an error
     * or a cancel.
     */
    private boolean saveToFileSelected;
    private boolean shareSelected;
    private boolean fbMessengerShareSelected;
    /**
     * Snapshots taken in exportStarted, so later edits to the project do not change them.
     */
    private String exportAspectRatio;
    private String exportEffect;
    private InterstitialAd interstitialAd;

    public static final String ANALYTICS_ACTION_SAVE = "Save";
    public static final String ANALYTICS_ACTION_SHARE = "Share";
    public static final String ANALYTICS_ACTION_SHARE_FBM = "Share FBM";

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before the click handlers and the bind call below use it, and
        // registering this activity routes the export callbacks here.
        setupExportProjectHelper();
        setContentView(R.layout.activity_share);
        // The ad starts loading now so it may be ready when an export finishes; viewGIF and
        // viewMP4 show it only if it has loaded.
        interstitialAd = new InterstitialAd(this, Const.fb_Interstitial);
        interstitialAd.loadAd();
        // Puts the static MainActivity.name into the project before startScene loads the preview
        // at the end of onCreate.
        sxDirectorInput.project.setLegendText(MainActivity.name);
        share_gif = (ImageView) findViewById(R.id.share_gif);
        share_video = (ImageView) findViewById(R.id.share_video);
        share_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons mark the export as a save, so exportFinished opens a viewer rather
                // than a share chooser. MP4 takes its quality from the export preferences, while
                // the GIF call has no quality argument.
                saveToFileSelected = true;
                exportProjectHelper.startMP4Export(TextVideoMessengerShareActivity.this, sxDirectorInput, exportPrefHelper.getQuality());
            }
        });

        share_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToFileSelected = true;
                exportProjectHelper.startGIFExport(TextVideoMessengerShareActivity.this, sxDirectorInput);
            }
        });

        lCircularProgress = (CircularProgressLayout) findViewById(R.id.lCircularProgress);

        lPreview = (SXPreview) findViewById(R.id.lPreview);
        lRoot = (LinearLayout) findViewById(R.id.lRoot);

        pbEffectProgress = (ProgressBar) findViewById(R.id.pbEffectProgress);
        rvEffectPicker = (RecyclerView) findViewById(R.id.rvEffectPicker);
        rvLegendColorPicker = (RecyclerView) findViewById(R.id.rvLegendColorPicker);

        lPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lPreview.togglePause();
            }
        });
        // The preview is paused while the dialog is open; onSettingsDialogDismissed restarts it.
        findViewById(R.id.btnTune).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextSettingsDialogFragment dialog = new TextSettingsDialogFragment();
                dialog.show(getSupportFragmentManager(), "tune");
                lPreview.pause();
            }
        });
        findViewById(R.id.btnCancelExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelExportAction();
            }
        });

        // Paired with unbind in onDestroy.
        exportProjectHelper.bind();
        // A random color is chosen only on a fresh start, so a recreated activity keeps its color.
        // nextInt(7) returns 0 to 6, so only the first seven COLORS entries can be picked, and
        // COLORS needs at least seven entries.
        if (savedInstanceState == null) {
            sxDirectorInput.project.color = SXLegendProject.COLORS[new Random().nextInt(7)].name;
        }
        // Both adapters are built here but attached to their RecyclerViews only in
        // MyOnPreDrawListener.
        setupEffectPicker();
        setupLegendColorPicker();

        // Launch the UI setup on pre-draw, we wait for the ViewTreeObserver to be alive.
        setUpPreDrawBindings();

        // get notified once the SX data is installed
        SXAndroidBridge.notifyWhenInstalled(this);
        // start the render when the demo is displayed
        startScene();
    }

    private void setupExportProjectHelper() {
        exportProjectHelper = new TextExportProjectHelper();
        exportProjectHelper.registerListener(this);
    }

    private void setupEffectPicker() {
        effectPickerAdapter = new TextAnimEffectPickerAdapter();
        // The selection comes from the current effect index before any effect names exist;
        // setEffects fills the list later. Turning off the item animator stops change animations
        // when the selection moves.
        effectPickerAdapter.setSelection(sxDirectorInput.project.effect);
        effectPickerAdapter.setOnEffectSelectedListener(this);
        rvEffectPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEffectPicker.setHasFixedSize(true);
        rvEffectPicker.setItemAnimator(null);
    }

    private void setupLegendColorPicker() {
        // Colors, unlike effects, are known up front from SXLegendProject.COLORS.
        legendColorPickerAdapter = new TextColorPickerAdapter(Arrays.asList(SXLegendProject.COLORS));
        legendColorPickerAdapter.setSelection(sxDirectorInput.project.color);
        legendColorPickerAdapter.setOnColorSelectedListener(this);
        rvLegendColorPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvLegendColorPicker.setHasFixedSize(true);
        rvLegendColorPicker.setItemAnimator(null);
    }

    private void setUpPreDrawBindings() {
        // The listener is attached to the root so setup waits until layout has run, and it removes
        // itself on its first call.
        lRoot.getViewTreeObserver().addOnPreDrawListener(new MyOnPreDrawListener());
    }

    /**
     * Fade in the preview
     */
    private void startIntroAnimation() {
        // Alpha is set to 0 first so nothing shows during the 500 ms delay, and the view then
        // fades to full opacity over ANIM_DURATION.
        lPreview.setAlpha(0f);
        lPreview.animate()
                .alpha(1f)
                .setStartDelay(500L)
                .setDuration(ANIM_DURATION)
                .setInterpolator(DECCELERATE_INTERPOLATOR);
    }

    // Callback when SX has been initialized
    @Override
    public void onSXDataInstalled() {
        // The serialized director input is the only argument passed to get_text_effect_names in
        // director.api.mobile.
        final String data = sxDirectorInput.toJson();
        // The identifier is kept so onDestroy can cancel this lookup. On failure the effect
        // progress bar is hidden and the picker stays empty.
        pyCallIdentifier = SXPythonInterpreter.executeFunction("get_text_effect_names",
                "director.api.mobile",
                new String[]{data},
                new SXPythonInterpreter.Listener() {
                    @Override
                    public void onSuccess(String identifier, final String result) {
                        // update the UI on the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onThemeEffectsRetrieved(result);
                            }
                        });
                    }

                    @Override
                    public void onError(String identifier, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbEffectProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }

    /**
     * Show the effects available for this theme and hide the progress bar.
     *
     * @param effects Json string containing the available effect for the theme selected.
     */
    private void onThemeEffectsRetrieved(String effects) {
        // Expects a JSON array of strings; for example, an array of two names becomes a String[]
        // of length 2. Malformed JSON makes Gson throw a JsonSyntaxException here, before the
        // progress bar is hidden.
        final String[] effectTable = new Gson().fromJson(effects, String[].class);
        effectPickerAdapter.setEffects(effectTable);
        pbEffectProgress.setVisibility(View.GONE);
    }

    /**
     * Start the scene render on SXPreview.
     */
    private void startScene() {
        // Runs at the end of onCreate, so it loads the project as set up there, including the
        // random color and the legend text.
        lPreview.setProgressAnimation(R.anim.spinner_rotation);
        lPreview.load(sxDirectorInput);
    }

    /**
     * SXUI methods that handle selected colour and effect
     */

    @Override
    public void onColorSelected(SXLegendProject.LegendColor color) {
        // Only the color name is stored, and the reload passes false for isEffect.
        sxDirectorInput.project.color = color.name;
        reloadPreview(false);
    }

    @Override
    public void onEffectSelected(int legendEffectIndex) {
        // The adapter index is stored as the project's effect, and the reload passes true so the
        // preview knows the effect changed.
        sxDirectorInput.project.effect = legendEffectIndex;
        reloadPreview(true);
    }

    /**
     * Reload the SXPreview and reset the saved export path
     *
     * @param isEffect did something change with your effect?
     */
    private void reloadPreview(boolean isEffect) {
        // Every color, effect or aspect-ratio change goes through here, so each one also resets
        // the helper's saved export path.
        lPreview.load(sxDirectorInput, isEffect);
        exportProjectHelper.resetSavedPath();
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onBackPressed() {
        // While an export runs, back cancels it and keeps the screen open; once nothing is
        // running, back leaves as usual.
        if (exportProjectHelper.isExportRunning()) {
            onCancelExportAction();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lPreview.start();
        // An export can keep running while the activity is paused, so the progress controls are
        // brought back in line with the helper's state.
        setExportingUI(exportProjectHelper.isExportRunning(), false);
    }

    @Override
    protected void onPause() {
        // The preview is paused before super.onPause.
        lPreview.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending effect lookup, then unbinds and drops the helper and clears its
        // listener, so export callbacks stop reaching this activity. Finally the ad is released.
        SXPythonInterpreter.cancelCall(pyCallIdentifier);
        exportProjectHelper.unbind();
        if (exportProjectHelper != null) {
            exportProjectHelper.clearListener();
            exportProjectHelper = null;
        }

        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Settings dialog methods
     */

    @Override
    public void onSettingsDialogDismissed(TextSettingsDialogFragment dialog) {
        // Restarts the preview that btnTune paused. The aspect ratio is always copied from the
        // dialog, but the preview reloads only when the dialog reports a change.
        lPreview.start();
        sxDirectorInput.parameters.aspect_ratio = dialog.getSelectedAspectRatio();
        if (dialog.didChangeAspectRatio()) {
            reloadPreview(false);
        }
    }

    /**
     * Export methods and listener
     */

    public void onCancelExportAction() {
        // Leaves the same state that exportFinished and exportError leave: progress controls
        // hidden and all action flags cleared.
        exportProjectHelper.cancelExport(this);
        setExportingUI(false);
        resetActionFlags();
    }

    @Override
    public void exportStarted(String format, int quality) {
        // The progress is cleared before the controls appear so no value from an earlier export
        // shows. The notification mode is save when saveToFileSelected is set, otherwise share.
        lCircularProgress.clearExportProgress();
        setExportingUI(true);
        TextExportNotification.exportFor = saveToFileSelected ? TextExportNotification.EXPORT_FOR_SAVE : TextExportNotification.EXPORT_FOR_SHARE;
        exportAspectRatio = sxDirectorInput.parameters.aspect_ratio;
        exportEffect = effectPickerAdapter.getCurrentMarketingEffectName();
    }

    @Override
    public void exportProgress(int pc) {
        // The value is handed straight to the circular progress layout.
        lCircularProgress.setProgress(pc);
    }

    @Override
    public void exportFinished(String path, String format, int quality) {
        setExportingUI(false);
        // Share wins when both share and save flags are set. With neither set, only the analytics
        // call and the flag reset happen.
        if (shareSelected) {
            shareContent(path, format);
        } else if (saveToFileSelected) {
            showFinishedSnackBar(path, format, quality);
        }
        dispatchExportToAnalytics(format, quality);
        resetActionFlags();
    }

    @Override
    public void exportError() {
        // After the toast, the UI and flags are reset the same way as a cancel.
        Toast.makeText(this, getString(R.string.notif_export_failed), Toast.LENGTH_LONG).show();
        setExportingUI(false);
        resetActionFlags();
    }

    private void dispatchExportToAnalytics(String format, int quality) {
        // no analytics are sent
    }

    private void resetActionFlags() {
        saveToFileSelected = false;
        shareSelected = false;
        fbMessengerShareSelected = false;
    }

    /**
     * Helper methods
     */
    private void setExportingUI(boolean isExporting) {
        setExportingUI(isExporting, true);
    }

    private void setExportingUI(boolean isExporting, boolean doAnimate) {
        // While exporting, the preview seeks to position 4000 and pauses, so a still frame stays
        // behind the progress controls; when exporting ends, playback restarts.
        lCircularProgress.showExportProgressControls(isExporting);
        if (isExporting) {
            lPreview.seekTo(4000);
            lPreview.pause();
        } else {
            lPreview.start();
        }
    }

    private void shareContent(String path, String format) {
        // Clears the finished notification before the share chooser opens.
        TextExportNotification.cancel(this, TextExportNotification.FINISHED_NOTIFICATION_ID);
        // A switch on a null String throws NullPointerException. Formats other than "gif" and
        // "mp4" match no case, and nothing is shared.
        switch (format) {
            case "gif":
                shareGIF(path);
                break;
            case "mp4":
                shareMP4(path);
                break;
        }
    }

    private void shareGIF(String externalPath) {
        // Uri.parse adds no scheme, so a plain file path gives a Uri with no scheme.
        Uri uri = Uri.parse(externalPath);
        String mimeType = "image/gif";

        // The GIF goes to the share chooser only when the Messenger flag is clear; otherwise
        // nothing starts here.
        if (!fbMessengerShareSelected) {
            TextShareUtils.startShareIntent(this, uri, mimeType, getString(R.string.share_legend));
        }
    }

    private void shareMP4(String externalPath) {
        Uri uri = Uri.parse(externalPath);
        String mimeType = "video/mp4";
        // MP4 always opens the chooser, whatever fbMessengerShareSelected holds.
        TextShareUtils.startShareIntent(this, uri, mimeType, getString(R.string.share_legend));
    }

    private void showFinishedSnackBar(String path, String format, int quality) {
        // A null format throws NullPointerException here; other strings do nothing.
        if (format.equals("gif")) {
            viewGIF(path);
        } else if(format.equals("mp4")){
            viewMP4(path);
        }
    }

    class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            // The listener removes itself first so later frames do not repeat the fade or the
            // adapter attachment. Returning true lets this frame draw.
            lRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            startIntroAnimation();
            rvLegendColorPicker.setAdapter(legendColorPickerAdapter);
            rvEffectPicker.setAdapter(effectPickerAdapter);
            return true;
        }
    }

    private void viewGIF(final String path) {
        // If an ad has loaded, the viewer opens only after the ad is dismissed, and a fresh load
        // begins then for the next export; otherwise the viewer opens at once. Both paths pass
        // "show" as false.
        if(interstitialAd.isAdLoaded()) {
            // A new listener is set on each call, so a dismissal opens the path from this call.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    interstitialAd.loadAd();
                    startActivity(new Intent(TextVideoMessengerShareActivity.this, TextShowGifActivity.class).putExtra("path", path).putExtra("show", false));
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(TextVideoMessengerShareActivity.this, TextShowGifActivity.class).putExtra("path", path).putExtra("show", false));
        }
    }

    private void viewMP4(final String path) {
        // Same flow as viewGIF, but it opens TextShowVideoActivity.
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The next ad is loaded before the video viewer starts, so a later export may
                    // show an ad again.
                    interstitialAd.loadAd();
                    startActivity(new Intent(TextVideoMessengerShareActivity.this, TextShowVideoActivity.class).putExtra("path", path).putExtra("show", false));
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(TextVideoMessengerShareActivity.this, TextShowVideoActivity.class).putExtra("path", path).putExtra("show", false));
        }
    }
}
