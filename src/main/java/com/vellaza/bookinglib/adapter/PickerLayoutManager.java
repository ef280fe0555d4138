/*
 * Lays out children like a picker wheel. After every layout pass and every horizontal scroll step,
 * each visible child is scaled down according to its distance from the horizontal centre, and
 * faded as well when alphaEnabled is set. When scrolling stops, the child with the largest
 * vertical scale, which is the one nearest the centre, is reported to the OnCenterItemListener.
 */
package com.vellaza.bookinglib.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {

    /**
     * The fraction by which a child is shrunk at the maximum counted distance; 0.5 leaves such a
     * child at half size.
     */
    private float scaleFactor = 0.5f;
    /**
     * The maximum counted distance, as a fraction of half the width; children farther from the
     * centre are treated as if they were exactly this far.
     */
    private float distanceRatio = 0.9f;

    private OnCenterItemListener centerItemListener;

    private boolean alphaEnabled;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        applyScaleEffect();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // only horizontal orientation scrolls
        if (getOrientation() != HORIZONTAL) return 0;

        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        applyScaleEffect();
        return scrolled;
    }

    // children shrink (and optionally fade) the farther they are from the horizontal center
    private void applyScaleEffect() {
        float midpoint = getWidth() / 2.f;
        float d0 = distanceRatio * midpoint;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.f;
            float d = Math.min(d0, Math.abs(midpoint - childMidpoint));
            // With a width of 1000, the midpoint is 500 and d0 is 450. A child centred at 275 is
            // 225 away, giving scale = -0.5 * 225 / 450 + 1 = 0.75, and any child 450 or more away
            // gets 0.5.
            float scale = -scaleFactor * d / d0 + 1;

            child.setScaleX(scale);
            child.setScaleY(scale);

            if(alphaEnabled) {
                // Alpha equals the scale, so with the default values the outermost children are
                // half transparent.
                child.setAlpha(scale);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        if (state == RecyclerView.SCROLL_STATE_IDLE && centerItemListener != null) {
            int index = 0;
            // lastMax starts at 0 and the comparison is strict, so ties keep the earliest child,
            // and index stays 0 when no child has a positive scale.
            float lastMax = 0;

            for (int i = 0; i < getChildCount(); i++) {
                if (lastMax < getChildAt(i).getScaleY()) {
                    lastMax = getChildAt(i).getScaleY();
                    index = i;
                }
            }

            // When there are no children, getChildAt(0) is still looked up and its result is passed on.
            centerItemListener.onCenterItemSelected(getChildAt(index));
        }
    }

    protected PickerLayoutManager() {
        super(null);
    }

    public interface OnCenterItemListener {
        void onCenterItemSelected(View view);
    }
}
