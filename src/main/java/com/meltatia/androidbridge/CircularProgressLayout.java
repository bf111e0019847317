package com.meltatia.androidbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Export progress: a bar and its percent text, above the controls that the layout puts inside it
 * (such as a cancel button). Hidden until an export shows it.
 */
public class CircularProgressLayout extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView progressText;

    public CircularProgressLayout(Context context) {
        this(context, null);
    }

    public CircularProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        addView(progressBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(progressText, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        clearExportProgress();
        showExportProgressControls(false);
    }

    public void clearExportProgress() {
        setProgress(0);
    }

    /**
     * @param pc percent, 0 to 100
     */
    public void setProgress(int pc) {
        progressBar.setProgress(pc);
        progressText.setText(String.format(Locale.US, "%d%%", pc));
    }

    /**
     * Shows or hides the bar, its text and the controls inside this layout.
     */
    public void showExportProgressControls(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
