/*
 * RecyclerView adapter that lists legend colors, each shown as a text sample and two swatches,
 * with at most one selected. Selection is held as an index into legendColors. toggleSelection
 * moves it on click and hands the chosen color to the listener, setSelection finds it by hex, and
 * getSelectedItem reads it back. Items scale in with a staggered overshoot until the first such
 * animation completes.
 */
package animation.textwiz.panchdev.videomaker.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import animation.textwiz.panchdev.videomaker.R;

import com.meltatia.androidbridge.models.SXLegendProject;

import java.util.List;

/**
 * Adapter for picking a legend color.
 */

@SuppressLint("NewApi")
public class TextColorPickerAdapter extends
        RecyclerView.Adapter<TextColorPickerAdapter.LegendColorViewHolder> {


    public static final int ANIM_DURATION = 300;
    public static final int ANIMATION_DELAY_FACTOR = 20;
    /**
     * The selected item's foreground swatch is drawn at 87% scale; all others are drawn at full
     * size.
     */
    public static final float SCALE_REDUCTION_SELECTION = 0.87F;
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    /**
     * -1 means nothing is selected; getSelectedItem must not be called then, because List.get(-1)
     * throws IndexOutOfBoundsException.
     */
    private int selectedItem = -1;

    private List<SXLegendProject.LegendColor> legendColors;
    private OnColorSelectedListener onColorSelectedListener;

    /**
     * Field used for checking whether the animation has already played or not.
     */
    private boolean animationsLocked;

    public TextColorPickerAdapter(List<SXLegendProject.LegendColor> legendColors) {
        super();
        // Rejects null at construction, so getItemCount and binding can use the list without
        // checks.
        if (legendColors == null) throw new IllegalArgumentException("legendColors must not be null");
        this.legendColors = legendColors;
    }

    @Override
    public LegendColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LegendColorViewHolder legendColorViewHolder = new LegendColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_legend_color, parent, false));
        legendColorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(legendColorViewHolder.getAdapterPosition());
            }
        });
        return legendColorViewHolder;
    }

    @Override
    public void onBindViewHolder(LegendColorViewHolder holder, int position) {

        runEnterAnimation(holder.itemView, position);
        SXLegendProject.LegendColor legendColor = legendColors.get(position);
        // fontColor fills both the text sample and the background swatch, while bgColor fills only
        // the foreground swatch.
        holder.tvTextColorSample.setTextColor(legendColor.fontColor);
        holder.vForegroundSample.setBackgroundColor(legendColor.bgColor);
        holder.vBackgroundSample.setBackgroundColor(legendColor.fontColor);
        holder.setSelected(selectedItem == position);
    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
            view.setScaleY(0);
            view.setScaleX(0);
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setStartDelay(500 + ((position) * ANIMATION_DELAY_FACTOR))
                    .setInterpolator(OVERSHOOT_INTERPOLATOR)
                    .setDuration(ANIM_DURATION)
                    .setListener(new MyAnimatorListenerAdapter())
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        return legendColors.size();
    }

    public void toggleSelection(int position) {
        // Selection moves even when no listener is set; only the callback depends on the listener.
        if (selectedItem != position) {
            final int prevSelected = selectedItem;
            selectedItem = position;
            // Rebinds the previous and new rows so each row's swatch scale matches the selection.
            notifyItemChanged(prevSelected);
            notifyItemChanged(position);
            if (onColorSelectedListener != null)
                onColorSelectedListener.onColorSelected(legendColors.get(position));
        }
    }

    public void setSelection(String colorHex) {
        // indexOf relies on LegendColor.equals, so a probe carrying only the hex and zero colors
        // matches an entry only if equals ignores the colors. No match gives -1, which means
        // nothing is selected.
        int pos = legendColors.indexOf(new SXLegendProject.LegendColor(colorHex, 0, 0));
        // Sends no notify, so bound rows show the change only when they are next rebound.
        selectedItem = pos;
    }

    public SXLegendProject.LegendColor getSelectedItem() {
        return legendColors.get(selectedItem);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    class MyAnimatorListenerAdapter extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // The first item to finish its animation locks all the rest, so items bound later
            // appear at full size without animating.
            animationsLocked = true;
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(SXLegendProject.LegendColor color);
    }

    public class LegendColorViewHolder extends RecyclerView.ViewHolder {


        /**
         * Sample text view
         */
        public TextView tvTextColorSample;

        public View vBackgroundSample;

        public View vForegroundSample;

        public LegendColorViewHolder(View view) {
            super(view);
            tvTextColorSample = (TextView) view.findViewById(R.id.tvTextColorSample);
            vBackgroundSample = view.findViewById(R.id.vBackgroundSample);
            vForegroundSample = view.findViewById(R.id.vForegroundSample);
        }

        public void setSelected(boolean selected) {
            vForegroundSample.setScaleX(selected ? SCALE_REDUCTION_SELECTION : 1);
            vForegroundSample.setScaleY(selected ? SCALE_REDUCTION_SELECTION : 1);
        }

    }
}
