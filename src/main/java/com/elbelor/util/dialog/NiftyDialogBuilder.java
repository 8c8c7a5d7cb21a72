/*
 * Builds a dialog from R.layout.dialog_layout. The constructor finds every panel and hides the
 * optional ones, and each with... call fills one part and makes it visible. show plays the chosen
 * Effectstype on the main view once the window is up. Buttons get no default listener, so a click
 * closes the dialog only if the caller's listener dismisses it.
 */
package com.elbelor.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elbelor.R;

/**
 * A dialog set up through chained with... calls: a title, a message or a custom view, up to two
 * buttons and an entrance effect. Parts that are not given stay hidden. Every getInstance call
 * builds a new dialog.
 */
public class NiftyDialogBuilder extends Dialog {

    private final View mMain;
    private final View mTopPanel;
    private final TextView mTitle;
    private final View mDivider;
    private final View mContentPanel;
    private final TextView mMessage;
    private final FrameLayout mCustomPanel;
    private final Button mButton1;
    private final Button mButton2;

    /**
     * Null means show runs no animation.
     */
    private Effectstype mEffect;
    /**
     * Animation length in milliseconds, handed to Effectstype.start; an animator rejects a
     * negative value when it starts.
     */
    private int mDuration = 300;

    public static NiftyDialogBuilder getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * @param cancelOnTouchOutside whether a touch outside the dialog closes it
     */
    public static NiftyDialogBuilder getInstance(Context context, boolean cancelOnTouchOutside) {
        // Each call makes a separate dialog, so nothing carries over between calls.
        NiftyDialogBuilder builder = new NiftyDialogBuilder(context);
        builder.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return builder;
    }

    private NiftyDialogBuilder(Context context) {
        super(context, R.style.dialog_untran);
        // This must come before setContentView; Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout);

        mMain = findViewById(R.id.main);
        mTopPanel = findViewById(R.id.topPanel);
        mTitle = findViewById(R.id.alertTitle);
        mDivider = findViewById(R.id.titleDivider);
        mContentPanel = findViewById(R.id.contentPanel);
        mMessage = findViewById(R.id.message);
        mCustomPanel = findViewById(R.id.customPanel);
        mButton1 = findViewById(R.id.button1);
        mButton2 = findViewById(R.id.button2);

        // Hidden until the matching with... or setCustomView call, so an unused part takes no
        // space.
        mTopPanel.setVisibility(View.GONE);
        mContentPanel.setVisibility(View.GONE);
        mCustomPanel.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        mTopPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withTitleColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot read; the other color methods behave the
        // same way.
        mTitle.setTextColor(Color.parseColor(color));
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String color) {
        mDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        mMessage.setText(message);
        mContentPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessageColor(String color) {
        mMessage.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * Tints the dialog's background drawable, or sets a plain background when it has none.
     */
    public NiftyDialogBuilder withDialogColor(String color) {
        int c = Color.parseColor(color);
        Drawable background = mMain.getBackground();
        if (background != null) {
            // mutate gives this view its own drawable state, so other views loaded from the same
            // resource keep their color. SRC_IN keeps the drawable's shape and alpha but paints it
            // in the one color.
            background.mutate().setColorFilter(c, PorterDuff.Mode.SRC_IN);
        } else {
            mMain.setBackgroundColor(c);
        }
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype effect) {
        mEffect = effect;
        return this;
    }

    public NiftyDialogBuilder withDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setText(text);
        mButton1.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setText(text);
        mButton2.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /**
     * Puts view in the custom panel, taking it out of any parent it still has.
     */
    public NiftyDialogBuilder setCustomView(View view, Context context) {
        // addView throws IllegalStateException for a view that still has a parent, so the view is
        // detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Only one custom view is shown, so a second call replaces the first.
        mCustomPanel.removeAllViews();
        mCustomPanel.addView(view);
        mCustomPanel.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void show() {
        // The dialog is shown before the effect starts, so the animation runs on the visible main
        // view.
        super.show();
        if (mEffect != null) {
            mEffect.start(mMain, mDuration);
        }
    }
}
