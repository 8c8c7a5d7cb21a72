// Stand-in for com.timqi.sectorprogressview.ColorfulRingProgressView (SectorProgressView, not
// served here): a ring whose coloured arc covers the given percent, starting at 12 o'clock.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {

    private static final int BG_COLOR = 0xFFE1E1E1;
    private static final int FG_COLOR_START = 0xFFFFE400;
    private static final int FG_COLOR_END = 0xFFFF4800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private float percent;
    private Shader shader;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    /** Share of the ring to fill, 0 to 100 (values outside are clamped). */
    public void setPercent(float percent) {
        if (Float.isNaN(percent)) {
            percent = 0;
        }
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = strokeWidth / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                w - getPaddingRight() - half, h - getPaddingBottom() - half);
        shader = new LinearGradient(oval.left, oval.top, oval.left, oval.bottom,
                FG_COLOR_START, FG_COLOR_END, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(null);
        paint.setColor(BG_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (percent > 0) {
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
            canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
        }
    }
}
