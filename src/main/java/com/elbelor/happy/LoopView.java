/*
 * Draws a circular gauge in three stacked fills. A white disc of the outer radius goes down first,
 * then a coloured pie wedge from the top whose sweep is count out of 100. A blue disc slightly
 * smaller covers the middle, leaving a thin ring that shows the progress. The percentage and a
 * score label are drawn over the centre. onMeasure fixes the centre, radii and arc rectangle from
 * the dp size, and onDraw reads them.
 */
package com.elbelor.happy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elbelor.util.DensityUtils;

public class LoopView extends View {
    private int width, height;// 控件的宽和高
    /**
     * The 15 is only a starting value; onMeasure replaces bar_width with outerRadius / 20.
     */
    private float innerRadius, outerRadius, bar_width = 15;// 内外半径和圆环宽度
    private double count; //当前的进度
    /**
     * onDraw resets this to 100 before use, so the arc always scales against 100 whatever
     * setMaxCount stored.
     */
    private int maxCount;// 最大进度
    private String score;
    private float left, right, top, bottom;
    /**
     * Recomputed on every draw from count.
     */
    private int angle = 90; //进度角度

    private float center_x; // 圆心x

    private float center_y; // 圆心y

    private RectF rect;// 圆形区域
    private Paint loopPaint = new Paint(); //画笔
    private Paint loopPaint2 = new Paint(); //画笔
    private Paint loopPaint3 = new Paint(); //画笔

    //控件宽高
    private int _w=90;
    private int _h=90;
    private int textSize=14;
    private int countTextSize=18;
    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * set count
     */
    public void setCount(double count) {
        this.count = count;

    }
    /**
     * Parses the text as a number, so text that is not numeric throws NumberFormatException. Like
     * the other setters, it does not redraw the view.
     */
    public void setText(String c){this.count=Double.valueOf(c);}

    /**
     * get count
     */
    public double getCount() {
        return count;
    }

    /**
     * set MaxCount
     */
    public void setMaxCount(int MaxCount) {
        this.maxCount = MaxCount;
    }

    /**
     * get MaxCount
     */
    public int getMaxCount() {
        return maxCount;
    }
    //外环颜色
    public void setcolor(int color){
        // Colour of the progress wedge; until this is called the paint keeps its default colour.
        loopPaint2.setColor(color);
    }
    //中间文字
    public void setstring(String v){
        // A null label is drawn as an empty string.
        this.score=v;
    }
    //设置控件宽高
    public void setW_H(int width,int height){
        this._w=width;
        this._h=height;

    }
    //设置文字大小
    public void setTextSize(int textSize,int textSize2){
        this.textSize=textSize;
        this.countTextSize=textSize2;

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize uses the parent's size for an exact spec, caps the preferred size under an
        // at-most spec, and otherwise uses the preferred size.
        width = resolveSize(DensityUtils.dip2px(getContext(),_w), widthMeasureSpec);
        height = resolveSize(DensityUtils.dip2px(getContext(),_h), heightMeasureSpec);

        // 因为是圆形所以不管长宽相对最小的一个
        int dimen = width > height ? height : width;

        center_x = width / 2;
        center_y = height / 2;
        outerRadius = dimen / 2;
        bar_width = outerRadius / 20;
        innerRadius = outerRadius - bar_width;

        left = center_x - outerRadius;
        right = center_x + outerRadius;
        top = center_y - outerRadius;
        bottom = center_y + outerRadius;

        // Square that bounds the outer circle, so the wedge has the same radius as the white disc.
        rect = new RectF();
        rect.set(left, top, right, bottom);

        // 设置控件大小
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // 白色
        loopPaint.setColor(Color.WHITE);
        loopPaint.setAntiAlias(true);
        loopPaint.setStrokeWidth(10);//边框宽度

        // Paint's default style is FILL, so this is a solid disc and the stroke width has no
        // visible effect.
        canvas.drawCircle(center_x, center_y, outerRadius, loopPaint);//画第二层


        /*****流程圆********/
        loopPaint2.setAntiAlias(true);
        loopPaint2.setStrokeWidth(25);//边框宽度

        maxCount=100;
         //百分比
        angle = new Double((float) count / maxCount * 360).intValue();
        // Angle 270 is twelve o'clock, so the wedge grows clockwise from the top; useCenter true
        // draws a pie slice rather than an arc line.
        canvas.drawArc(rect, startAngle, angle, true, loopPaint2);
        /*****流程圆********/

        // 画内圈
        loopPaint.setColor(Color.parseColor("#5CC8E5"));
        loopPaint.setAntiAlias(true);
        loopPaint.setStrokeWidth(15);//边框宽度

        // Covers the middle of the wedge, so only a band of bar_width pixels shows the progress.
        canvas.drawCircle(center_x, center_y, innerRadius, loopPaint);

        //百分比数字
        loopPaint.setColor(Color.WHITE);
        loopPaint.setAntiAlias(true);
        loopPaint.setTextAlign(Paint.Align.CENTER);
        loopPaint.setStrokeWidth(30);
        loopPaint.setTextSize(DensityUtils.dip2px(getContext(),countTextSize));
        Paint.FontMetrics textPaint= loopPaint.getFontMetrics();

        float top = textPaint.top;
           float bottom =textPaint.bottom;
        float paddingheight=height-(height - Math.abs(top -bottom))/2-bottom;

       // The baseline sits on the centre line, so the digits rise above the middle; count prints
       // as a double, for example 25.0%.
       canvas.drawText(String.valueOf(count)+"%",center_x,center_y,loopPaint);

        //分数
        loopPaint3.setColor(Color.BLACK);
        loopPaint3.setAntiAlias(true);
        loopPaint3.setTextAlign(Paint.Align.CENTER);
        loopPaint3.setStrokeWidth(30);
        loopPaint3.setTextSize(DensityUtils.dip2px(getContext(),textSize));
        Paint.FontMetrics finsercore= loopPaint3.getFontMetrics();
        float corebottom =finsercore.bottom;
        float coretop=finsercore.top;
        float top2=DensityUtils.dip2px(getContext(),paddingheight-65);

       if(score==null) {
            score="";
        }
        // The score's baseline is 18 dp below the centre, which places it under the percentage.
        canvas.drawText(score,center_x,center_y+DensityUtils.dip2px(getContext(),18),loopPaint3);

    }


    /**
     * Set when the view is constructed, although it is declared after the methods.
     */
    private int startAngle = 270; // 起始角度
}
