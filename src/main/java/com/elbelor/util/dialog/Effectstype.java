package com.elbelor.util.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Entrance effects of NiftyDialogBuilder: the dialog slides in from the top or the bottom of the
 * screen while fading in.
 */
public enum Effectstype {
    Slidetop(-1),
    SlideBottom(1);

    /** -1 starts above the final place, 1 below it. */
    private final int direction;

    Effectstype(int direction) {
        this.direction = direction;
    }

    void start(View view, long duration) {
        float distance = direction * view.getResources().getDisplayMetrics().heightPixels / 2f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", distance, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(duration);
        set.start();
    }
}
