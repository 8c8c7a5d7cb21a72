/*
 * Draws a light gray one-pixel line along the top edge and a vertical line at the horizontal
 * middle, on top of the normal LinearLayout drawing.
 */
package com.elbelor.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ReLinearLayoutView extends LinearLayout {

  public ReLinearLayoutView(Context context, AttributeSet attrs) {

      super(context, attrs);
  }

  public ReLinearLayoutView(Context context) {
      super(context);
  }


  private Paint paint;

  protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The paint is created on the first draw and reused after that.
      if(paint == null){
          paint = new Paint();
          paint.setColor(Color.LTGRAY);
          paint.setStrokeWidth(1);
          paint.setAntiAlias(true);
      }

      float width = getMeasuredWidth();
      float height = getMeasuredHeight();

      // top border and a vertical divider in the middle
      canvas.drawLine(0, 0, width, 0, paint);
            // The x position is cut to an int. For example, a width of 301 puts the line at 150.
            int i = (int) (width/2);
            canvas.drawLine(i, 0, i, height, paint);
  }
}
