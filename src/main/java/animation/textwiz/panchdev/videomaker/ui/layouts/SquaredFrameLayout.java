package animation.textwiz.panchdev.videomaker.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This implementation of {@link android.widget.FrameLayout} always maintains a fixed aspect ratio as specified
 */
public class SquaredFrameLayout extends FrameLayout {

    /**
     * Width divided by height. Every constructor starts it at 1, which gives a square.
     */
    private double ratio;

    public SquaredFrameLayout(Context context) {
        super(context);
        ratio = 1;
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = 1;
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratio = 1;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ratio = 1;
    }

    /**
     * Set the ratio of the width to the height for this view.
     * Set 1 for a square which is default.
     */
    public void setRatio(double width, double height) {
        // For example, setRatio(16, 9) gives about 1.78.
        ratio = width / height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightMeasureSpec == 0) {
            // Height unspecified, derive it from the width, in the width's mode
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (int)(MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.getMode(widthMeasureSpec)));
        }
        else if (widthMeasureSpec == 0) {
            // Width unspecified, derive it from the height, in the height's mode
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    (int)(MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
        }
        else {
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // This is the height that the full available width needs at this ratio.
            int ratioSpec = (int)(widthSpecSize * (1 / ratio));

            int newHeight, newWidth;

            // Use ratio spec, adjust Width to equal height * ratio
            if (ratioSpec > heightSpecSize) {
                newHeight = heightSpecSize;
                newWidth = (int)(heightSpecSize * ratio);
            }
            else {
                newHeight = ratioSpec;
                newWidth = widthSpecSize;
            }

            // Both sides are forced EXACTLY so the children are measured against the fitted box.
            int widthSpec = MeasureSpec.makeMeasureSpec(newWidth,
                    MeasureSpec.EXACTLY);

            int heightSpec = MeasureSpec.makeMeasureSpec(newHeight,
                    MeasureSpec.EXACTLY);

            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
