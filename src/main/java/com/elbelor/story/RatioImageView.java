/*
 * Reads ratio once from the XML attribute at construction and applies it in onMeasure, forcing an
 * exact height from the width the parent offers.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elbelor.R;

/**
 * 按宽高比显示的ImageView：ratio为宽/高，大于0时高度=宽度/ratio；为0（默认）时按普通ImageView测量。
 */
public class RatioImageView extends AppCompatImageView {

    private float ratio = 0f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // The spec's size is used whatever its mode, including AT_MOST or UNSPECIFIED.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 300 and ratio 1.5 give height 200; the cast drops any fraction,
            // so width 301 also gives 200.
            int height = (int) (width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
