/*
 * Draws a GL texture into an offscreen EGL surface on a dedicated looper thread and saves the
 * frame as a JPEG in the DCIM directory, optionally running it through mUPUAV's native
 * super-pixels step first. startProcess must come first: it starts the thread, waits on
 * mReadyFence until the handler exists, then posts MSG_START so the surface is built on that
 * thread. doProcess and doProcessWithSuperPixels post texture ids, which the handler draws at the
 * width and height captured at start. stopProcess drops pending work, releases the GL objects and
 * quits the looper, after which the thread clears mReady, mRunning and mHandler under the fence.
 */
package com.mivalia.utils;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivalia.gles.EglCore;
import com.mivalia.gles.OffscreenSurface;
import com.mivalia.gles.Rectangle;
import com.mivalia.upuavsdk.UPUAV;

import java.io.File;
import java.io.IOException;

public class PictureProcess {

    private static final String TAG = "PictureProcess";

    /**
     * Monitor guarding mReady, mRunning and mHandler; startProcess waits on it until the worker
     * thread has created its handler.
     */
    private final Object mReadyFence = new Object();

    /**
     * True only while the worker looper runs with mHandler assigned; the public post methods
     * return early while it is false.
     */
    private boolean mReady = false;
    /**
     * Set by startProcess before the thread starts, so a second call is rejected even before
     * mReady turns true.
     */
    private boolean mRunning = false;

    private static final int MSG_START = 16;
    private static final int MSG_STOP = 17;
    private static final int MSG_QUIT = 18;
    private static final int MSG_PROCESS = 19;
    private static final int MSG_PROCESS_WITH_SUPRE_PIXELS = 20;

    private Context mContext;

    private UPUAV mUPUAV;

    private OffscreenSurface mOffscreenSurface;

    private Rectangle mRect2D;

    float[] matix = new float[]{
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f
    };

    private ProcessHandler mHandler;

    /**
     * The handler is built after Looper.prepare so it binds to this thread's looper, and notify
     * runs only after mHandler is assigned, so the waiting caller never sees it null.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            synchronized (mReadyFence) {
                mHandler = new ProcessHandler(PictureProcess.this);
                mReady = true;
                mReadyFence.notify();
            }

            Looper.loop();

            Log.d(TAG, "picture process thread exiting");
            // Reached once MSG_QUIT ends loop(); resetting both flags lets a later startProcess
            // launch a fresh thread.
            synchronized (mReadyFence) {
                mReady = mRunning = false;
                mHandler = null;
            }
        }
    };

    public PictureProcess(Context context, UPUAV mUPUAV) {
        this.mContext = context;
        this.mUPUAV = mUPUAV;
    }

    public void startProcess(int w, int h, EGLContext mEGLContext) {

        Log.d(TAG, "startProcess");
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "picture thread already running");
                return;
            }
            mRunning = true;
            new Thread(mRunnable, TAG).start();
            // The loop covers spurious wakeups, and interrupts are swallowed, so the method
            // continues only once mHandler exists.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }

        // Posting the config means the EGL context is created and made current on the worker
        // thread, where every later draw runs.
        EGLConfig config = new EGLConfig(w, h, mEGLContext);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START, config));
    }

    /**
     * Checking mReady and posting under the same lock keeps the exiting thread from nulling
     * mHandler in between; the texture id travels in arg1.
     */
    public synchronized void doProcess(int textId) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS, textId, 0));
        }
    }

    public synchronized void doProcessWithSuperPixels(int textId) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_WITH_SUPRE_PIXELS, textId, 0));
        }
    }

    public synchronized void removeProcess() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    public void stopProcess() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        // Clearing the queue first discards captures not yet drawn; STOP then QUIT are handled in
        // order, so GL objects are released before the looper ends.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }

    private void handleStartPictureProcess(EGLConfig config) {
        // With no context given, a standalone EglCore is created; otherwise the new context shares
        // objects with the caller's, which is what makes a caller's texture id drawable here.
        if (config.mEglContext == null) {
            mOffscreenSurface = new OffscreenSurface(new EglCore(), config.mWidth, config.mHeight);
        } else {
            mOffscreenSurface = new OffscreenSurface(new EglCore(config.mEglContext, EglCore.FLAG_RECORDABLE), config.mWidth, config.mHeight);
        }
        mOffscreenSurface.makeCurrent();
        mRect2D = new Rectangle();
        mRect2D.initVertexDataTex2D();
    }


    /**
     * Draws the texture over the whole viewport, saves it to a first JPEG, has mUPUAV write its
     * output to a second file, hands that file to updateMedia and deletes the first; an
     * IOException skips everything after the failing call.
     */
    private void handleProcessWithSuperPixels(int textId, int w, int h){
        File file = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, w, h);
        mRect2D.drawSelfTex2D(textId);
        mOffscreenSurface.swapBuffers();
        try {
            mOffscreenSurface.saveFrame(file);
            File superFile = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
            mUPUAV.nativeSuperPixels(file.getAbsolutePath(), superFile.getAbsolutePath());
            FileUtil.updateMedia(mContext, superFile);
            FileUtil.deleteFile(file);
            Log.d(TAG, "handleProcessWithSuperPixels : " + textId + " " + superFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same draw-and-save path without the native step; the saved file itself goes to updateMedia.
     */
    private void handleProcess(int textId, int w, int h) {

        File file = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, w, h);
        mRect2D.drawSelfTex2D(textId);
        mOffscreenSurface.swapBuffers();
        try {
            mOffscreenSurface.saveFrame(file);
            FileUtil.updateMedia(mContext, file);

            Log.d(TAG, "handleProcess : " + textId + " " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * The null checks make a repeated stop, or one arriving before start built anything, do
     * nothing.
     */
    private void handleStopPictureProcess() {
        if (mRect2D != null) {
            mRect2D.release();
            mRect2D = null;
        }
        if (mOffscreenSurface != null) {
            mOffscreenSurface.release();
            mOffscreenSurface = null;
        }
    }

    private static class ProcessHandler extends Handler {

        /**
         * Copied from the MSG_START config; they stay 0 for any process message handled before
         * MSG_START.
         */
        private int egl_width, egl_height;

        private PictureProcess process;

        ProcessHandler(PictureProcess process) {
            this.process = process;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    egl_width = ((EGLConfig) msg.obj).mWidth;
                    egl_height = ((EGLConfig) msg.obj).mHeight;
                    process.handleStartPictureProcess((EGLConfig) msg.obj);
                    break;
                case MSG_STOP:
                    process.handleStopPictureProcess();
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                case MSG_PROCESS:
                    process.handleProcess(msg.arg1, egl_width, egl_height);
                    break;
                // Without a break this case falls into default, which only breaks, so the result
                // is the same.
                case MSG_PROCESS_WITH_SUPRE_PIXELS:
                    process.handleProcessWithSuperPixels(msg.arg1, egl_width, egl_height);
                default:
                    break;
            }
        }
    }

    /**
     * Carries the size and the optional shared context from the caller's thread to the worker as
     * the obj of MSG_START.
     */
    public static class EGLConfig {
        final int mWidth;
        final int mHeight;
        final EGLContext mEglContext;

        public EGLConfig(int width, int height, EGLContext eglContext) {
            this.mWidth = width;
            this.mHeight = height;
            this.mEglContext = eglContext;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + mWidth + "x" + mHeight;
        }
    }
}
