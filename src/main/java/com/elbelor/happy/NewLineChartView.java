/*
 * Draws a line chart. setValue stores a label-to-value map, the X labels in drawing order and
 * ascending Y ticks, then asks for a redraw. onDraw maps the Y ticks and each found value linearly
 * onto the span from topY (last tick) to originY (first tick), places the i-th X label at originX
 * + step * (i + 1), and joins the points that have values into one path. step and maxOffset share
 * the width to the right of the Y tick text; when scrolling is on and the content is wider,
 * onTouchEvent drags offsetX, which onDraw applies as a translation inside a clip right of the Y
 * axis.
 */
package com.elbelor.happy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elbelor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 折线图。setValue(值, X轴标签, Y轴刻度)：X轴标签按顺序等距排列（间距interval），
 * 每个标签在值表里的数按Y轴刻度的最小到最大值换算高度，连成折线并标出数值；值表里没有的标签不画点。
 * isScroll为true且点多到放不下时可左右拖动，为false时缩小间距放进控件。
 * 属性（styleable chartView）：bgcolor、interval、isScroll、linecolor、xylinecolor、xylinewidth、
 * xytextcolor、xytextsize；代码创建时用默认值。高度不固定时取200dp。
 */
public class NewLineChartView extends View {

    /**
     * The paints copy colours and sizes in the constructor, so most of these fields are read only
     * there; bgColor, interval and isScroll are read again on every draw or touch.
     */
    private int bgColor;
    private float interval;
    private boolean isScroll;
    private int lineColor;
    private int xyLineColor;
    private float xyLineWidth;
    private int xyTextColor;
    private float xyTextSize;

    private final Paint xyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Null until setValue; onDraw treats a null map as having no points and draws only the axes
     * and labels.
     */
    private Map<String, Float> values;
    /**
     * These start empty so the view can draw before setValue; onDraw stops after the background
     * while yLabels is empty.
     */
    private List<String> xLabels = new ArrayList<>();
    private List<Integer> yLabels = new ArrayList<>();

    /** 横向拖动的偏移（<=0） */
    private float offsetX = 0;
    /**
     * X of the previous touch event, so each ACTION_MOVE adds only the distance since the last
     * one.
     */
    private float lastTouchX;

    public NewLineChartView(Context context) {
        this(context, null);
    }

    public NewLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null when the view is created from code; every attribute then takes the default
        // given below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.chartView);
        bgColor = a.getColor(R.styleable.chartView_bgcolor, Color.WHITE);
        interval = a.getDimension(R.styleable.chartView_interval, dp(50));
        isScroll = a.getBoolean(R.styleable.chartView_isScroll, true);
        lineColor = a.getColor(R.styleable.chartView_linecolor, Color.parseColor("#3F8EF7"));
        xyLineColor = a.getColor(R.styleable.chartView_xylinecolor, Color.parseColor("#CCCCCC"));
        xyLineWidth = a.getDimension(R.styleable.chartView_xylinewidth, dp(1));
        xyTextColor = a.getColor(R.styleable.chartView_xytextcolor, Color.parseColor("#666666"));
        xyTextSize = a.getDimension(R.styleable.chartView_xytextsize, sp(10));
        a.recycle();

        xyPaint.setColor(xyLineColor);
        xyPaint.setStrokeWidth(xyLineWidth);
        xyPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(xyTextColor);
        textPaint.setTextSize(xyTextSize);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(lineColor);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param values 标签 -> 数值
     * @param x      X轴标签，按画的顺序
     * @param y      Y轴刻度，从小到大
     */
    public void setValue(Map<String, Float> values, List<String> x, List<Integer> y) {
        this.values = values;
        this.xLabels = x;
        this.yLabels = y;
        // The offset is reset because the new data may be narrower, and an old drag could then lie
        // outside the new range.
        offsetX = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers, in any mode; only the height has a default.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) dp(200);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY uses the given height, AT_MOST caps the 200dp default and UNSPECIFIED keeps
        // 200dp. For example, wrap_content inside a parent 150dp tall gives 150dp.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /** 坐标原点的x：Y轴刻度文字的宽度加留白 */
    private float originX() {
        // The widest tick text decides where the axis starts; for ticks 0 to 1000 that is the
        // width of "1000".
        float maxWidth = 0;
        for (Integer y : yLabels) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(String.valueOf(y)));
        }
        return getPaddingLeft() + maxWidth + dp(8);
    }

    /** 坐标原点的y：留出X轴标签一行 */
    private float originY() {
        // Leaves room below the axis for one line of X label text plus an 8dp gap.
        return getHeight() - getPaddingBottom() - textHeight() - dp(8);
    }

    /** 最高刻度的y：留出数值文字一行 */
    private float topY() {
        return getPaddingTop() + textHeight() + dp(4);
    }

    /** 当前的点间距：不滚动时缩小到全部放下 */
    private float step() {
        // The width right of the origin, less a 16dp right margin. Example: 300px available,
        // interval 50px and 8 labels gives 400 > 300, so without scrolling step becomes 37.5px;
        // with scrolling it stays 50px.
        float available = getWidth() - getPaddingRight() - originX() - dp(16);
        if (!isScroll && xLabels.size() > 0 && interval * xLabels.size() > available) {
            return available / xLabels.size();
        }
        return interval;
    }

    /** 内容超出可见区域的宽度（可拖动的最大距离） */
    private float maxOffset() {
        // The last label sits at step * size, so the content is step per label plus the 16dp
        // margin. The part beyond the visible width is how far offsetX may go negative; zero when
        // everything fits, which also turns dragging off.
        float content = step() * xLabels.size() + dp(16);
        float available = getWidth() - getPaddingRight() - originX();
        return Math.max(0, content - available);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // Without Y ticks there is no scale, so only the background is drawn.
        if (yLabels == null || yLabels.isEmpty()) {
            return;
        }
        float originX = originX();
        float originY = originY();
        float topY = topY();
        float right = getWidth() - getPaddingRight();
        int yMin = yLabels.get(0);
        int yMax = yLabels.get(yLabels.size() - 1);
        // Equal first and last ticks would divide by zero, so the range becomes 1.
        float yRange = yMax == yMin ? 1 : yMax - yMin;

        // Y轴、X轴和刻度
        canvas.drawLine(originX, topY, originX, originY, xyPaint);
        canvas.drawLine(originX, originY, right, originY, xyPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (Integer y : yLabels) {
            // yMin lands on originY and yMax on topY. For example, with ticks 0 to 100, originY
            // 180 and topY 20, a value of 25 gives 180 - 0.25 * 160 = 140.
            float py = originY - (y - yMin) / yRange * (originY - topY);
            canvas.drawLine(originX, py, originX + dp(4), py, xyPaint);
            // Adding a third of the text height roughly centres the tick text on its tick line.
            canvas.drawText(String.valueOf(y), originX - dp(4), py + textHeight() / 3, textPaint);
        }

        // 数据区裁剪在Y轴右侧，拖动时平移
        canvas.save();
        // The clip is set before the translate, so it stays fixed at the Y axis while the content
        // moves, and points dragged left vanish behind the axis instead of covering the tick text.
        canvas.clipRect(originX, 0, right, getHeight());
        canvas.translate(offsetX, 0);
        float step = step();
        textPaint.setTextAlign(Paint.Align.CENTER);
        path.reset();
        boolean first = true;
        for (int i = 0; i < xLabels.size(); i++) {
            String label = xLabels.get(i);
            // Labels start one step right of the Y axis, so no point sits on the axis itself.
            float px = originX + step * (i + 1);
            canvas.drawLine(px, originY, px, originY - dp(4), xyPaint);
            canvas.drawText(label, px, originY + textHeight() + dp(2), textPaint);
            Float value = values == null ? null : values.get(label);
            // A label missing from the map still gets its tick and text but no point, and the line
            // joins the neighbouring points across the gap.
            if (value == null) {
                continue;
            }
            float py = originY - (value - yMin) / yRange * (originY - topY);
            // The first point with a value starts the path, and each later one extends it.
            if (first) {
                path.moveTo(px, py);
                first = false;
            } else {
                path.lineTo(px, py);
            }
            canvas.drawCircle(px, py, dp(3), pointPaint);
            canvas.drawText(formatValue(value), px, py - dp(6), textPaint);
        }
        // The path is drawn after the circles and value texts, so the line lies over them.
        canvas.drawPath(path, linePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off or nothing to scroll, touches get the default View handling;
        // otherwise every event is consumed.
        if (!isScroll || maxOffset() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // 横向拖图表时不让外层滚动容器抢走事件
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += event.getX() - lastTouchX;
                // Clamps to the range -maxOffset to 0; for example, with maxOffset 120 an offset
                // of -130 becomes -120.
                offsetX = Math.max(-maxOffset(), Math.min(0, offsetX));
                lastTouchX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again once the finger lifts or the gesture is
                // cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }

    /** 整数不带小数点，否则保留一位 */
    private String formatValue(float value) {
        // 3.0 gives "3" and 2.46 gives "2.5"; Locale.ROOT keeps a dot as the decimal mark in any
        // device language.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The full line height from ascent to descent, used for every text gap in the layout.
        return fm.descent - fm.ascent;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
