/*
 * Lets the user pick an export aspect ratio and quality with two radio groups, saving each pick to
 * TextExportPreferencesHelper as soon as it is checked. onCreateDialog inflates the layout, reads
 * the stored values to preselect buttons, then wires both groups to onCheckedChanged. When the
 * dialog is dismissed, the host activity captured in onAttach is told through
 * SettingsDialogListener. The host can then read the current picks, and whether the ratio changed
 * since the dialog opened, through the getters.
 */
package animation.textwiz.panchdev.videomaker.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.helpers.TextExportPreferencesHelper;

public class TextSettingsDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    public interface SettingsDialogListener {
        void onSettingsDialogDismissed(TextSettingsDialogFragment dialogFragment);
    }

    /**
     * Set in onAttach, and onDismiss calls it without a null check, so the host activity must
     * implement the interface.
     */
    SettingsDialogListener listener;
    RadioButton rb1080p;
    RadioButton rb512p;
    RadioButton rb720p;
    RadioButton rbLarge;
    RadioButton rbSquare;
    RadioGroup rgAspectRatio;
    RadioGroup rgQuality;
    TextView tvVideoExportOnly;
    TextExportPreferencesHelper exportPreferencesWrapper;
    /**
     * The selected fields track the latest pick, while the saved fields keep the values read when
     * the dialog was built, so didChangeAspectRatio can compare the two.
     */
    String selectedAspectRatio;
    int selectedQuality;
    private String savedAspectRatio;
    private int savedQuality;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        exportPreferencesWrapper = new TextExportPreferencesHelper(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_settings, null);
        rb1080p = (RadioButton) view.findViewById(R.id.rb1080p);
        rb512p = (RadioButton) view.findViewById(R.id.rb512p);
        rb720p = (RadioButton) view.findViewById(R.id.rb720p);
        rbLarge = (RadioButton) view.findViewById(R.id.rbLarge);
        rbSquare = (RadioButton) view.findViewById(R.id.rbSquare);
        rgAspectRatio = (RadioGroup) view.findViewById(R.id.rgAspectRatio);
        rgQuality = (RadioGroup) view.findViewById(R.id.rgExportQuality);
        tvVideoExportOnly = (TextView) view.findViewById(R.id.tvVideoExportOnly);

        // Must run after every view above is found, since it checks, tags and wires those buttons.
        setupChoices();
        return buildSettingsDialog((Activity) context, view);
    }

    private void setupChoices() {
        selectedAspectRatio = exportPreferencesWrapper.getAspectRatio();
        savedAspectRatio = selectedAspectRatio;

        // Only "large" and "square" are recognised; any other stored value leaves both ratio
        // buttons unchecked.
        if (savedAspectRatio.equals("large")) rbLarge.setChecked(true);
        else if (savedAspectRatio.equals("square")) rbSquare.setChecked(true);

        selectedQuality = exportPreferencesWrapper.getQuality();
        savedQuality = selectedQuality;

        // Likewise a stored quality other than 512, 720 or 1080 checks no quality button.
        if (savedQuality == 512) rb512p.setChecked(true);
        else if (savedQuality == 720) rb720p.setChecked(true);
        else if (savedQuality == 1080) rb1080p.setChecked(true);

        manageVideoExportOnlyVisibility(savedQuality);

        // Tags hold the value each button stands for, Strings for ratios and Integers for
        // qualities, and the casts in onCheckedChanged rely on these types.
        rbLarge.setTag("large");
        rbSquare.setTag("square");

        rb512p.setTag(512);
        rb720p.setTag(720);
        rb1080p.setTag(1080);

        // Listeners are attached after the initial setChecked calls, so preselecting buttons
        // neither fires onCheckedChanged nor rewrites the preferences.
        rgAspectRatio.setOnCheckedChangeListener(this);
        rgQuality.setOnCheckedChangeListener(this);
    }

    /**
     * The OK button only dismisses, because picks are already saved, and nothing restores the
     * earlier values.
     */
    private Dialog buildSettingsDialog(Activity activity, View dialogView) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView)
                     .setPositiveButton(android.R.string.ok, new MyOnClickListener())
                     .create();
        return dialogBuilder.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups share this listener, so the group id tells which setting changed.
        int id = group.getId();

        if (id == R.id.rgExportQuality) {
            View rb = group.findViewById(checkedId);
            int quality = (Integer) rb.getTag();
            selectedQuality = quality;
            // Saved at once rather than on OK: checking rb720p stores 720 and shows the video-only
            // note.
            exportPreferencesWrapper.setQuality(quality);
            manageVideoExportOnlyVisibility(quality);
        } else if (id == R.id.rgAspectRatio) {
            View rb = group.findViewById(checkedId);
            String ratio = (String) rb.getTag();
            selectedAspectRatio = ratio;
            exportPreferencesWrapper.setAspectRatio(ratio);
        }
    }

    private void manageVideoExportOnlyVisibility(int quality) {
        // 512 hides the note, while 720 and 1080 show it; INVISIBLE keeps its layout space.
        boolean shouldBeVisible = quality > 512;
        tvVideoExportOnly.setVisibility(shouldBeVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told before super runs the framework teardown, so it can still call this
        // fragment's getters.
        listener.onSettingsDialogDismissed(this);
        super.onDismiss(dialog);
    }

    public String getSelectedAspectRatio() {
        return selectedAspectRatio;
    }

    public int getSelectedQuality() {
        return selectedQuality;
    }

    /**
     * True when the current ratio differs from the one read in setupChoices, for example opened on
     * "square" and switched to "large".
     */
    public boolean didChangeAspectRatio() {
        return !savedAspectRatio.equals(selectedAspectRatio);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Replaces the bare cast failure with a message naming the interface the activity lacks.
        try {
            listener = (SettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsDialogListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class MyOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    }
}
