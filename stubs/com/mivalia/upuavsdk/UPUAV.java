/*
 * Stand-in for the aircraft's SDK (com.mivalia.upuavsdk.UPUAV, the native library that talks to
 * the drone over its Wi-Fi). No registry serves it and a device is not rebuilt: this plain class
 * keeps the state each command sets and answers through the handler given to setHandler with the
 * messages the aircraft sends, as PreviewActivity.UIHandle reads them (what 0 connected, 2 lost,
 * 64 flight state in arg1, 80 headless state in arg1). Takeoff and landing take time as on the
 * aircraft: each reports 64 with arg1 0 (in between) at once, then 2 (flying) or 1 (landed)
 * FLIGHT_CHANGE_MS later; the emergency stop stops the motors at once (1) and cancels a pending
 * report. It draws no video (the renderer is not rebuilt), local recording writes a placeholder
 * MP4 header at the given path, and super pixels passes the picture through unchanged.
 */
package com.mivalia.upuavsdk;

import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UPUAV {
    private static final String TAG = "UPUAV";
    private static UPUAV mInstance;
    /** How long the aircraft takes to climb to its hover height or to come down. */
    public static final long FLIGHT_CHANGE_MS = 3000;

    /**
     * The aircraft reports that it stands level (calibration is allowed only then).
     */
    public boolean mGsensorStandingStatus = true;

    /** Frame rate of the aircraft's video stream, answered by getRtspFrameRate. */
    public int mFrameRate = 25;

    public String mAddress;
    public boolean mConnected;
    public boolean mPreviewing;
    public boolean mFlying;
    public boolean mHeadless;
    public boolean mMotion;
    public boolean mTracking;
    public boolean mFollowing;
    /** Last stick values sent by nativeMove, 128 being neutral. */
    public int mRoll = 128, mPitch = 128, mThr = 128, mYaw = 128;
    public int mLed;
    public int mPhotoCount;
    public int mRectifyCount;
    public int mEmergencyStops;
    /** Last special flight asked for: "rotate360", "circle" (with mCircleRadius) or "away". */
    public String mMediaFlight;
    public int mCircleRadius;
    /** Last tracking target: a box (x1, y1, x2, y2) or a clicked point (x, y), as fractions of the view. */
    public float[] mTrackTarget;
    /** Path of the local recording while it runs, null otherwise. */
    public String mRecordFile;
    public int mRecordFps;

    /** The handler given to setHandler: what the aircraft reports goes there. */
    public Handler mHandler;
    private OutputStream mRecordStream;
    private final Runnable mTakenOff = new Runnable() {
        @Override
        public void run() {
            send(64, 2);
        }
    };
    private final Runnable mLanded = new Runnable() {
        @Override
        public void run() {
            mFlying = false;
            send(64, 1);
        }
    };

    public interface ConfigCallback {
        void callback(int value);
    }

    public static UPUAV getInstance() {
        if (mInstance == null) {
            mInstance = new UPUAV();
        }
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private void send(int what, int arg1) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0));
        }
    }

    public void nativeConnect(String address) {
        mAddress = address;
        mConnected = true;
        send(0, 0);
    }

    public void nativeDisconnect() {
        mConnected = false;
        mPreviewing = false;
        send(2, 0);
    }

    public void getRtspFrameRate(final ConfigCallback callback) {
        if (mHandler == null) {
            callback.callback(mFrameRate);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(mFrameRate);
            }
        });
    }

    public void nativeStartPreview() {
        mPreviewing = true;
    }

    public void nativeStopPreview() {
        mPreviewing = false;
    }

    // The renderer is not rebuilt: the stand-in draws no video frames.
    public void nativeDisplayInit() {
        Log.d(TAG, "nativeDisplayInit: no video renderer in the stand-in");
    }

    public void nativeDisplayDraw(int x, int y, int width, int height) {
    }

    public void nativeDisplayShutdown() {
        Log.d(TAG, "nativeDisplayShutdown");
    }

    public void nativeTakeoff() {
        if (!mConnected)
            return;
        mFlying = true;
        changeFlight(mTakenOff);
    }

    public void nativeLand() {
        if (!mConnected)
            return;
        changeFlight(mLanded);
    }

    /** Reports the aircraft between landed and flying, and where it ends up once it gets there. */
    private void changeFlight(Runnable done) {
        cancelFlightReport();
        send(64, 0);
        if (mHandler != null)
            mHandler.postDelayed(done, FLIGHT_CHANGE_MS);
    }

    private void cancelFlightReport() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTakenOff);
            mHandler.removeCallbacks(mLanded);
        }
    }

    /** Emergency stop: the motors stop and the aircraft reports itself landed. */
    public void nativeStop() {
        if (!mConnected)
            return;
        cancelFlightReport();
        mEmergencyStops++;
        mFlying = false;
        send(64, 1);
    }

    public void nativeMove(int roll, int pitch, int thr, int yaw) {
        mRoll = roll;
        mPitch = pitch;
        mThr = thr;
        mYaw = yaw;
    }

    public void nativeHeadlessOn() {
        if (!mConnected)
            return;
        mHeadless = true;
        send(80, 1);
    }

    public void nativeHeadlessOff() {
        if (!mConnected)
            return;
        mHeadless = false;
        send(80, 0);
    }

    public void nativeRectify() {
        mRectifyCount++;
    }

    public void nativeStartMotion() {
        mMotion = true;
    }

    public void nativeStopMotion() {
        mMotion = false;
    }

    public void nativeStartTrack(float x1, float y1, float x2, float y2) {
        mTracking = true;
        mTrackTarget = new float[]{x1, y1, x2, y2};
    }

    public void nativeStartTrackByClick(float x, float y) {
        mTracking = true;
        mTrackTarget = new float[]{x, y};
    }

    public void nativeStopTrack() {
        mTracking = false;
        mFollowing = false;
    }

    public void nativeStartFollow() {
        mFollowing = true;
    }

    public void nativeTakePhoto(int count) {
        mPhotoCount += count;
    }

    public void nativeStartLocalRecord(String path, int fps) {
        nativeStopLocalRecord();
        try {
            mRecordStream = new FileOutputStream(path);
            // An MP4 'ftyp' box: the stand-in has no video stream to write after it.
            mRecordStream.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
                    0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            mRecordFile = path;
            mRecordFps = fps;
        } catch (IOException e) {
            Log.e(TAG, "nativeStartLocalRecord: " + path, e);
            mRecordStream = null;
        }
    }

    public void nativeStopLocalRecord() {
        if (mRecordStream == null)
            return;
        try {
            mRecordStream.close();
        } catch (IOException e) {
            Log.e(TAG, "nativeStopLocalRecord", e);
        }
        mRecordStream = null;
        mRecordFile = null;
    }

    public void nativeMediaLEDControl(int led) {
        mLed = led;
    }

    public void nativeMediaRotate360() {
        mMediaFlight = "rotate360";
    }

    public void nativeMediaCircleAround(int radius) {
        mMediaFlight = "circle";
        mCircleRadius = radius;
    }

    public void nativeMediaAway() {
        mMediaFlight = "away";
    }

    /**
     * Writes out from in. The aircraft's upscaling is not rebuilt: the picture passes unchanged.
     */
    public void nativeSuperPixels(String in, String out) {
        byte[] buf = new byte[8192];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = is.read(buf)) > 0)
                os.write(buf, 0, n);
        } catch (IOException e) {
            Log.e(TAG, "nativeSuperPixels: " + in + " -> " + out, e);
        }
    }

    public void nativeDestroy() {
        nativeStopLocalRecord();
        mConnected = false;
        mPreviewing = false;
        mHandler = null;
    }

    public void nativeUninit() {
        mInstance = null;
    }
}
