/*
 * Sets up the default EGL display, picks one RGBA 8888 config that can render GLES 2 into both
 * pbuffer and window surfaces, and creates a context on it that may share objects with another
 * context. Surfaces are later made from that same config, and makeCurrent binds one surface for
 * both drawing and reading. The constructor throws a RuntimeException on any failure, so an
 * EglCore that exists always holds a context; release drops the context and this thread's EGL
 * state but leaves the display initialized.
 */
package com.mivalia.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * An EGL display and a GLES 2 context, optionally sharing objects (textures) with another
 * context. Flag 1 asks for a config that can also feed a video encoder.
 */
public class EglCore {
    private static final String TAG = "EglCore";
    public static final int FLAG_RECORDABLE = 1;
    /**
     * Attribute key written over the spare EGL_NONE pair of the config list when FLAG_RECORDABLE
     * is set.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mConfig;

    public EglCore() {
        this(null, 0);
    }

    public EglCore(EGLContext sharedContext, int flags) {
        // A null share context becomes EGL_NO_CONTEXT, so the new context shares no objects.
        if (sharedContext == null)
            sharedContext = EGL14.EGL_NO_CONTEXT;
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL14.EGL_NO_DISPLAY)
            throw new RuntimeException("eglGetDisplay failed");
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // both are only logged.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1))
            throw new RuntimeException("eglInitialize failed");

        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        // The list is 15 ints: six pairs, a spare "EGL_NONE, 0" pair at indices 12 and 13, then
        // the final EGL_NONE at 14. Without the flag EGL stops at index 12; with it, indices 12
        // and 13 become the recordable key and 1, and index 14 still ends the list.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribs[attribs.length - 3] = EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested; the call can succeed yet match none, which numConfigs[0]
        // == 0 catches.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0)
            throw new RuntimeException("no EGL config for GLES 2 (flags " + flags + ")");
        mConfig = configs[0];

        // Client version 2 makes a GLES 2 context, matching the ES2 renderable bit asked of the
        // config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, sharedContext, contextAttribs, 0);
        checkEglError("eglCreateContext");
        Log.d(TAG, "EGL " + version[0] + "." + version[1] + " context created");
    }

    /**
     * The pbuffer uses the config chosen in the constructor, so it is compatible with this
     * context.
     */
    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, attribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (surface == null || surface == EGL14.EGL_NO_SURFACE)
            throw new RuntimeException("pbuffer surface " + width + "x" + height + " not created");
        return surface;
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface is bound for draw and read, so glReadPixels returns what was just
        // drawn.
        if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext))
            throw new RuntimeException("eglMakeCurrent failed");
    }

    public boolean swapBuffers(EGLSurface surface) {
        // Unlike makeCurrent, a failed swap is reported as false instead of thrown.
        return EGL14.eglSwapBuffers(mDisplay, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(mDisplay, surface);
    }

    /**
     * Destroys the context. The display is left initialized: the window's renderer uses the same
     * default display.
     */
    public void release() {
        // Makes a second release a no-op.
        if (mDisplay == EGL14.EGL_NO_DISPLAY)
            return;
        // The context is unbound from this thread before it is destroyed.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mDisplay, mContext);
        EGL14.eglReleaseThread();
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mConfig = null;
    }

    private static void checkEglError(String op) {
        // eglGetError reports the result of this thread's latest EGL call, so this must follow the
        // call being checked directly.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS)
            throw new RuntimeException(op + ": EGL error 0x" + Integer.toHexString(error));
    }
}
