package com.mivalia.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * Shows the remaining whole seconds in a TextView every interval, then hides the view when time
 * runs out.
 */
public class MyCountTimer extends CountDownTimer {
    /**
     * 倒计时总时长（ms）
     */
    public final static int TIME_COUNT = 31000;
    private TextView textView;
    private String endText;

    /**
     * 参数 millisInFuture 表示以「 ms 」为单位倒计时的总数，例如 millisInFuture = 1000 表示 1s。
     * 参数 countDownInterval 表示间隔多少「 ms 」调用一次 onTick()，例如 countDownInterval = 1000 ; 表示每 1000ms 调用一次 onTick()。
     *
     * @param millisInFuture
     * @param countDownInterval
     * @param textView
     * @param endText
     */
    public MyCountTimer( long millisInFuture, long countDownInterval, TextView textView, String endText ) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.endText = endText;
    }

    /**
     * 31000 ms at 1000 ms steps: the first tick arrives just under 31000, and 30999 / 1000 shows
     * "30".
     */
    public MyCountTimer( TextView textView, String endText ) {
        super(TIME_COUNT, 1000);
        this.textView = textView;
        this.endText = endText;
    }

    /**
     * 计时完毕
     */
    @Override
    public void onFinish() {
        textView.setVisibility(View.GONE);
    }

    /**
     * 计时中
     *
     * @param millisUntilFinished
     */
    @Override
    public void onTick( long millisUntilFinished ) {
        // The view stays disabled after the countdown, since onFinish only hides it.
        textView.setEnabled(false);
        // Integer division truncates, so 999 ms remaining shows "0".
        textView.setText(millisUntilFinished / 1000 + "");

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);

        // Grows from half to one and a half times size around the view's centre, over one tick
        // interval.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        // Both run together: a second startAnimation would replace the first.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        textView.startAnimation(animationSet);
    }
}
