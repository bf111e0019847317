/*
 * Abstract base for the editor screens that carries one SXDirectorInput and the
 * isFBMessengerReplyFlow flag from activity to activity. onCreate restores both from saved state,
 * or otherwise from the launching intent. It then makes sure a director input exists and stamps it
 * with the stored aspect ratio. onSaveInstanceState writes both back under the same keys, and
 * startNextActivity forwards them in the next intent. Subclasses share the interpolators and
 * request codes.
 */
package animation.textwiz.panchdev.videomaker.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import animation.textwiz.panchdev.videomaker.helpers.TextExportPreferencesHelper;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

public abstract class TextBaseActivity extends AppCompatActivity {

    protected static final String EXTRA_FB_THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
    protected static final String EXTRA_IS_FB_REPLY_FLOW = "com.facebook.orca.extra.IS_REPLY";

    /**
     * Same key string as TextExportService.EXTRA_DIRECTOR_INPUT.
     */
    protected static final String EXTRA_DIRECTOR_INPUT =
            "animation.textwiz.panchdev.videomaker.extras.DIRECTOR_INPUT";

    protected static final int REQUEST_CODE_BACK_TO_FB_MESSENGER = 10;

    protected static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1273;
    protected static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    protected static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    protected static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    protected SXDirectorInput<SXLegendProject> sxDirectorInput;
    protected boolean isFBMessengerReplyFlow;
    protected TextExportPreferencesHelper exportPrefHelper;

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before initSXLegendModel runs, because that method reads the aspect
        // ratio from it.
        exportPrefHelper = new TextExportPreferencesHelper(this);

        // Saved state takes priority over the intent, so a recreated activity keeps the input it
        // had when it was destroyed rather than the launch values.
        if (savedInstanceState != null) {
            sxDirectorInput = savedInstanceState
                    .getParcelable(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = savedInstanceState
                    .getBoolean(EXTRA_IS_FB_REPLY_FLOW);
        } else {
            Intent intent = getIntent();
            sxDirectorInput = intent
                    .getParcelableExtra(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = intent
                    .getBooleanExtra(EXTRA_IS_FB_REPLY_FLOW, false);
        }

        // Runs after either branch. If neither source held an input, it creates an empty one typed
        // to SXLegendProject.
        initSXLegendModel();
    }

    private void initSXLegendModel() {
        if (sxDirectorInput == null)
            sxDirectorInput = new SXDirectorInput<>(SXLegendProject.class);

        // Overwrites the aspect ratio from preferences on every create, including for a restored
        // input, so the preference always replaces a saved value.
        sxDirectorInput.parameters.aspect_ratio = exportPrefHelper.getAspectRatio();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Empty body with no super call: results are dropped unless a subclass overrides this.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {}

    public void onSaveInstanceState(Bundle bundle) {
        // Uses the same keys that onCreate reads, so the input and the flag survive recreation.
        bundle.putParcelable(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        bundle.putBoolean(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
        super.onSaveInstanceState(bundle);
    }

    public void startNextActivity(Activity currentActivity, Class<?> nextActivityClass) {
        Intent intent = new Intent(currentActivity, nextActivityClass);
        intent.putExtra(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        intent.putExtra(EXTRA_IS_FB_REPLY_FLOW, isFBMessengerReplyFlow);
        // In the reply flow the next screen is started for a result with
        // REQUEST_CODE_BACK_TO_FB_MESSENGER, so its result can come back to this one; otherwise it
        // is a plain start.
        if (isFBMessengerReplyFlow) {
            currentActivity.startActivityForResult(intent, REQUEST_CODE_BACK_TO_FB_MESSENGER);
        }else {
            currentActivity.startActivity(intent);
        }
    }

}
