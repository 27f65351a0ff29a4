/*
 * Draws an on-screen joystick made of a background disc, an optional rotating arrow and a button
 * bitmap, and turns a touch point or raw coordinates into a button position held inside a circle
 * plus an x/y pair scaled to 0–255 for a listener. The setters supply the bitmaps and radii, and
 * setCenterPoint fixes the centre. Both must run first, because onDraw sizes everything from those
 * radii and the listener report reads mCenterPoint. Each updateView call stores the button
 * position and arrow angle, then posts a redraw. onDraw rebuilds its rectangles from that shared
 * state on every pass.
 */
package com.mivalia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivalia.Jellyfish.R;
import com.mivalia.utils.DensityUtil;

public class RockerView extends View {

    private static final String TAG = "RockerView";

    private Bitmap mBmpBackground;    //背景

    private Bitmap mBmpButton;    //摇杆

    private Bitmap mBmpArrow;   //摇杆箭头

    private float mRockerArrawRadius;  //箭头半径

    private Rect mRectBg;  //摇杆背景区

    private Rect mRectBtn; //摇杆区

    private float mBackground_X, mBackground_Y;     //摇杆中心位置

    private float mRockerBtn_X, mRockerBtn_Y;      //摇杆位置坐标

    private float mBackgroundRadius;     //固定摇杆背景圆形的半径

    private float mBtnRadius;      //摇杆的半径

    /**
     * Derived as the background radius minus 20dp in setRockerBockground, so the button centre
     * stays that far inside the disc edge.
     */
    private float mMoveRadius;    //摇杆摇动的有效半径

    private int mWidth;  //控件的宽度

    private int mHeight;   //控件的高度

    private RockerChangeListener mRockerChangeListener;   //摇杆移动监听器

    private boolean showArraw;

    private float arrowAngle;

    private PointF mCenterPoint;

    public RockerView(Context context) {
        super(context);
        mRectBg = new Rect();
        mRectBtn = new Rect();
        matrix = new Matrix();
    }

    /**
     * 通过xml属性设置背景和摇杆图片
     *
     * @param context
     * @param attrs
     */
    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the background image and index 1 as the button
        // image; any other index is ignored.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RockerView);
        int resourceCount = ta.getIndexCount();
        for (int i = 0; i < resourceCount; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case 0:
                    //背景变量
                    mBmpBackground = drawableToBitmap(ta.getDrawable(index));
                    break;
                case 1:
                    mBmpButton = drawableToBitmap(ta.getDrawable(index));
                    break;
            }
        }
        ta.recycle();
        mRectBg = new Rect();
        mRectBtn = new Rect();
        matrix = new Matrix();
    }

    /**
     * One matrix is reused for every arrow draw and reset after each use, so it holds no rotation
     * between frames.
     */
    private Matrix matrix;

    public void setRockerBockground(Bitmap bmpBackground) {
        mBmpBackground = bmpBackground;
        mBackgroundRadius = DensityUtil.dip2px(getContext(), 70);
        mMoveRadius = mBackgroundRadius - DensityUtil.dip2px(getContext(), 20);

    }

    /**
     * 设置摇杆的按钮
     *
     * @param bmpButton
     */
    public void setRockerBtn(Bitmap bmpButton) {
        mBmpButton = bmpButton;
        mBtnRadius = DensityUtil.dip2px(getContext(), 20);
    }

    /**
     * Same as setRockerBtn but with a 27dp radius, so the pressed button is drawn larger than the
     * 20dp normal one.
     */
    public void setRockerBtnHighLight(Bitmap bmpButton) {
        mBmpButton = bmpButton;
        mBtnRadius = DensityUtil.dip2px(getContext(), 27);
    }

    /**
     * 设置摇杆的箭头
     *
     * @param bmpArrow
     */
    public void setRockerArrow(Bitmap bmpArrow) {
        mBmpArrow = bmpArrow;
        mRockerArrawRadius = DensityUtil.dip2px(getContext(), 70);
    }

    /**
     * 设置摇杆的宽
     *
     * @param width
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 设置摇杆的高
     *
     * @param height
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * 设置摇杆的圆心坐标
     *
     * @param centerPoint
     */
    public void setCenterPoint(PointF centerPoint) {
        // The background centre and the button both start at this point, and the arrow is hidden
        // until the next movement.
        mCenterPoint = centerPoint;
        mBackground_X = mCenterPoint.x;
        mBackground_Y = mCenterPoint.y;
        mRockerBtn_X = mCenterPoint.x;
        mRockerBtn_Y = mCenterPoint.y;
        showArraw = false;
        arrowAngle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both destination rectangles are rebuilt each frame from the centres and radii, so the
        // bitmaps are scaled to 2×radius squares whatever their own size.
        this.mRectBg.set((int) (mBackground_X - mBackgroundRadius), (int) (mBackground_Y - mBackgroundRadius), (int) (mBackground_X + mBackgroundRadius), (int) (mBackground_Y + mBackgroundRadius));
        this.mRectBtn.set((int) (mRockerBtn_X - mBtnRadius), (int) (mRockerBtn_Y - mBtnRadius), (int) (mRockerBtn_X + mBtnRadius), (int) (mRockerBtn_Y + mBtnRadius));
        canvas.drawBitmap(mBmpBackground, null, mRectBg, null);
        if (showArraw) {
            // The arrow bitmap's point (radius, radius) is moved to the origin, rotated there by
            // arrowAngle degrees clockwise, then moved onto the background centre.
            matrix.postTranslate(-mRockerArrawRadius, -mRockerArrawRadius);
            matrix.postRotate(arrowAngle);
            matrix.postTranslate(mBackground_X, mBackground_Y);
            canvas.drawBitmap(mBmpArrow, matrix, null);
            matrix.reset();
        }
        canvas.drawBitmap(mBmpButton, null, mRectBtn, null);
    }

    public interface RockerChangeListener {
        /**
         * 报告摇杆坐标
         *
         * @param x
         * @param y
         */
        void report(float x, float y);
    }

    /**
     * 更新摇杆位置
     *
     * @param event
     */
    public void updateView(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showArraw = true;
                arrowAngle=getAngle(mBackground_X, mBackground_Y, event.getX(), event.getY());
                // Distance uses the touch coordinates truncated to int; at or beyond mMoveRadius
                // the button is placed on the circle's edge along the same direction instead of
                // under the finger.
                if (Math.sqrt(Math.pow((mBackground_X - (int) event.getX()), 2)
                        + Math.pow((mBackground_Y - (int) event.getY()), 2)) >= mMoveRadius) {
                    double rad = getRad(mBackground_X, mBackground_Y, event.getX(),
                            event.getY());
                    getXY(mBackground_X, mBackground_Y, mMoveRadius, rad);
                    this.postInvalidate();
                } else {
                    //如果小球中心点小于活动区域则随着用户触屏点移动即可
                    mRockerBtn_X = (int) event.getX();
                    mRockerBtn_Y = (int) event.getY();
                    this.postInvalidate();
                }
                if (mRockerChangeListener != null) {
                    // 将摇杆位置映射到 0~255 区间
                    int X_transition = (int) (mRockerBtn_X - mCenterPoint.x) + (int) mMoveRadius;
                    int Y_transition = (int) (mRockerBtn_Y - mCenterPoint.y);
                    int xValue = X_transition * 255 / ((int) mMoveRadius * 2);
                    int yValue = 255 - ((Y_transition + (int) mMoveRadius) * 255 / ((int) mMoveRadius * 2));
                    mRockerChangeListener.report(xValue, yValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Only ACTION_MOVE changes state; lifting the finger and every other action leave the
            // button where it is.
            default:

                break;
        }
    }


    public void updateView(int x, int y) {
        // A (0, 0) pair is taken as the neutral signal, not as a screen point.
        if (x == 0 && y == 0) {
            showArraw = false;
            // The neutral signal puts the button back on the centre.
            x = (int) mBackground_X;
            y = (int) mBackground_Y;
        } else {
            showArraw = true;
            arrowAngle = getAngle(mBackground_X, mBackground_Y, x, y);
        }
        // Same clamping as the touch version, but the coordinates are already integers.
        if (Math.sqrt(Math.pow((mBackground_X - x), 2)
                + Math.pow((mBackground_Y - y), 2)) >= mMoveRadius) {
            double rad = getRad(mBackground_X, mBackground_Y, x,
                    y);
            getXY(mBackground_X, mBackground_Y, mMoveRadius, rad);
            this.postInvalidate();
        } else {
            //如果小球中心点小于活动区域则随着用户触屏点移动即可
            mRockerBtn_X = x;
            mRockerBtn_Y = y;
            this.postInvalidate();
        }
        if (mRockerChangeListener != null) {
            int X_transition = (int) (mRockerBtn_X - mCenterPoint.x) + (int) mMoveRadius;
            int Y_transition = (int) (mRockerBtn_Y - mCenterPoint.y);
            int xValue = X_transition * 255 / ((int) mMoveRadius * 2);
            int yValue = 255 - ((Y_transition + (int) mMoveRadius) * 255 / ((int) mMoveRadius * 2));
            mRockerChangeListener.report(xValue, yValue);
        }
    }

    /**
     * 摇杆事件消失刷新位置
     */
    public void refreshView() {
        if (mRockerChangeListener != null) {
            // 128 is reported for both axes as the neutral value. The stored button position is
            // left unchanged here.
            mRockerChangeListener.report(128, 128);
        }
        this.postInvalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * @param event
     * @return 触屏事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 当摇杆在移动中,控制其永远保持在活动区域内
     *
     * @param centerX  摇杆圆心X坐标
     * @param centerY  摇杆圆心Y坐标
     * @param radius   摇杆活动区域半径
     * @param rad
     */
    public void getXY(float centerX, float centerY, float radius, double rad) {
        // Puts the button on the circle of the given radius at angle rad measured in screen
        // coordinates. With rad -π/2 and radius 100, the button lands 100 px straight above the
        // centre.
        mRockerBtn_X = (float) (radius * Math.cos(rad)) + centerX;
        mRockerBtn_Y = (float) (radius * Math.sin(rad)) + centerY;
    }

    /**
     * 获取摇杆所在位置的弧度值
     *
     * @param centerX  摇杆圆心X坐标
     * @param centerY  摇杆圆心Y坐标
     * @param rockerX
     * @param rockerY
     * @return
     */
    public double getRad(float centerX, float centerY, float rockerX, float rockerY) {
        float x = rockerX - centerX;
        float y = rockerY - centerY;
        // acos gives 0..π from the horizontal offset alone. Screen y grows downward, so a point
        // above the centre is negated to -π..0. The result matches what Math.atan2(y, x) would
        // give.
        float rad = (float) Math.acos(x / (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
        if (rockerY < centerY) {
            rad = -rad;
        }
        return rad;
    }

    public float getAngle(float centerX, float centerY, float rockerX, float rockerY) {
        float x = rockerX - centerX;
        // y is flipped so that up is positive. asin(x/r) times 57.3 (about degrees per radian)
        // then gives the angle from straight up, clockwise, in -90..90.
        float y = centerY - rockerY;
        float angle = (float) Math.asin(x / (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2))) * 57.3f;
        // Below and to the right: a 45° reading becomes 135.
        if (rockerX > centerX & rockerY > centerY) { // 第三象限
            angle = 180 - angle;
        }
        if ((rockerX <= centerX & rockerY > centerY)) { // 第四象限
            // Below and to the left: a -45° reading becomes -135, so the full range is -180..180,
            // with 0 meaning straight up.
            angle = -180 - angle;
        }
        return angle;
    }

    /**
     * 将itemDrawable转化为bitmap
     *
     * @param itemDrawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable itemDrawable) {
        // The bitmap is sized to the drawable's intrinsic width and height. It uses ARGB_8888
        // unless the drawable reports itself opaque, in which case it uses RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(itemDrawable
                        .getIntrinsicWidth(),
                itemDrawable.getIntrinsicHeight(),
                itemDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        itemDrawable.setBounds(0, 0, itemDrawable.getIntrinsicWidth(),
                itemDrawable.getIntrinsicHeight());
        itemDrawable.draw(canvas);
        return bitmap;
    }

    public void setRockerChangeListener(RockerChangeListener listener) {
        mRockerChangeListener = listener;
    }

}
