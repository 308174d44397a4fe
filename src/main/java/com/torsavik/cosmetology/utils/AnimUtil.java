/*
 * Plays a linear float animation and forwards each frame's value and the end event to optional
 * listeners. The listener fields are read on every frame, so replacing one mid-run takes effect at
 * once.
 */
package com.torsavik.cosmetology.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * ValueAnimator wrapper: set the range and duration, add the listeners, then start. Each start
 * builds a new animator from the values set last.
 */
public class AnimUtil {

    private ValueAnimator valueAnimator;
    private UpdateListener updateListener;
    private EndListener endListener;
    private float start;
    private float end;
    private long duration;

    public AnimUtil() {
    }

    public void setValueAnimator(float start, float end, long duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public void addUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void addEndListner(EndListener endListener) {
        this.endListener = endListener;
    }

    public void startAnimator() {
        // Without a prior setValueAnimator call the fields hold 0, 0 and 0 ms, so the animator has
        // no length and stays at 0.
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (updateListener != null) {
                    // The animated value is a Float because the animator was built with ofFloat;
                    // with start 0, end 100 and 1000 ms, about 50 arrives halfway through.
                    updateListener.progress((float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    // onAnimationEnd also fires after a cancel, so the end listener cannot tell a
                    // finished run from a cancelled one.
                    endListener.endUpdate(animation);
                }
            }
        });
        valueAnimator.start();
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
