/*
 * Shows live video from the UPUAV native display on a GL surface, with a background image until
 * frames arrive, tracking rectangles and an optional central alarm area drawn on top. The render
 * mode is when-dirty, so a frame is drawn only after updateFrame or onFrameAvailable sets the
 * renderer's updateSurface flag and requests a render. Captures are counted down inside
 * onDrawFrame. Each capture redraws the video into an offscreen framebuffer and hands it to a
 * PictureProcess, with blank frames between captures. Touch gestures become click or box tracking
 * requests sent to UPUAV in coordinates divided by the view size, and updateView and
 * updateTargetView scale such coordinates back to pixels. setUPUAV must be called before the GL
 * surface is created.
 */
package com.mivalia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalia.Jellyfish.Constant;
import com.mivalia.Jellyfish.R;
import com.mivalia.gles.GlUtil;
import com.mivalia.gles.PointsOrLines;
import com.mivalia.gles.Rectangle;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.PictureProcess;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "glSurfaceView";
    private MyRenderer mRenderer;
    private UPUAV mUPUAV;
    private Context mContext;

    /**
     * Size in pixels of the offscreen draw used for captures, changed by setPreviewSize; the
     * framebuffer made in onSurfaceCreated is 1280x720, larger than the 640x360 default.
     */
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 360;

    /**
     * Lock shared by onDrawFrame and updateFrame, so updateFrame cannot change the updateSurface
     * flag in the middle of a draw.
     */
    private final Object mSync = new Object();
    /**
     * On-screen surface size from onSurfaceChanged; it is zero until then, and inDrawArea then
     * rejects every point.
     */
    private int mWidth;
    private int mHeight;
    private PointsOrLines mDrawLine;
    /**
     * Captures still to take; each updated frame that draws video takes one and decrements it.
     */
    private int mPictureNum;
    /**
     * Updated frames still to leave blank before video is drawn again; it counts down only on
     * frames where updateSurface is true.
     */
    private int mBlackScreenFrameCnt;


    public PreviewGLSurfaceView(Context context) {
        this(context, null);
        mContext = context;
    }

    public PreviewGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // OpenGL ES 2.0 context; when-dirty mode means onDrawFrame runs only after requestRender.
        setEGLContextClientVersion(2);
        mRenderer = new MyRenderer();
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderer.onResume();
        Log.d(TAG, "[PreviewGLSurfaceView] : onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mRenderer.onPause();
        Log.d(TAG, "[PreviewGLSurfaceView] : onPause");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // The processor and mid framebuffer are torn down with the surface; onSurfaceCreated
        // builds new ones for the next surface.
        mPictureProcess.stopProcess();
        mPictureProcess = null;
        GlUtil.releaseMidFrameBuffer();
        Log.d(TAG, "[PreviewGLSurfaceView] : surfaceDestroyed");
    }

    class MyRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * True when a new video frame should be drawn; false makes the next draw show the
         * background image instead.
         */
        private boolean updateSurface = false;

        private void onResume() {
        }

        /**
         * super.onPause runs first, then the native display is shut down; onSurfaceCreated calls
         * nativeDisplayInit again when a surface is recreated.
         */
        private void onPause() {
            mUPUAV.nativeDisplayShutdown();
        }

        /**
         * Runs on the GL thread, so it can create textures and framebuffers; mUPUAV must already
         * be set.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            backgroundTextureId = GlUtil.initTextureFromResID(R.drawable.background, getResources());
            backgroundRect = new Rectangle();
            backgroundRect.initVertexDataTex2D();
            mUPUAV.nativeDisplayInit();

            mDrawLine = new PointsOrLines();

            // The mid framebuffer and the PictureProcess are both sized 1280x720, and the
            // processor gets the EGL context current on this GL thread.
            GlUtil.genMidFrameBuffer(1280, 720);

            mPictureProcess = new PictureProcess(mContext, mUPUAV);
            mPictureProcess.startProcess(1280, 720, EGL14.eglGetCurrentContext());

            Log.d(TAG, "[MyRenderer] : onSurfaceCreated");
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            mHeight = height;
            Log.d(TAG, "[MyRenderer] : onSurfaceChanged width: " + width + " height: " + height);
        }

        public void onDrawFrame(GL10 gl) {
            synchronized (mSync) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                if (!updateSurface) {
                    //draw background
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    backgroundRect.drawSelfTex2D(backgroundTextureId);
                }

                // The flag is consumed here, so each request draws video once; a later render with
                // no new request falls back to the background.
                if (updateSurface) {
                    updateSurface = false;
                    // Trace for localTakePicture(2): a counter of 3 blanks three updated frames
                    // (3→2→1→0). The fourth frame draws video and takes a capture, and the fifth
                    // takes the remaining one.
                    if (mBlackScreenFrameCnt <= 0) {
                        //draw video
                        mUPUAV.nativeDisplayDraw(0, 0, mWidth, mHeight);

                        //draw track rectangles
                        mDrawLine.drawSelfByTouch(startX, startY, endX, endY, mWidth, mHeight, flag);
                        mDrawLine.drawSelfByTouch(startX2, startY2, endX2, endY2, mWidth, mHeight, flag2);

                        //draw track alarm area
                        if (mTrackScopeDisplay) {
                            // The alarm area spans a quarter to three quarters of each dimension,
                            // the same bounds inDrawArea checks; e.g. 1920x1080 gives 480..1440 by
                            // 270..810.
                            mDrawLine.drawSelfByTouch(mWidth / 4, mHeight / 4, mWidth / 4 * 3, mHeight / 4 * 3, mWidth, mHeight, 2);
                        }

                        //get picture buffer
                        if (mContinueTakePictureEnable && mPictureNum > 0) {
                            // In continuous mode every capture re-arms five blank frames, so there
                            // are gaps between captures; once the captures are done, video plays on.
                            mBlackScreenFrameCnt = 5;
                        }
                        if (mPictureNum > 0) {
                            // The video is redrawn into the offscreen framebuffer at the preview
                            // size and GlUtil.mshadowId goes to the processor; rebinding
                            // framebuffer 0 sends later draws to the screen again.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GlUtil.mframeBufferId);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
                            mUPUAV.nativeDisplayDraw(0, 0, mPreviewWidth, mPreviewHeight);
                            // Continuous captures use doProcess; single captures from
                            // localTakePicture use doProcessWithSuperPixels.
                            if (mContinueTakePictureEnable) {
                                mPictureProcess.doProcess(GlUtil.mshadowId);
                            } else {
                                mPictureProcess.doProcessWithSuperPixels(GlUtil.mshadowId);
                            }
                            mPictureNum--;
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        }
                    } else {
                        // A blank frame leaves the screen cleared, so neither video nor overlays
                        // show.
                        mBlackScreenFrameCnt--;
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    }
                }
            }
        }

        /**
         * Called when the SurfaceTexture has a frame; unlike updateFrame, it sets the flag without
         * taking mSync.
         */
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            updateSurface = true;
            requestRender();
        }
    }

    /**
     * The renderer calls into this object from onSurfaceCreated and onPause, so it must be set
     * before either runs.
     */
    public void setUPUAV(UPUAV upuav) {
        mUPUAV = upuav;
    }

    public void updateFrame(boolean status) {
        synchronized (mSync) {
            mRenderer.updateSurface = status;
            requestRender();
        }
    }

    /**
     * Turns continuous mode off and takes pictureNum captures on consecutive video frames after
     * three blank updated frames.
     */
    public void localTakePicture(int pictureNum) {
        mContinueTakePictureEnable = false;
        mPictureNum = pictureNum;
        mBlackScreenFrameCnt = 3;
    }

    private Rectangle backgroundRect;
    private int backgroundTextureId;
    private PictureProcess mPictureProcess;
    private boolean mContinueTakePictureEnable;

    /**
     * Enabling arms 20 captures behind five blank frames; disabling zeroes both counters, which
     * stops any capture or blanking in progress.
     */
    public void localContinueTakePicture(boolean continueTakePictureEnable) {
        mContinueTakePictureEnable = continueTakePictureEnable;
        if (continueTakePictureEnable) {
            mPictureNum = 20;
            mBlackScreenFrameCnt = 5;
        } else {
            mPictureNum = 0;
            mBlackScreenFrameCnt = 0;
        }
    }

    private File mPictureFile;

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Primary track rectangle in view pixels, filled by updateView or, in frame mode, by touch;
     * flag is passed to drawSelfByTouch with it.
     */
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    private int flag = -1;

    /**
     * Second rectangle, filled only by updateTargetView.
     */
    private float startX2 = 0;
    private float startY2 = 0;
    private float endX2 = 0;
    private float endY2 = 0;
    private int flag2 = -1;
    private boolean mTrackDisplay = false;


    /**
     * Both flags go back to -1 on every toggle, the same value a new touch sets.
     */
    public void setTrackDisplay(boolean enable) {
        mTrackDisplay = enable;
        flag = -1;
        flag2 = -1;
    }

    public boolean getTrackDisplay() {
        return mTrackDisplay;
    }

    private boolean mClickTrackEnable = false;

    public void setClickTrack(boolean enable) {
        mClickTrackEnable = enable;
    }

    private boolean mTrackScopeDisplay = false;
    private TextView mTVInside;

    /**
     * The label is created once, with margins taken from the view size at the first call, which
     * puts it 20 px right of and 15 px below the alarm area's top-left corner. Each call adds it
     * to or removes it from the given group, which must accept FrameLayout params.
     */
    public void setTrackScopeDisplay(boolean enable, ViewGroup viewGroup) {
        mTrackScopeDisplay = enable;

        if (null == mTVInside) {
            mTVInside = new TextView(mContext);
            mTVInside.setText("Inside");
            mTVInside.setTextSize(20);
            mTVInside.setTextColor(Color.YELLOW);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(mWidth / 4 + 20, mHeight / 4 + 15, 0, 0);
            mTVInside.setLayoutParams(lp);
        }
        if (enable) {
            viewGroup.addView(mTVInside);
        } else {
            viewGroup.removeView(mTVInside);
        }
    }

    public boolean getTrackScopeDisplay() {
        return mTrackScopeDisplay;
    }

    /**
     * True only for points in the central half, edges included; integer division truncates the
     * bounds, e.g. width 1001 gives 250..750.
     */
    private boolean inDrawArea(float x, float y) {
        if (mHeight <= 0 || mWidth <= 0) {
            return false;
        }

        if (x < (mWidth / 4) || x > (mWidth / 4 * 3)) {
            return false;
        }

        if (y < (mHeight / 4) || y > (mHeight / 4 * 3)) {
            return false;
        }
        return true;
    }

    private String mTrackMode = Constant.VALUE_TrackMode_Click;

    public void setTrackMode(String mode) {
        mTrackMode = mode;
    }

    /**
     * Scales to pixels, e.g. 0.25 on a 1920-wide view becomes 480. It is ignored while track
     * display is off or a finger is down, so the box being drawn is not overwritten.
     */
    public void updateView(float startX, float startY, float endX, float endY, int flag) {
        if (mTrackDisplay && !mTouched) {
            this.flag = flag;
            this.startX = startX * mWidth;
            this.startY = startY * mHeight;
            this.endX = endX * mWidth;
            this.endY = endY * mHeight;
        }
    }

    /**
     * Same scaling for the second rectangle, without the touch check.
     */
    public void updateTargetView(float startX, float startY, float endX, float endY, int flag) {
        if (mTrackDisplay) {
            this.flag2 = flag;
            this.startX2 = startX * mWidth;
            this.startY2 = startY * mHeight;
            this.endX2 = endX * mWidth;
            this.endY2 = endY * mHeight;
        }
    }

    /**
     * True between ACTION_DOWN and ACTION_UP, and blocks updateView while set.
     */
    private boolean mTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves the event unconsumed when click tracking is off.
        if (!mClickTrackEnable) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // A new touch stops the current track and starts the box at the touch point.
            case MotionEvent.ACTION_DOWN:
                flag = -1;
                mTouched = true;
                startX = x;
                startY = y;
                mUPUAV.nativeStopTrack();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only frame mode follows the finger, and only when the drag began inside the
                // central area.
                if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                    if(inDrawArea(startX, startY)) {
                        flag = 0;
                        endX = x;
                        endY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTrackMode.equals(Constant.VALUE_TrackMode_Click)) {
                    // Click mode sends the lift point divided by the view size, e.g. (960,540) on
                    // 1920x1080 becomes (0.5,0.5).
                    mUPUAV.nativeStartTrackByClick(x / mWidth, y / mHeight);
                } else if (mTrackMode.equals(Constant.VALUE_TrackMode_Frame)) {
                    // Both corners must lie in the central area; min and max put the corners in
                    // order, so a drag in any direction gives a top-left and a bottom-right
                    // corner.
                    if (inDrawArea(startX, startY) && inDrawArea(endX, endY)) {
                        flag = 1;
                        float startX_min = Math.min(startX, endX);
                        float startY_min = Math.min(startY, endY);
                        float endX_max = Math.max(startX, endX);
                        float endY_max = Math.max(startY, endY);
                        // A box under 30 px in either dimension shows a long toast instead of
                        // starting a track; e.g. a drag from (600,400) to (700,420) is 100 by 20
                        // and is rejected.
                        if ((endX_max - startX_min) < 30 || (endY_max - startY_min) < 30) {
                            Toast.makeText(mContext, "跟踪框太小,请重新画框", Toast.LENGTH_LONG).show();
                        } else {
                            mUPUAV.nativeStartTrack(startX_min / mWidth, startY_min / mHeight,
                                    endX_max / mWidth, endY_max / mHeight);
                        }
                    }
                }
                mTouched = false;
                break;
        }
        // Every event is consumed while click tracking is on.
        return true;
    }
}
