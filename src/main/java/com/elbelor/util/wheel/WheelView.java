/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter and move with touch. onMeasure
 * and onDraw both rebuild a private LinearLayout holding the visible rows plus one spare above and
 * below, and onDraw shifts it by scrollingOffset so the current item lands between two lines.
 * Drags call doScroll directly, while flings and the final settle run through the Scroller, whose
 * steps computeScroll passes to doScroll. doScroll keeps currentItem and scrollingOffset in step.
 * justify and finishScrolling close each scroll, so scroll listeners hear started and finished at
 * most once per scroll.
 */
package com.elbelor.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elbelor.util.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It draws the adapter's items around the current one, which sits in
 * the middle between two lines, and scrolls with drags and flings, settling on the nearest item.
 * Changed listeners hear of every change of the current item, also while scrolling; scroll
 * listeners hear when a scroll starts and when it has settled; click listeners get taps on the
 * items above or below the current one.
 */
public class WheelView extends View {
    /**
     * Milliseconds the settling animation started by justify takes.
     */
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Rows shown; the asked height is this times the row height.
     */
    private int visibleItems = 5;

    /** Pixels the items are moved down (positive) or up from their resting place. */
    private int scrollingOffset;
    /**
     * True from the first drag or fling step until finishScrolling; while true, onSingleTapUp
     * reports no clicks.
     */
    private boolean scrollingPerformed;
    /**
     * Set while the Scroller runs the settle, so computeScroll ends the scroll instead of
     * justifying again, and doScroll does not stop the Scroller at the list's ends.
     */
    private boolean justifying;
    /**
     * Scroller position at the previous computeScroll; fling and justify both start the Scroller
     * at 0 and reset this, so doScroll gets only the step since the last frame.
     */
    private int lastScrollY;

    /**
     * Not added to the view tree here: it only holds, measures and draws the row views for this
     * view.
     */
    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFB0B0B0);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch halts any fling or settle at once; the rows stay where they are until
                // ACTION_UP justifies them.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous minus the current finger position, so it is negated:
                // dragging down 10 px gives +10 and moves the rows down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling starts at 0 with nearly unbounded limits; the list's ends are kept by
                // doScroll, which stops the Scroller there.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!scrollingPerformed) {
                    int h = getItemHeight();
                    // Rounds the tap's distance from the centre to whole rows: with h = 40, a tap
                    // 50 px below gives (50 + 20) / 40 = 1, so currentItem + 1; a tap 10 px away
                    // gives 30 / 40 = 0, the current row.
                    int distance = (int) e.getY() - getHeight() / 2;
                    distance += distance > 0 ? h / 2 : -h / 2;
                    int index = currentItem + distance / h;
                    // Taps on the current row or on empty rows beyond the list are not reported.
                    if (index != currentItem && index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // The old rows came from the previous adapter; clearing them makes buildItems ask the new
        // one for every row.
        itemsLayout.removeAllViews();
        // A shorter list than before moves the current item onto its last entry.
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            setCurrent(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index. An index outside the adapter, or a wheel without adapter, is
     * ignored.
     */
    public void setCurrentItem(int index) {
        // With no adapter the count is 0, so every index is rejected.
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // Dropping any fling or settle and the offset makes the new item draw exactly centred.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        setCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setCurrent(int index) {
        // doScroll calls this on every step, mostly with the same index; listeners hear only real
        // changes.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        // The first row's measured height stands for every row; before any row is measured, the
        // view's height is split evenly between visibleItems.
        int h = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
        if (h <= 0) {
            h = getHeight() / Math.max(visibleItems, 1);
        }
        // Kept at 1 or more because callers divide by it.
        return Math.max(h, 1);
    }

    /**
     * Fills itemsLayout with the visible items plus one more on each side, starting at
     * currentItem - visibleItems / 2 - 1, and measures it to the given width.
     */
    private void buildItems(int widthSpec) {
        int count = visibleItems + 2;
        // With visibleItems = 5 and currentItem = 7 the rows are items 4 to 10; the spare rows 4
        // and 10 come into sight while the rows are offset by scrolling.
        int first = currentItem - visibleItems / 2 - 1;
        for (int i = 0; i < count; i++) {
            View old = i < itemsLayout.getChildCount() ? itemsLayout.getChildAt(i) : null;
            int index = first + i;
            // Indexes before 0 or past the end get the adapter's empty item, so the current item
            // keeps its row at the list's ends; callers only run this with an adapter set.
            View view = index >= 0 && index < getItemsCount()
                    ? viewAdapter.getItem(index, old, itemsLayout)
                    : viewAdapter.getEmptyItem(old, itemsLayout);
            if (view == null) {
                view = new View(getContext());
            }
            // The adapter may hand back the view it was given; only a different view replaces the
            // one in that row.
            if (view != old) {
                if (old != null) {
                    itemsLayout.removeViewAt(i);
                }
                itemsLayout.addView(view, i, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Drops rows left over after visibleItems was lowered.
        while (itemsLayout.getChildCount() > count) {
            itemsLayout.removeViewAt(count);
        }
        // An unspecified height lets each row take its own wrapped height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewAdapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only an exact width is passed to the rows; otherwise they take their natural width,
        // which then decides the wheel's width.
        buildItems(widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = resolveSize(Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth()), widthMeasureSpec);
        // visibleItems rows of the first row's height, e.g. 5 × 40 = 200 px, which resolveSize may
        // cut to the parent's limit.
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        // Rebuilt on every frame because currentItem may have changed while scrolling since the
        // last measure.
        buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());

        int h = getItemHeight();
        int centerTop = (getHeight() - h) / 2;
        canvas.save();
        // Row visibleItems / 2 + 1 holds the current item, and this shift puts its top at
        // centerTop plus the offset: height 200, h 40, 5 rows gives centerTop 80 and shift 80 -
        // 120 = -40, so that row spans 80 to 120.
        canvas.translate(0, centerTop - (visibleItems / 2 + 1) * h + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The lines frame the middle row and do not move with the rows.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift or cancel with the Scroller idle, after a drag or a tap, settles the wheel; after
        // a fling, computeScroll justifies once the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs on each draw and does nothing unless the Scroller is animating.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        doScroll(y - lastScrollY);
        lastScrollY = y;
        // While the Scroller runs another frame is asked for; a finished settle ends the scroll,
        // and a finished or stopped fling is followed by a settle.
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (justifying) {
            finishScrolling();
        } else {
            justify();
        }
    }

    /**
     * Moves the items by delta pixels. Whole items passed make the nearest one current; the
     * wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        // h = 40, currentItem 3, offset 0, delta +50: offset 50, pos = 3 - round(1.25) = 2, then
        // offset 50 - 40 = 10, so item 2 is current and drawn 10 px low.
        int pos = currentItem - Math.round((float) scrollingOffset / h);
        int clamped = Math.max(0, Math.min(count - 1, pos));
        scrollingOffset -= (currentItem - clamped) * h;
        // Pulling past the first item downward or the last upward drops the offset and stops a
        // fling; a running settle is left alone so justify can end normally.
        if ((clamped == 0 && scrollingOffset > 0) || (clamped == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            if (!justifying) {
                scroller.forceFinished(true);
            }
        }
        setCurrent(clamped);
        invalidate();
    }

    private void startScrolling() {
        // Only the first drag or fling step of a scroll tells the listeners.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Slides the items back so the current one sits exactly in the middle.
     */
    private void justify() {
        // Already centred: the scroll ends at once.
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // The Scroller's deltas add up to -scrollingOffset, so doScroll brings the offset back to
        // 0.
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        invalidate();
    }

    private void finishScrolling() {
        justifying = false;
        // Listeners hear finished only after they heard started.
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
