/*
 * Compiles a flat-colour shader program in the constructor, so a GL context must be current when
 * the object is made. Each draw maps two corners from view pixels, origin top left, to clip space
 * with y flipped, writes them into a reused array and direct buffer, and draws a four-point line
 * loop in the colour picked by the flag.
 */
package com.mivalia.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the outline of a rectangle given by two corners in view pixels (origin top left). The
 * flag picks its colour: -1 nothing, 0 a box being dragged, 1 a tracked target, 2 the alarm area.
 */
public class PointsOrLines {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform vec4 uColor;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = uColor;\n"
                    + "}\n";
    /**
     * Indexed by the flag; the check in drawSelfByTouch keeps it within 0 to 2.
     */
    private static final float[][] COLORS = {
            {1f, 1f, 0f, 1f},   // 0 dragging: yellow
            {0f, 1f, 0f, 1f},   // 1 tracked: green
            {1f, 0f, 0f, 1f},   // 2 alarm area: red
    };

    private final int mProgram;
    private final int maPosition;
    private final int muColor;
    private final float[] mCorners = new float[8];
    private final FloatBuffer mVertices = GlUtil.floatBuffer(mCorners);

    public PointsOrLines() {
        mProgram = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        muColor = GLES20.glGetUniformLocation(mProgram, "uColor");
    }

    public void drawSelfByTouch(float x1, float y1, float x2, float y2, int viewW, int viewH, int flag) {
        // Out-of-range flags such as -1 draw nothing, and a zero view size is rejected before it
        // can divide.
        if (flag < 0 || flag >= COLORS.length || viewW <= 0 || viewH <= 0)
            return;
        // Example: viewW 1080 and x1 270 give 0.25 × 2 − 1 = −0.5; viewH 1920 and y1 480 give top
        // = 1 − 0.5 = 0.5, since clip y points up.
        float left = x1 / viewW * 2f - 1f;
        float right = x2 / viewW * 2f - 1f;
        float top = 1f - y1 / viewH * 2f;
        float bottom = 1f - y2 / viewH * 2f;
        // Top left, top right, bottom right, bottom left, so the loop closes the outline; swapped
        // corners still trace the same box.
        mCorners[0] = left;
        mCorners[1] = top;
        mCorners[2] = right;
        mCorners[3] = top;
        mCorners[4] = right;
        mCorners[5] = bottom;
        mCorners[6] = left;
        mCorners[7] = bottom;
        // The put leaves the position at 8, so it is reset to 0 for GL.
        mVertices.put(mCorners).position(0);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniform4fv(muColor, 1, COLORS[flag], 0);
        // GL clamps the width to the device's supported line widths.
        GLES20.glLineWidth(4f);
        GLES20.glVertexAttribPointer(maPosition, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(maPosition);
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPosition);
        GLES20.glUseProgram(0);
    }
}
