/*
 * RecyclerView adapter that shows effect names as frame animations and tracks one selected
 * position. At bind time each name in effects is resolved to a drawable resource of the same name,
 * which is set as the item background and started. Items scale in with a staggered overshoot until
 * the first animation ends. Clicks go through toggleSelection, which moves the highlight and
 * notifies the listener, and getCurrentMarketingEffectName maps the selected name through
 * TextEffects.marketMap.
 */
package animation.textwiz.panchdev.videomaker.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.datas.TextEffects;

/**
 * Adapter for picking an animated text effect.
 */
@SuppressLint("NewApi")
public class TextAnimEffectPickerAdapter extends
        RecyclerView.Adapter<TextAnimEffectPickerAdapter.AnimEffectViewHolder> {


    public static final int ANIM_DURATION = 300;
    public static final int ANIMATION_DELAY_FACTOR = 20;
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final String TAG = "TextAnimEffectPicker";

    /**
     * Starts at 0, so the first effect is highlighted before any click.
     */
    protected int selectedPosition = 0;

    private String[] effects;
    private OnEffectSelectedListener onEffectSelectedListener;

    /**
     * Set once the first enter animation finishes; from then on, rebound items appear without
     * scaling in.
     */
    private boolean animationsLocked;

    @Override
    public AnimEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AnimEffectViewHolder animEffectViewHolder = new AnimEffectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anim_effect, parent, false));
        animEffectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the index it was bound
                // with, so the position stays correct after items move.
                toggleSelection(animEffectViewHolder.getAdapterPosition());
            }
        });
        return animEffectViewHolder;
    }

    @Override
    public void onBindViewHolder(AnimEffectViewHolder animEffectViewHolder, int i) {
        Context context = animEffectViewHolder.itemView.getContext();
        runEnterAnimation(animEffectViewHolder.itemView, i);
        int id = context.getResources().getIdentifier("hatches", "drawable", context.getPackageName());
        Log.println(Log.ASSERT,TAG,""+id);

        Log.println(Log.ASSERT,TAG,effects[i]);
        // getIdentifier returns 0 when no drawable has that name.
        int effectDrawableId = context.getResources().getIdentifier(effects[i], "drawable", context.getPackageName());
        animEffectViewHolder.startAnimation(effectDrawableId);
        // Rebinding refreshes the border, which is how the notifyItemChanged calls in
        // toggleSelection move the highlight.
        animEffectViewHolder.setSelected(selectedPosition == i);
    }

    @Override
    public int getItemCount() {
        // Reports zero items until setEffects supplies an array.
        return effects != null ? effects.length : 0;
    }

    private void runEnterAnimation(View view, int position) {
        if (!animationsLocked) {
            view.setScaleY(0);
            view.setScaleX(0);
            // The delay grows with position: item 0 starts after 500 ms, and item 10 after 500 +
            // 10 * 20 = 700 ms, which gives a cascade.
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setStartDelay(500 + position * ANIMATION_DELAY_FACTOR)
                    .setInterpolator(OVERSHOOT_INTERPOLATOR)
                    .setDuration(ANIM_DURATION)
                    .setListener(new MyAnimatorListenerAdapter())
                    .start();
        }
    }

    public void toggleSelection(int position) {
        // Nothing changes when no listener is set or when the selected item is clicked again.
        if (selectedPosition != position && onEffectSelectedListener != null) {
            final int prevSelected = selectedPosition;
            selectedPosition = position;
            // Both the old and the new row are rebound, so the border moves from one to the other.
            notifyItemChanged(prevSelected);
            notifyItemChanged(position);
            if (onEffectSelectedListener != null)
                onEffectSelectedListener.onEffectSelected(position);
        }
    }

    /**
     * Replaces the whole array and rebinds every item; selectedPosition is left as it was. The
     * array must not be null, because its length is read next.
     */
    public void setEffects(String[] effects) {
        this.effects = effects;
        Log.println(Log.ASSERT,TAG,""+this.effects.length);
        notifyDataSetChanged();
    }

    /**
     * Sets only the index and sends no notify, so bound rows show the change only when they are
     * next rebound.
     */
    public void setSelection(int position) {
        selectedPosition = position;
    }

    public String getCurrentMarketingEffectName() {
        // Requires selectedPosition to be a valid index into effects.
        return TextEffects.marketMap.get(effects[selectedPosition]);
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

    class MyAnimatorListenerAdapter extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            animationsLocked = true;
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position);
    }

    public class AnimEffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivEffectAnim;

        public View vSelectBorder;

        public AnimEffectViewHolder(View view) {
            super(view);
            ivEffectAnim = (ImageView) view.findViewById(R.id.ivEffectAnim);
            vSelectBorder = view.findViewById(R.id.vSelectBorder);
        }

        public void setSelected(boolean selected) {
            vSelectBorder.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * The resource is expected to be an animation-list whose background can be cast to
         * AnimationDrawable and started. An id of 0 clears the background, which the null check
         * covers.
         */
        public void startAnimation(int animationId) {
            Log.println(Log.ASSERT,TAG,""+animationId);
            ivEffectAnim.setBackgroundResource(animationId);
            AnimationDrawable backAnimation = (AnimationDrawable) ivEffectAnim.getBackground();
            if (backAnimation != null) {
                backAnimation.start();
            }
        }
    }
}
