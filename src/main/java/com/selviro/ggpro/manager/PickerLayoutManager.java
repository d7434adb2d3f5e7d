/*
 * A vertical LinearLayoutManager for pickers. When it is attached, it turns off padding clipping
 * and attaches a LinearSnapHelper. Each real layout pass pads the list's top and bottom so that
 * even the first and last rows can scroll to the middle. getPickedPosition asks the snap helper
 * which row is centred. Instances come only from Builder.
 */
package com.selviro.ggpro.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical picker: rows snap to the middle of the list, and the middle row is the picked one.
 */
public final class PickerLayoutManager extends LinearLayoutManager {

    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private RecyclerView mRecyclerView;

    private PickerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        // The padding lets the first and last rows reach the middle
        view.setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Skipped before attaching, when the list is empty and during pre-layout, because the
        // padding needs a real row and the real height.
        if (mRecyclerView != null && getItemCount() > 0 && !state.isPreLayout()) {
            View item = recycler.getViewForPosition(0);
            measureChildWithMargins(item, 0, 0);
            // The first row's height stands for every row. Example: a list 300 high with rows 60
            // high gets (300-60)/2 = 120 of padding, so row 0 spans 120 to 180, centred at 150. A
            // row taller than the list gives 0.
            int padding = Math.max(0, (getHeight() - getDecoratedMeasuredHeight(item)) / 2);
            // The measured view goes back to the recycler, so the real layout below can reuse it.
            recycler.recycleView(item);
            // Padding is set only when it changes, since setPadding asks for a new layout, and
            // setting it every time would keep triggering layout passes.
            if (mRecyclerView.getPaddingTop() != padding || mRecyclerView.getPaddingBottom() != padding) {
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), padding, mRecyclerView.getPaddingRight(), padding);
            }
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * The row in the middle of the list
     */
    public int getPickedPosition() {
        View view = mSnapHelper.findSnapView(this);
        // Falls back to 0 when no row is snapped, for example when the list is empty.
        return view == null ? 0 : getPosition(view);
    }

    public static final class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public PickerLayoutManager build() {
            return new PickerLayoutManager(mContext);
        }
    }
}
