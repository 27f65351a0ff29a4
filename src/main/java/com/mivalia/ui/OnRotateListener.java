/*
 * Callback that receives rotation changes about three axes as deltas.
 */
package com.mivalia.ui;

interface OnRotateListener {
    void onRotate(float xDelta, float yDelta, float zDelta);
}
