package com.torsavik.cosmetology.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "get code" button of the login, register and password reset screens. startCountDown shows
 * the seconds left once a second and keeps the button disabled until the time is up, so a new
 * SMS code cannot be requested meanwhile.
 */
public class CountDownTimerView extends AppCompatTextView {

    private CountDownTimer countDownTimer;
    /**
     * The text shown before the countdown ("get code"), put back when it ends.
     */
    private CharSequence normalText;
    private OnCountDownListener onCountDownListener;

    public CountDownTimerView(Context context) {
        super(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts down millisInFuture ms, e.g. 60000 shows 60s, 59s ... 1s.
     */
    public void startCountDown(long millisInFuture) {
        if (countDownTimer == null) {
            normalText = getText();
        } else {
            // A new start while counting keeps the text saved by the first one.
            countDownTimer.cancel();
        }
        setEnabled(false);
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows the full time and the last one 1s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                // The screen is told first; it answers whether the button goes back to its
                // normal, clickable state.
                if (onCountDownListener == null || onCountDownListener.onCountDownFinishState()) {
                    reset();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops a running countdown (e.g. when the screen is destroyed) and restores the button.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            reset();
        }
    }

    private void reset() {
        setText(normalText);
        setEnabled(true);
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    public interface OnCountDownListener {
        /**
         * Called when the countdown has run out.
         *
         * @return true to restore the button's text and make it clickable again
         */
        boolean onCountDownFinishState();
    }
}
