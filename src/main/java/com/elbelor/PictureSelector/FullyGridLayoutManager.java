/*
 * Lays out a vertical grid whose height is not fixed. onMeasure measures every item at an exact
 * cell width, adds up the tallest item of each row, and reports that sum as its height. With
 * automatic measuring turned off, this onMeasure decides the size.
 */
package com.elbelor.PictureSelector;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 放在ScrollView里的网格：高度不是固定值时，测量全部子项，把所有行的高度加起来作为自身高度，
 * 这样列表整体展开、由外层滚动。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Reused for each child to receive its decoration insets, so no Rect is allocated per item.
     */
    private final Rect mDecorInsets = new Rect();

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * 关闭自动测量，onMeasure才决定最终高度
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // A horizontal grid or an EXACTLY height keeps GridLayoutManager's own measuring.
        if (getOrientation() != VERTICAL || heightMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int spanCount = getSpanCount();
        // Padding is shared evenly, for example (1080 - 0 - 0) / 4 = 270 px per cell; integer
        // division drops any remainder.
        int cellWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / spanCount;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int count = state.getItemCount();
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, mDecorInsets);
            int childWidth = cellWidth - mDecorInsets.left - mDecorInsets.right - lp.leftMargin - lp.rightMargin;
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), View.MeasureSpec.EXACTLY);
            // UNSPECIFIED height lets a wrap_content child report its full height, while a fixed
            // lp.height still wins.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int childHeight = child.getMeasuredHeight() + mDecorInsets.top + mDecorInsets.bottom + lp.topMargin + lp.bottomMargin;
            rowHeight = Math.max(rowHeight, childHeight);
            // The measured view goes back to the recycler so layout can reuse it.
            recycler.recycleView(child);
            // 一行结束（或最后一项）时累加这一行的最大高度
            if (i % spanCount == spanCount - 1 || i == count - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        if (heightMode == View.MeasureSpec.AT_MOST) {
            // UNSPECIFIED keeps the full sum, and AT_MOST caps it at the parent's limit.
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(widthSize, height);
    }
}
