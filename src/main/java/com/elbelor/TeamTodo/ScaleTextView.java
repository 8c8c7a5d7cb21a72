/*
 * A TextView whose pixel font size from XML is rescaled by the screen height relative to a base
 * height, with optional fake-bold text. The size is set once, in the constructor.
 */
package com.elbelor.TeamTodo;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.elbelor.R;

public class ScaleTextView extends AppCompatTextView {

    /**
     * Default base height. The constructor replaces it with the baseScreenHeight attribute, or 720
     * if that attribute is absent.
     */
    private int baseScreenHeight=720;
    public ScaleTextView(Context context,AttributeSet attrs) {
        super(context,attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ScaleTextView);
        int i = typedArray.getInteger(R.styleable.ScaleTextView_textSizePx,25);
        Log.d("LOGCAT","i:"+i);
        baseScreenHeight = typedArray.getInteger(R.styleable.ScaleTextView_baseScreenHeight,720);
        Log.d("LOGCAT","baseScreenHeight:"+baseScreenHeight);
        // getFontSize reads baseScreenHeight, so that attribute has to be read first, as it is
        // just above.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize(i));
        boolean bold = typedArray.getBoolean(R.styleable.ScaleTextView_textBold,false);
        // The bold flag is read before recycle. The TypedArray must not be used after this call.
        typedArray.recycle();
        TextPaint paint = this.getPaint();
        paint.setFakeBoldText(bold);

    }
    private int getFontSize(int fontSize){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Scales linearly by height and truncates. For example, heightPixels 1440, fontSize 25 and
        // base 720 give 1440*25/720 = 50 px.
        int newFontSize= (int) (displayMetrics.heightPixels*(float)fontSize/baseScreenHeight);
        return newFontSize;
    }
}
