/*
 * Compiles a texture-sampling program and builds the quad's vertex and texture-coordinate buffers
 * in initVertexDataTex2D, which must run with a current GL context before any draw. drawSelfTex2D
 * binds the given texture to unit 0, draws the quad as a four-vertex triangle strip covering the
 * whole viewport, then unbinds the texture and program. release deletes only the program.
 */
package com.mivalia.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A quad filling the viewport, drawn with a 2D texture. The texture's first row goes to the top
 * edge, so a texture loaded from a Bitmap shows upright.
 */
public class Rectangle {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTexCoord = aTexCoord;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    private FloatBuffer mVertices;
    private FloatBuffer mTexCoords;
    private int mProgram;
    private int maPosition;
    private int maTexCoord;
    private int muTexture;

    public void initVertexDataTex2D() {
        // Triangle strip: bottom left, bottom right, top left, top right.
        mVertices = GlUtil.floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        // v is 1 on the bottom vertices and 0 on the top, so the texture's first row, v = 0, lands
        // on the top edge; the bottom left vertex (−1, −1) samples (0, 1).
        mTexCoords = GlUtil.floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        muTexture = GLES20.glGetUniformLocation(mProgram, "uTexture");
    }

    public void drawSelfTex2D(int textureId) {
        GLES20.glUseProgram(mProgram);
        // Unit 0 is used, matching the 0 given to the sampler uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(muTexture, 0);
        // Two floats per vertex with stride 0, meaning tightly packed pairs.
        GLES20.glVertexAttribPointer(maPosition, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(maPosition);
        GLES20.glVertexAttribPointer(maTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glEnableVertexAttribArray(maTexCoord);
        // Four strip vertices form two triangles that together cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPosition);
        GLES20.glDisableVertexAttribArray(maTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Zero means no program, so a second release does nothing; the buffers are Java-side and
        // need no GL release.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
