package com.mivalia.gles;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A pbuffer of a fixed size on its own EGL context, for drawing and reading back frames off
 * screen.
 */
public class OffscreenSurface {
    private EglCore mEglCore;
    private EGLSurface mSurface;
    private final int mWidth;
    private final int mHeight;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mWidth = width;
        mHeight = height;
        mSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mSurface);
    }

    public void swapBuffers() {
        mEglCore.swapBuffers(mSurface);
    }

    /**
     * Reads the surface's pixels and writes them as a JPEG. GL's rows run from the bottom up; a
     * texture drawn by Rectangle is flipped once on the way in, so the rows read here are
     * already in picture order.
     */
    public void saveFrame(File file) throws IOException {
        ByteBuffer buf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        buf.rewind();
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os))
                throw new IOException("JPEG compression failed: " + file);
        } finally {
            bitmap.recycle();
        }
    }

    public void release() {
        if (mSurface != null) {
            mEglCore.releaseSurface(mSurface);
            mSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }
}
