/*
 * Static GL helpers: textures loaded from resources, one offscreen framebuffer with a colour
 * texture, and shader programs built from source. genMidFrameBuffer stores its two ids in public
 * static fields, which are the only record of them, and releaseMidFrameBuffer deletes and zeroes
 * them. createProgram compiles both shaders through loadShader and throws when compiling or
 * linking fails, while checkGlError only logs. floatBuffer makes the direct buffers that the
 * drawing classes pass to glVertexAttribPointer.
 */
package com.mivalia.gles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the capture path: textures, the offscreen ("mid") framebuffer that frames are
 * drawn into before capture, and shader programs. Every call needs a current GL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** The offscreen framebuffer and its colour texture, 0 while none exists. */
    public static int mframeBufferId;
    /**
     * The colour texture attached to mframeBufferId; its pixels are what gets drawn into that
     * framebuffer.
     */
    public static int mshadowId;

    public static int initTextureFromResID(int resId, Resources resources) {
        // decodeResource returns null when the resource cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap == null)
            throw new RuntimeException("resource " + resId + " is not a bitmap");
        // genTexture leaves the new texture bound, which is why texImage2D below uploads into it.
        int textureId = genTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbound so that later texture calls do not change this one; the pixels now live in GL,
        // so the Bitmap is recycled.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        checkGlError("initTextureFromResID");
        return textureId;
    }

    public static void genMidFrameBuffer(int width, int height) {
        mshadowId = genTexture();
        // Null data allocates width by height RGBA storage without filling it; its contents are
        // undefined until drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        mframeBufferId = ids[0];
        // The framebuffer must be bound to attach the texture and check its status, then the
        // default framebuffer is bound again before returning or throwing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mframeBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mshadowId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // On failure the ids stay in the fields, so releaseMidFrameBuffer can still delete them.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
            throw new RuntimeException("framebuffer " + width + "x" + height
                    + " incomplete: 0x" + Integer.toHexString(status));
    }

    public static void releaseMidFrameBuffer() {
        // Zero means nothing to delete, so calling release twice does nothing more.
        if (mframeBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mframeBufferId}, 0);
            mframeBufferId = 0;
        }
        if (mshadowId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mshadowId}, 0);
            mshadowId = 0;
        }
    }

    /** A new texture, bound, with linear filtering and clamped edges. */
    private static int genTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Linear filtering without mipmaps matters: the default minifying filter uses mipmaps, and
        // a texture without them would be incomplete and sample black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2 allows textures whose sizes are not powers of two only with clamp-to-edge
        // wrapping, as frame-sized textures need.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // The program keeps the shaders it needs once linked.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("program link failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 is GL_FALSE; the info log is read before the shader is deleted.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader " + type + " compile failed: " + log);
        }
        return shader;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so 8 corner values take 32 bytes; GL reads client arrays only from
        // direct buffers in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put advances the position, so it is reset to 0 for GL to start at the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so other pending errors may
        // remain.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
            Log.e(TAG, op + ": GL error 0x" + Integer.toHexString(error));
    }
}
