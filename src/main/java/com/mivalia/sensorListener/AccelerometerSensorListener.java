package com.mivalia.sensorListener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

import com.mivalia.Jellyfish.PreviewActivity;
import com.mivalia.utils.DensityUtil;

/**
 * Gravity control: turns the phone's tilt into an offset of the gravity stick. PreviewActivity
 * registers this listener for the accelerometer and the magnetic field; ctlSensor switches the
 * stick updates on and off.
 */
public class AccelerometerSensorListener implements SensorEventListener {

    /**
     * A tilt of this many degrees moves the stick to the edge of its reach.
     */
    private static final float MAX_TILT_DEGREES = 30f;

    /**
     * Tilts below this count as level, so a phone held still does not drift the stick.
     */
    private static final float LEVEL_DEGREES = 3f;

    private PreviewActivity mActivity;

    private boolean mEnable = false;

    public AccelerometerSensorListener(PreviewActivity activity) {
        mActivity = activity;
    }

    public void ctlSensor(boolean enable) {
        mEnable = enable;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The tilt follows from gravity alone: the magnetic field would only add the heading, which
        // the stick does not use.
        if (!mEnable || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        updateStick(event.values);
    }

    /**
     * The accelerometer gives gravity in the device's axes; these are turned into the screen's
     * axes (x right, y up) for the current rotation. Right edge down moves the stick right, top
     * edge down moves it up. gyroRemoteControlUI subtracts X and Y from the stick's rest centre.
     */
    private void updateStick(float[] gravity) {
        float ax = gravity[0], ay = gravity[1], az = gravity[2];
        float g = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (g == 0)
            return;
        float screenX, screenY;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screenX = -ay;
                screenY = ax;
                break;
            case Surface.ROTATION_180:
                screenX = -ax;
                screenY = -ay;
                break;
            case Surface.ROTATION_270:
                screenX = ay;
                screenY = -ax;
                break;
            default:
                screenX = ax;
                screenY = ay;
                break;
        }
        // Tilt angles about the screen's axes; a level phone reads gravity on z only.
        float tiltRight = (float) Math.toDegrees(Math.asin(-screenX / g));
        float tiltForward = (float) Math.toDegrees(Math.asin(-screenY / g));
        // The stick moves within its reach: 20 dp inside the 70 dp background, as in RockerView.
        int reach = DensityUtil.dip2px(mActivity, 50);
        int X = -offset(tiltRight, reach);
        int Y = offset(tiltForward, reach);
        mActivity.gyroRemoteControlUI(X, Y);
    }

    private static int offset(float tilt, int reach) {
        if (Math.abs(tilt) < LEVEL_DEGREES)
            return 0;
        float ratio = Math.min(Math.abs(tilt) / MAX_TILT_DEGREES, 1f);
        return (int) Math.signum(tilt) * Math.round(ratio * reach);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
