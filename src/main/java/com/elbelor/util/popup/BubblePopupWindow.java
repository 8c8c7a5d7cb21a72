package com.elbelor.util.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small rounded text bubble shown next to an anchor view, centred on it. Callers put their
 * click listener on bubbleView. A touch outside the bubble closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    public final TextView bubbleView;
    private int xOffset;

    public BubblePopupWindow(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(6 * density);

        bubbleView = new TextView(context);
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bubbleView.setGravity(Gravity.CENTER);
        int padH = (int) (14 * density);
        int padV = (int) (8 * density);
        bubbleView.setPadding(padH, padV, padH, padV);
        bubbleView.setBackground(background);

        setContentView(bubbleView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is what lets a PopupWindow see outside touches and close on them.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setBubbleText(String text) {
        bubbleView.setText(text);
    }

    /**
     * Horizontal shift, in pixels, from the position centred on the anchor.
     */
    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * @param anchor    the view the bubble points at
     * @param gravity   Gravity.TOP shows the bubble above the anchor; any other value below it
     * @param focusable whether the bubble takes focus (and key events) while shown
     * @param offset    extra gap, in pixels, between the anchor and the bubble
     */
    public void show(View anchor, int gravity, boolean focusable, int offset) {
        setFocusable(focusable);
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - bubbleView.getMeasuredWidth()) / 2 + xOffset;
        int y = gravity == Gravity.TOP
                ? -(anchor.getHeight() + bubbleView.getMeasuredHeight() + offset)
                : offset;
        showAsDropDown(anchor, x, y);
    }
}
