// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of cells (icon over title), pageSize cells a page in two rows, swiped sideways. A click
 * reports (page, index of the cell in the whole list, cell title). With wrap_content height it
 * takes the height of its tallest page.
 */
public class GridViewPager extends ViewPager {
    private int pageSize = 8;
    /** Cells a row; 0 means half the page size (two rows). */
    protected int columns = 0;
    /** Icon edge in dp. */
    protected int iconDp = 44;
    protected boolean showTitles = true;
    private GridItemClickListener clickListener;
    private GridItemLongClickListener longClickListener;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewPager setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public GridViewPager setGridItemLongClickListener(GridItemLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }

    /** Builds the pages from the cells, in order. */
    public void init(List<Model> models) {
        int perRow = columns > 0 ? columns : Math.max(1, (pageSize + 1) / 2);
        List<View> pages = new ArrayList<>();
        for (int start = 0; start < models.size(); start += pageSize) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            int end = Math.min(models.size(), start + pageSize);
            for (int rowStart = start; rowStart < end; rowStart += perRow) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = rowStart; i < rowStart + perRow; i++) {
                    View cell = i < end ? cell(models.get(i), pages.size(), i) : new View(getContext());
                    row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            pages.add(page);
        }
        setAdapter(new ViewPagerAdapter<>(pages));
    }

    private View cell(final Model model, final int page, final int position) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(6);
        cell.setPadding(0, pad, 0, pad);
        ImageView icon = new ImageView(getContext());
        if (model.iconRes != 0) icon.setImageResource(model.iconRes);
        cell.addView(icon, new LinearLayout.LayoutParams(dp(iconDp), dp(iconDp)));
        if (showTitles) {
            TextView title = new TextView(getContext());
            title.setText(model.name);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        cell.setOnClickListener(v -> {
            if (clickListener != null) clickListener.click(page, position, model.name);
        });
        cell.setOnLongClickListener(v -> {
            if (longClickListener == null) return false;
            longClickListener.click(position, page, model.name);
            return true;
        });
        return cell;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);     // also adds the pages as children
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
            int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
