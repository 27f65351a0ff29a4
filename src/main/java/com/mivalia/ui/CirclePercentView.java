package com.mivalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.mivalia.Jellyfish.R;
import com.mivalia.utils.DensityUtil;

/**
 * Progress ring of a special recording. start shows the view and fills the ring over the given
 * time, stop ends it and hides the view. The picture under the ring is the background the caller
 * sets.
 */
public class CirclePercentView extends View {
    private static final int TICK_MS = 50;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private long mStartTime;
    private int mDuration;
    private float mPercent;

    /**
     * Sets the percent from the time passed since start and redraws, until the ring is full.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPercent = Math.min(100f, (SystemClock.uptimeMillis() - mStartTime) * 100f / mDuration);
            invalidate();
            if (mPercent < 100f)
                postDelayed(this, TICK_MS);
        }
    };

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(DensityUtil.dip2px(context, 3));
        mPaint.setColor(context.getResources().getColor(R.color.colorBlue));
    }

    public void start(int durationMs) {
        removeCallbacks(mTick);
        mDuration = Math.max(durationMs, 1);
        mStartTime = SystemClock.uptimeMillis();
        mPercent = 0;
        setVisibility(View.VISIBLE);
        post(mTick);
    }

    public void stop() {
        removeCallbacks(mTick);
        mPercent = 0;
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mOval, -90, 360 * mPercent / 100, false, mPaint);
    }
}
