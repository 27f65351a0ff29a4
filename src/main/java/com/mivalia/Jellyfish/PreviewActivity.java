/*
 * Runs the live flight screen for an aircraft reached over Wi-Fi: it shows the video stream, turns
 * two on-screen sticks into control values, and starts photos, recordings and automatic flight
 * modes through the UPUAV singleton. onCreate builds every listener first, then the views that use
 * them, and then hands UIHandle to UPUAV so the native side's status messages arrive on the main
 * thread. onStart shows the guide or asks for permissions, then checks the Wi-Fi name before
 * connecting, and onStop tears the session down in reverse. Touch listeners, dialog callbacks and
 * handleMessage all read and write the same plain status fields, such as connection state, flight
 * state, recording and mode flags, so a change in one place alters what the others allow.
 */
package com.mivalia.Jellyfish;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.mivalia.bean.AppUpdateBean;
import com.mivalia.sensorListener.AccelerometerSensorListener;
import com.mivalia.ui.CirclePercentView;
import com.mivalia.ui.MyCountTimer;
import com.mivalia.ui.NoticeDialog2;
import com.mivalia.ui.PreviewGLSurfaceView;
import com.mivalia.ui.RecordModeDialog;
import com.mivalia.ui.RockerView;
import com.mivalia.ui.SettingsDialog;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.BatteryUtil;
import com.mivalia.utils.BitmapUtil;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.DensityHelper;
import com.mivalia.utils.DensityUtil;
import com.mivalia.utils.FileUtil;
import com.mivalia.utils.GsonUtil;
import com.mivalia.utils.HttpUtil;
import com.mivalia.utils.LoginUtil;
import com.mivalia.utils.MemoryUtil;
import com.mivalia.utils.NetUtil;
import com.mivalia.utils.PermissionUtil;

import java.io.File;

/**
 * Keeps every piece of session state in plain fields that are touched only on the main thread by
 * view listeners, dialog callbacks and UIHandle. mConnectStatus equal to 0 means connected, and
 * checkConnectStatusAndToast and getConnectStatus gate every flight, capture and tracking action
 * on that value.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PreviewActivity";
    /**
     * The three H_ codes are posted by this class to its own handler. They match none of the other
     * case labels in handleMessage, so the blink loops and the RSSI poll each land in a case of
     * their own.
     */
    private static final int H_Phone_Low_Power = 225;
    private static final int H_Plane_Low_Power = 226;
    private static final int H_GET_RSSI = 227;
    /**
     * The request code passed with the permission request; onRequestPermissionsResult acts only on
     * results that carry this value.
     */
    private static final int REQUEST_CODE = 1;

    private RockerView mLeftRockerView;
    private RockerView mRightRockerView;
    private ImageView mIvConnectAnim;
    /**
     * Rebuilt on every requestPermissions call, so the list always matches the running API level.
     */
    private static String[] USER_PERMISSIONS;
    private LinearLayout mLayoutRemoteControl;
    private Chronometer mChRecordTime;
    private FrameLayout mLayoutPreview;
    private RecordModeDialog mRecordModeDialog;
    /**
     * 0 means connected. onStart and the disconnect message both set it to 2, and only the connect
     * message sets it back to 0.
     */
    private int mConnectStatus;
    /**
     * Holds the flight state reported by message 64 (0, 1 or 2). 1 lets the one-key button take
     * off, 2 turns on the in-flight battery warnings, and onStart resets it to 1.
     */
    private int mFlyStatus;
    /**
     * Either Record_Mode_Normal or one of the three timed recording modes; while a timed mode
     * runs, any stick movement ends the recording early.
     */
    private int mRecordMode;
    private int[] mGuildViewId;
    /**
     * Set only in appUpdateCheck when the server reports a higher version code; nothing shown here
     * clears it.
     */
    private boolean mNewVersionAvailable;
    /**
     * True between tracking messages 11 and 12; messages 13 and 19 draw their boxes only while it
     * is set.
     */
    private boolean mTrackerStatus;
    /**
     * Together with mPlaneLowPower, keeps the matching battery icon blinking and holds back the
     * plane error text in message 96.
     */
    private boolean mPhoneLowPower;
    private boolean mPlaneLowPower;
    private View.OnLongClickListener landingLongClickListener;
    private View.OnTouchListener mRecordViewTouchListener;
    private View.OnTouchListener mTakePictureViewTouchListener;
    private View.OnTouchListener mSettingViewTouchListener;
    private SettingsDialog.onClickListener mSettingListener;
    private RecordModeDialog.onClickListener mRecordModeDialogListener;
    private FrameLayout mLeftFrameLayout, mRightFrameLayout;
    /**
     * Stick assignment read from preferences. With VALUE_AM_Hand the left stick drives yaw and
     * throttle and the right drives roll and pitch; VALUE_JP_Hand swaps the two.
     */
    private String mRCHandMode = Constant.VALUE_AM_Hand;
    /**
     * Names the layout currently shown. The empty string matches no mode, so the next initView
     * call always rebinds; onStop resets it to empty for that reason.
     */
    private String mFlyMode = "";
    /**
     * The mode last asked for in the settings dialog. Gravity and headless both send the same
     * headless-on command, so message 80 reads this field to decide which layout to show.
     */
    private String mWillSettingFlyMode = Constant.VALUE_FlyMode_HeadLess;
    /**
     * Screen size in pixels, read once in onCreate; the rocker touch handlers use half the width
     * to keep a re-centred stick in one half of the screen.
     */
    private int mDisplayWidth, mDisplayHeight;
    private boolean mMotionEnable = false;
    /**
     * 0 when idle, 20 or 21 after the matching motion-follow message. Only state 20 started a
     * recording by itself, so leaving motion follow stops the recording only in that state.
     */
    private int mMotionStatus = 0;
    private boolean mTrackerEnable = false;
    private boolean mTrackerActivate = false;
    private boolean mPlamActivate = false;
    private boolean mFollowStatus = false;
    private boolean mPalmStatus = false;
    private boolean mHeadlessEnable = false;
    private boolean mGyroCtlEnable = false;
    private boolean mRecordEnable = false;
    private boolean mDetectorEnable = false;
    /**
     * Snapshot taken on ACTION_DOWN so that a long leftward drag opens the settings dialog once
     * per gesture, not once per move event.
     */
    private boolean isSettingDialogVisible;
    /**
     * Radius level 3, 4 or 5 from the settings dialog; it is passed straight to
     * nativeMediaCircleAround.
     */
    private int mRotateRadius = 5;
    /**
     * Stick scaling in percent (100, 60 or 30). The change listeners multiply the stick's offset
     * from centre by mFlySpeed * 0.01.
     */
    private int mFlySpeed = 100;
    /**
     * Recording frame rate. It stays at 20 until the getRtspFrameRate callback after a connection
     * replaces it.
     */
    private int mFrameRate = 20;

    /**
     * Bitmaps decoded once in initRemoteControlUI. The mBitmapLeft* and mBitmapRight* fields are
     * only aliases that point at these, and the mode-switch methods swap them around.
     */
    private Bitmap mBitmapYawThr;
    private Bitmap mBitmapYawThrHigh;
    private Bitmap mBitmapRollPicth;
    private Bitmap mBitmapRollPicthHigh;
    private Bitmap mBitmapNormalBth;
    private Bitmap mBitmapNormalBthHigh;
    private Bitmap mBitmapLeftBg, mBitmapRightBg;
    private Bitmap mBitmapLeftBgHigh, mBitmapRightBgHigh;
    private Bitmap mBitmapLeftBtnHigh, mBitmapRightBtn;
    private Bitmap mBitmapRightBtnHigh, mBitmapLeftBtn;
    private Bitmap mBitmapArraw;
    private Bitmap mBitmapGravity;
    private Bitmap mBitmapGravityHigh;
    private Bitmap mBitmapGravityBtnHigh;
    private Bitmap mBitmapGravityBtn;
    private Sensor mSensorAccelerometer;
    private Sensor mSensorMagnetic;
    /**
     * Home centres of the two rockers, computed in the pre-draw listeners. They stay 0 until the
     * first layout pass, and addRemoteControlUI tests for that.
     */
    private int mLeftCenterX, mLeftCenterY;
    private int mRightCenterX, mRightCenterY;
    private int mRockerRadius;

    /**
     * These view fields are rebound by initViewNormal, initViewHeadless and initViewGravity to the
     * copies inside the visible layout, so every later icon or enable change lands on the views
     * the user sees.
     */
    private ImageView mIVPhoneBattery;
    private TextView mTVPhoneBattery;
    private TextView mTVPlaneBattery;
    private TextView mTVInfo;
    private ImageView mIvPlaneBattery;
    private TextClock mTCTime;
    private ImageView mIVTracker;
    private ImageView mIVOnekey;
    private ImageView mIVRecord;
    private CirclePercentView mCircleRecord;
    private ImageView mIVPicture;
    private ImageView mIVSettings;
    private TextView mTVCountDown;
    private RelativeLayout mLayoutNormal;
    private RelativeLayout mLayoutHeadless;
    private RelativeLayout mLayoutGravity;
    private ImageView mIVGallery;
    private ImageView mIvMotion;
    private ImageView mIVWifiRssi;
    private ImageView mIvGuild;

    private UPUAV mUPUAV;
    private UIHandle mUIHandler;
    private BatteryUtil mBatteryUtil;
    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    private SensorManager mSensorManager;
    private MyApplication mApp;
    private SettingsDialog mSettingsDialog;
    private PreviewGLSurfaceView mGLSurfaceView;
    private GestureDetector mGestureDetector;
    private AccelerometerSensorListener mAccelerometerSensorListener;
    private SharedPreferences sp;
    /**
     * Last stick values sent to nativeMove. 128 is neutral, and each change listener updates only
     * its own pair before sending all four.
     */
    private int mPitch, mRoll, mThr, mYaw;
    /**
     * Path of the current or last recording. It is used for the delayed media scan after
     * stopRecord and by the disconnect handler.
     */
    private String mRecordFilePath;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //当界面重新获取焦点时，重新进行隐藏
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * The LAYOUT_ flags lay the content out as if the bars were already hidden, so the preview and
     * sticks do not move when bars appear. IMMERSIVE_STICKY makes swiped-in bars transient.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN                 //全屏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);            //沉浸模式
    }

    /**
     * Reached from a double tap. It clears the hide flags but keeps the layout flags, so bars show
     * without resizing the content, then schedules hideSystemUI on mUIHandler after 2000 ms.
     */
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        // A visibility value of 0 means nothing is hidden, so no second hide timer is scheduled.
        if (decorView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE)
            return;
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //导航栏显示2秒后自动隐藏
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies DensityHelper's density settings to the application context after each
        // configuration change, as onCreate and onStart also do, so later dp-to-pixel conversions
        // keep the same scale.
        DensityHelper.resetDensity(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DensityHelper.resetDensity(getApplicationContext());
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏虚拟按键，并且全屏
        final int finalUiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
        // A visibility of 0 means the system bars came back, so the saved hide flags are applied
        // again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //系统栏重新显示时再次隐藏
                if (visibility == 0)
                    getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
            }
        });

        setContentView(R.layout.activity_preview);

        // Everything below up to setContentView's views only creates objects; nothing here touches
        // a view, which is why this can run before the views are bound.
        mApp = (MyApplication) getApplication();
        mDisplayWidth = DensityUtil.getScreenWidth(getApplicationContext());
        mDisplayHeight = DensityUtil.getScreenHeight(getApplicationContext());
        mBatteryUtil = new BatteryUtil();
        mBatteryUtil.setBatteryListener(mBatteryListener);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometerSensorListener = new AccelerometerSensorListener(this);
        // Maps view ids reported by SettingsDialog to actions. Rotate and speed ids only set a
        // number that later calls read, while mode and calibration ids talk to the aircraft and do
        // nothing unless it is connected.
        mSettingListener = new SettingsDialog.onClickListener() {
            @Override
            public void onClick(int viewId) {
                switch (viewId) {
                    case R.id.tv_rotate_short:
                        mRotateRadius = 3;
                        break;
                    case R.id.tv_rotate_middle:
                        mRotateRadius = 4;
                        break;
                    case R.id.tv_rotate_long:
                        mRotateRadius = 5;
                        break;
                    case R.id.tv_fly_speed_100:
                        mFlySpeed = 100;
                        break;
                    case R.id.tv_fly_speed_60:
                        mFlySpeed = 60;
                        break;
                    case R.id.tv_fly_speed_30:
                        mFlySpeed = 30;
                        break;
                    // Leaving motion follow comes first: stop the native motion, reset its icon,
                    // stop a recording that motion started (state 20), and clear the overlay. The
                    // gravity layout itself appears only when message 80 reports headless on and
                    // sees VALUE_FlyMode_Gravity in mWillSettingFlyMode.
                    case R.id.tv_gravity_mode:
                        if (getConnectStatus()) {
                            mUPUAV.nativeStopMotion();
                            mIvMotion.setImageResource(R.drawable.motion_unactivate);
                            if (mRecordEnable && (mMotionStatus == 20))
                                stopRecord();
                            mMotionStatus = 0;
                            mGLSurfaceView.setTrackDisplay(false);
                            mMotionEnable = false;
                            mWillSettingFlyMode = Constant.VALUE_FlyMode_Gravity;
                            mUPUAV.nativeHeadlessOn();
                        }
                        break;
                    case R.id.tv_headless_mode:
                        if (getConnectStatus()) {
                            mWillSettingFlyMode = Constant.VALUE_FlyMode_HeadLess;
                            // Pauses the sensor listener right away; the full sensor
                            // unregistration and stick restore happen in changeToNormalControlUI
                            // when message 80 confirms the switch.
                            mAccelerometerSensorListener.ctlSensor(false);
                            mUPUAV.nativeHeadlessOn();
                        }
                        break;
                    case R.id.tv_normal_mode:
                        if (getConnectStatus()) {
                            mWillSettingFlyMode = Constant.VALUE_FlyMode_Normal;
                            mAccelerometerSensorListener.ctlSensor(false);
                            mUPUAV.nativeHeadlessOff();
                        }
                        break;
                    // Calibration needs a connection, flight state 1, and mGsensorStandingStatus
                    // set on the UPUAV instance; otherwise the user gets a toast saying it cannot
                    // calibrate, or nothing happens when not connected or not in state 1.
                    case R.id.iv_calib:
                        if (getConnectStatus()
                                && mFlyStatus == 1) {
                            if (mUPUAV.mGsensorStandingStatus) {
                                mUPUAV.nativeRectify();
                                CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_calibration);
                            } else {
                                CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_cannot_calibration);
                            }
                        }
                        break;
                    case R.id.iv_pre_setting_menu:
                        mSettingsDialog.dismiss();
                        break;
                    case R.id.iv_help:
                        // The help dialog opens only when the app language is "zh"; with any other
                        // language this id does nothing.
                        if (mApp.getLanguage().equals("zh")){
                            mSettingsDialog.dismiss();
                            NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Help)
                                    .show(getFragmentManager(), "NoticeDialog2");
                        }
                        break;
                    case R.id.iv_update:
                        appUpdateCheck();
                        mSettingsDialog.dismiss();
                        break;
                }
            }
        };

        // Each mode starts a local recording, pauses the main thread 100 ms, sends the matching
        // native maneuver and schedules stopRecordRunnable. The timings are 18000 ms for the 360
        // rotation (ring animation 17200 ms), 14000 ms for circling (ring 14200 ms) and 5500 ms
        // for moving away.
        mRecordModeDialogListener = new RecordModeDialog.onClickListener() {
            @Override
            public void onClick(int mode) {
                if (mode == Constant.Record_Mode_Rotation360) {
                    mRecordMode = Constant.Record_Mode_Rotation360;
                    // The record button is hidden while the circular progress view takes its
                    // place; stopRecord makes it visible again.
                    mIVRecord.setVisibility(View.INVISIBLE);
                    mCircleRecord.setBackground(getDrawable(R.drawable.rotation_360_0));
                    mCircleRecord.start(17200);
                    startRecord();
                    CommonUtil.sleep(100);
                    mUIHandler.postDelayed(stopRecordRunnable, 18000);
                    mUPUAV.nativeMediaRotate360();
                } else if (mode == Constant.Record_Mode_Rotate_Point) {
                    mRecordMode = Constant.Record_Mode_Rotate_Point;
                    mIVRecord.setVisibility(View.INVISIBLE);
                    mCircleRecord.setBackground(getDrawable(R.drawable.rotate_point_0));
                    mCircleRecord.start(14200);
                    startRecord();
                    CommonUtil.sleep(100);
                    mUPUAV.nativeMediaCircleAround(mRotateRadius);
                    mUIHandler.postDelayed(stopRecordRunnable, 14000);
                } else if (mode == Constant.Record_Mode_Gaze_After) {
                    mRecordMode = Constant.Record_Mode_Gaze_After;
                    // This mode has no progress ring, so the button is only disabled; stopRecord
                    // enables it again.
                    mIVRecord.setEnabled(false);
                    startRecord();
                    CommonUtil.sleep(100);
                    mUPUAV.nativeMediaAway();
                    mUIHandler.postDelayed(stopRecordRunnable, 5500);
                }
            }
        };

        // Opens settings when a drag that started on the settings icon goes more than 250 px to
        // its left. It returns true only on that move; every other event returns false so the
        // normal click listener still fires.
        mSettingViewTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isSettingDialogVisible = mSettingsDialog.isVisible();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < -250 && !isSettingDialogVisible) {
                        isSettingDialogVisible = true;
                        mSettingsDialog.show(getFragmentManager(), "SettingsDialog");
                        return true;
                    }
                }
                return false;
            }
        };

        // Long press on the one-key button sends nativeStop. The takeoff branch of onClick and
        // flight state 1 turn long-clicking off, and the landing branch turns it back on.
        landingLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mUPUAV.nativeStop();
                return true;
            }
        };
        // Turns a press held for 500 ms into opening RecordModeDialog. hasDown is cleared on
        // ACTION_UP, so a runnable whose press was already released does nothing.
        mRecordViewTouchListener = new View.OnTouchListener() {
            boolean hasDown;
            boolean longTouchActive;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hasDown = true;
                    longTouchActive = false;
                    mUIHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (hasDown) {
                                longTouchActive = true;
                                if (!mRecordModeDialog.isVisible())
                                    mRecordModeDialog.show(getFragmentManager(), "RecordModeDialog");
                            }
                        }
                    }, SystemClock.uptimeMillis() + 500);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    hasDown = false;
                    // Returning true after a long press consumes the release, so the view's own
                    // click handling does not also start or stop a plain recording.
                    return longTouchActive;
                }
                return false;
            }
        };
        // Same long-press pattern as the record button: holding for 500 ms starts continuous local
        // capture on the preview view, and every release stops it.
        mTakePictureViewTouchListener = new View.OnTouchListener() {
            boolean hasDown;
            boolean longTouchActive;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hasDown = true;
                    longTouchActive = false;
                    mUIHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            if (hasDown) {
                                longTouchActive = true;
                                mGLSurfaceView.localContinueTakePicture(true);
                            }
                        }
                    }, SystemClock.uptimeMillis() + 500);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    hasDown = false;
                    mGLSurfaceView.localContinueTakePicture(false);
                    // A short tap returns false here, which lets onClick take the single picture.
                    return longTouchActive;
                }
                return false;
            }
        };

        // The handler must exist before UPUAV gets it and before showSystemUI or any listener
        // posts to it. It is created with no looper argument, so it uses the main thread's looper.
        mUIHandler = new UIHandle();
        mUPUAV = UPUAV.getInstance();
        mUPUAV.setHandler(mUIHandler);
        mGLSurfaceView = findViewById(R.id.glSurfaceView);
        // The surface view is given the same UPUAV instance that receives the handler, so preview
        // frames and status come from one native session.
        mGLSurfaceView.setUPUAV(mUPUAV);

        // initView attaches mSettingViewTouchListener, mRecordModeDialogListener and
        // mSettingListener, so it has to run after those are built above.
        initView();
        sp = getSharedPreferences(Constant.SP_NAME_JELLYFISH, Context.MODE_PRIVATE);
        // Read before initRemoteControlUI, which decides from this value which stick gets the
        // yaw/throttle bitmaps.
        mRCHandMode = sp.getString(Constant.KEY_RC_Mode, Constant.VALUE_AM_Hand);
        initRemoteControlUI(mRCHandMode);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // takePicture plays this sound with the fixed sample id 1.
        mSoundPool = new SoundPool.Builder().build();
        mSoundPool.load(this, R.raw.capture, 1);

        Log.d(TAG, "[PreviewActivity] : onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

        DensityHelper.resetDensity(getApplicationContext());
        mGLSurfaceView.onResume();

        // On the first start both centres are still 0, so nothing is added here; the pre-draw
        // listeners add the sticks themselves once the frames have a size.
        addRemoteControlUI();
        // onStop left mFlyMode empty, so this always rebinds the normal layout's views and
        // listeners.
        initViewNormal();
        mBatteryUtil.registerReceiver(this);
        mFlyStatus = 1;
        mConnectStatus = 2;
        mCountDownEnable = false;

        // Guide images are only shown while the preference flag is still true; the flag is cleared
        // at once, so the guide appears once per install even if the user leaves before finishing
        // it.
        if (sp.getBoolean(Constant.KEY_First_Launcher, true)) {
            CommonUtil.showToastLong(PreviewActivity.this, R.string.toast_next_page);
            sp.edit().putBoolean(Constant.KEY_First_Launcher, false).apply();
            // Index 0 is a placeholder so the counter i lines up with image numbers 1 to 7.
            mGuildViewId = new int[]{0, R.drawable.show1, R.drawable.show2, R.drawable.show3,
                    R.drawable.show4, R.drawable.show5, R.drawable.show6, R.drawable.show7};
            mIvGuild.setVisibility(View.VISIBLE);
            mIvGuild.setImageResource(mGuildViewId[1]);
            mIvGuild.setOnClickListener(new View.OnClickListener() {
                int i = 1;

                @Override
                public void onClick(View v) {
                    // Each tap moves on one image. At i = 2..7 the next image shows; the seventh
                    // tap makes i = 8, which hides the guide and moves on to the permission
                    // request.
                    i++;
                    if (i <= 7) {
                        mIvGuild.setImageResource(mGuildViewId[i]);
                    } else {
                        mIvGuild.setVisibility(View.GONE);
                        requestPermissions();
                    }
                }
            });
        } else {
            requestPermissions();
        }
        Log.d(TAG, "[PreviewActivity] : onStart");
    }

    /**
     * Storage and phone-state permissions are always requested; from API 28 on, fine location is
     * added. When everything is already granted it goes straight to the Wi-Fi check.
     */
    private void requestPermissions() {
        USER_PERMISSIONS = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            USER_PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        if (!PermissionUtil.hasPermissionsGranted(PreviewActivity.this,
                USER_PERMISSIONS)) {
            // The answer comes back in onRequestPermissionsResult, which continues with
            // doAfterGetSSID.
            PermissionUtil.requestStoragePermission(PreviewActivity.this,
                    USER_PERMISSIONS, REQUEST_CODE, getString(R.string.permission_info));
            return;
        }
        doAfterGetSSID();
    }

    /**
     * Connects only when the current SSID contains one of three fixed name fragments; a null SSID
     * counts as no match. Otherwise it shows the disconnected icons, the Wi-Fi notice and runs the
     * update check, which happens only on this path.
     */
    private void doAfterGetSSID() {
        String ssid = NetUtil.getSSID(getApplicationContext());
        if (ssid != null && (ssid.contains("HK Drone")
                || ssid.contains("Jellyfish") || ssid.contains("UAV"))) {
            // The outcome arrives later as message 0 (connected) or 2 (lost) in UIHandle.
            mUPUAV.nativeConnect("192.168.2.1");
        } else {
            changeCircleViewStatus(false);
            mIvPlaneBattery.setImageResource(R.drawable.fly_unconnect);
            mTVPlaneBattery.setVisibility(View.INVISIBLE);
            mIVWifiRssi.setImageResource(R.drawable.wifi_unconnect);
            // NoticeDialog2 is a shared instance, so the visibility check stops the same dialog
            // from being shown twice.
            if (!NoticeDialog2.getInstance().isVisible())
                NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Wifi_Connect)
                        .show(getFragmentManager(), "NoticeDialog2");
            appUpdateCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        Log.d(TAG, "[PreviewActivity] : onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        // The settings dialog is closed whenever the screen pauses, so it never stays open over
        // another activity.
        if (mSettingsDialog.isVisible())
            mSettingsDialog.dismiss();
        Log.d(TAG, "[PreviewActivity] : onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        mGLSurfaceView.onPause();
        mUPUAV.nativeStopPreview();
        if (mRecordEnable)
            stopRecord();
        if (mHeadlessEnable) {
            mUPUAV.nativeHeadlessOff();
            CommonUtil.sleep(33);
        }

        if (mGyroCtlEnable && (mAccelerometerSensorListener != null))
            changeToNormalControlUI();
        mFlyMode = "";
        removeRemoteControlUI();
        if (mMotionEnable) {
            mUPUAV.nativeStopMotion();
            mMotionEnable = false;
        }
        mBatteryUtil.unregisterReceiver(this);
        mUPUAV.nativeDisconnect();

        Log.d(TAG, "[PreviewActivity] : onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseRemoteControlUI();
        mUPUAV.nativeDestroy();
        mUPUAV.nativeUninit();
        mUPUAV = null;
        mUIHandler.removeCallbacksAndMessages(null);
        mSoundPool.release();
        Log.d(TAG, "[PreviewActivity] : onDestroy");
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                Log.d(TAG, "permission = " + permissions[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.showToastLong(PreviewActivity.this, R.string.toast_exit_by_permission);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
            }
            doAfterGetSSID();
        }
    }

    /**
     * true enables the tracking, motion, one-key, photo and record buttons with their active
     * icons, the one-key icon chosen by mFlyStatus (1 takeoff, 0 or 2 landing); false greys out
     * and disables all five. In the gravity layout mIvMotion and mIVTracker still point at the
     * views of the layout shown before.
     */
    private void changeCircleViewStatus(boolean connectStatus) {
        if (connectStatus) {
            mIVTracker.setImageResource(R.drawable.track_white);
            mIvMotion.setImageResource(R.drawable.motion_unactivate);
            if (mFlyStatus == 1) {
                mIVOnekey.setImageResource(R.drawable.takeoff);
                mIVOnekey.setEnabled(true);
            } else if (mFlyStatus == 2) {
                mIVOnekey.setImageResource(R.drawable.landing);
                mIVOnekey.setEnabled(true);
            } else if (mFlyStatus == 0) {
                mIVOnekey.setImageResource(R.drawable.landing);
                mIVOnekey.setEnabled(true);
            }
            mIVPicture.setImageResource(R.drawable.take_picture);
            mIVRecord.setImageResource(R.drawable.record_star);
            mIVTracker.setEnabled(true);
            mIvMotion.setEnabled(true);
            mIVOnekey.setEnabled(true);
            mIVPicture.setEnabled(true);
            mIVRecord.setEnabled(true);
        } else {
            mIVTracker.setImageResource(R.drawable.track_gray);
            mIvMotion.setImageResource(R.drawable.motion_gray);
            mIVOnekey.setImageResource(R.drawable.takeoff_gray);
            mIVPicture.setImageResource(R.drawable.take_picture_gray);
            mIVRecord.setImageResource(R.drawable.record_gray);
            mIVTracker.setEnabled(false);
            mIvMotion.setEnabled(false);
            mIVOnekey.setEnabled(false);
            mIVPicture.setEnabled(false);
            mIVRecord.setEnabled(false);
        }
    }

    /**
     * Binds the views and dialogs shared by all three layouts; the dialogs are created once here
     * and reused for the activity's lifetime.
     */
    private void initView() {
        mLayoutNormal = findViewById(R.id.layout_normal);
        mLayoutHeadless = findViewById(R.id.layout_headless);
        mLayoutGravity = findViewById(R.id.layout_gravity);
        mIvConnectAnim = findViewById(R.id.iv_connecting);
        mIVSettings = findViewById(R.id.iv_settings);
        mIVSettings.setOnTouchListener(mSettingViewTouchListener);
        mTVCountDown = findViewById(R.id.tv_countDown);
        mIVSettings.setOnClickListener(this);
        mLayoutRemoteControl = findViewById(R.id.layout_rc);
        mLayoutRemoteControl.setOnClickListener(this);
        mChRecordTime = findViewById(R.id.ch_record_time);
        mRecordModeDialog = new RecordModeDialog();
        mRecordModeDialog.setDialogClickListener(mRecordModeDialogListener);
        mSettingsDialog = new SettingsDialog();
        mSettingsDialog.setDialogClickListener(mSettingListener);
        mIvGuild = findViewById(R.id.iv_guild);
        mTVInfo = findViewById(R.id.tv_info);
    }

    /**
     * Returns early when the normal layout is already shown. Otherwise it shows that layout and
     * rebinds the shared view fields and their listeners to its copies; only this layout wires a
     * click on the Wi-Fi icon.
     */
    public void initViewNormal() {
        if (mFlyMode != null && mFlyMode.equals(Constant.VALUE_FlyMode_Normal))
            return;
        mFlyMode = Constant.VALUE_FlyMode_Normal;
        mLayoutNormal.setVisibility(View.VISIBLE);
        mLayoutHeadless.setVisibility(View.GONE);
        mLayoutGravity.setVisibility(View.GONE);
        mIvMotion = findViewById(R.id.iv_motion);
        mIVOnekey = findViewById(R.id.iv_takeoff_landing);
        mIVGallery = findViewById(R.id.iv_gallery);
        mIVPicture = findViewById(R.id.iv_pic);
        mIVRecord = findViewById(R.id.iv_record);
        mCircleRecord = findViewById(R.id.iv_record_special);
        mIVPhoneBattery = findViewById(R.id.iv_phone_volta);
        mTVPhoneBattery = findViewById(R.id.tv_phone_volta);
        mTVPlaneBattery = findViewById(R.id.tv_plane_volta);
        mIvPlaneBattery = findViewById(R.id.iv_plane_volta);
        mTCTime = findViewById(R.id.tv_time);
        mIVTracker = findViewById(R.id.iv_track);
        mIVWifiRssi = findViewById(R.id.iv_wifi);
        mIVWifiRssi.setOnClickListener(this);
        mIVGallery.setOnClickListener(this);
        mIvMotion.setOnClickListener(this);
        mIVOnekey.setOnClickListener(this);
        mIVPicture.setOnClickListener(this);
        mIVRecord.setOnClickListener(this);
        mIVTracker.setOnClickListener(this);
        mIVOnekey.setOnLongClickListener(landingLongClickListener);
        mIVRecord.setOnTouchListener(mRecordViewTouchListener);
        mIVPicture.setOnTouchListener(mTakePictureViewTouchListener);
    }

    /**
     * Headless counterpart of initViewNormal with the same early return; the Wi-Fi icon here gets
     * no click listener.
     */
    public void initViewHeadless() {
        if (mFlyMode != null && mFlyMode.equals(Constant.VALUE_FlyMode_HeadLess))
            return;
        mFlyMode = Constant.VALUE_FlyMode_HeadLess;
        mLayoutNormal.setVisibility(View.GONE);
        mLayoutHeadless.setVisibility(View.VISIBLE);
        mLayoutGravity.setVisibility(View.GONE);
        mIvMotion = findViewById(R.id.iv_motion_headless);
        mIVOnekey = findViewById(R.id.iv_takeoff_landing_headless);
        mIVGallery = findViewById(R.id.iv_gallery_headless);
        mIVPicture = findViewById(R.id.iv_pic_headless);
        mIVRecord = findViewById(R.id.iv_record_headless);
        mCircleRecord = findViewById(R.id.iv_record_headless_special);
        mIVPhoneBattery = findViewById(R.id.iv_phone_volta_headless);
        mTVPhoneBattery = findViewById(R.id.tv_phone_volta_headless);
        mTVPlaneBattery = findViewById(R.id.tv_plane_volta_headless);
        mIvPlaneBattery = findViewById(R.id.iv_plane_volta_headless);
        mTCTime = findViewById(R.id.tv_time_headless);
        mIVTracker = findViewById(R.id.iv_track_headless);
        mIVWifiRssi = findViewById(R.id.iv_wifi_headless);
        mIVGallery.setOnClickListener(this);
        mIvMotion.setOnClickListener(this);
        mIVOnekey.setOnClickListener(this);
        mIVPicture.setOnClickListener(this);
        mIVRecord.setOnClickListener(this);
        mIVTracker.setOnClickListener(this);
        mIVOnekey.setOnLongClickListener(landingLongClickListener);
        mIVRecord.setOnTouchListener(mRecordViewTouchListener);
        mIVPicture.setOnTouchListener(mTakePictureViewTouchListener);
    }

    /**
     * Gravity counterpart; this layout has no motion or tracking buttons, so mIvMotion and
     * mIVTracker keep pointing at the previous layout's views.
     */
    public void initViewGravity() {
        if (mFlyMode != null && mFlyMode.equals(Constant.VALUE_FlyMode_Gravity))
            return;
        mFlyMode = Constant.VALUE_FlyMode_Gravity;
        mLayoutNormal.setVisibility(View.GONE);
        mLayoutHeadless.setVisibility(View.GONE);
        mLayoutGravity.setVisibility(View.VISIBLE);
        mIVOnekey = findViewById(R.id.iv_takeoff_landing_gravity);
        mIVGallery = findViewById(R.id.iv_gallery_gravity);
        mIVPicture = findViewById(R.id.iv_pic_gravity);
        mIVRecord = findViewById(R.id.iv_record_gravity);
        mCircleRecord = findViewById(R.id.iv_record_gravity_special);
        mIVPhoneBattery = findViewById(R.id.iv_phone_volta_gravity);
        mTVPhoneBattery = findViewById(R.id.tv_phone_volta_gravity);
        mTVPlaneBattery = findViewById(R.id.tv_plane_volta_gravity);
        mIvPlaneBattery = findViewById(R.id.iv_plane_volta_gravity);
        mTCTime = findViewById(R.id.tv_time_gravity);
        mIVWifiRssi = findViewById(R.id.iv_wifi_gravity);
        mIVGallery.setOnClickListener(this);
        mIVOnekey.setOnClickListener(this);
        mIVPicture.setOnClickListener(this);
        mIVRecord.setOnClickListener(this);
        mIVOnekey.setOnLongClickListener(landingLongClickListener);
        mIVRecord.setOnTouchListener(mRecordViewTouchListener);
        mIVPicture.setOnTouchListener(mTakePictureViewTouchListener);
    }

    /**
     * Creates the two rockers, decodes every stick bitmap, assigns backgrounds from RCMode, and
     * delays placing the sticks until each frame has been measured. It then installs the touch
     * handlers that move a stick under the finger and the change listeners that turn stick
     * positions into nativeMove values.
     */
    private void initRemoteControlUI(String RCMode) {
        //初始化遥控控件、各个控件隐藏、显示等
        mLayoutRemoteControl = findViewById(R.id.layout_rc);
        mLeftFrameLayout = findViewById(R.id.layout_left_control);
        mRightFrameLayout = findViewById(R.id.layout_right_control);
        mLeftRockerView = new RockerView(this);
        mRightRockerView = new RockerView(this);
        mLeftFrameLayout.setOnClickListener(this);
        mRightFrameLayout.setOnClickListener(this);
        mLeftRockerView.setOnClickListener(this);
        mRightRockerView.setOnClickListener(this);

        mBitmapYawThr = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_left));
        mBitmapYawThrHigh = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_left_h));
        mBitmapRollPicth = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_right));
        mBitmapRollPicthHigh = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_right_h));
        mBitmapNormalBth = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_btn));
        mBitmapNormalBthHigh = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_btn_h));
        mBitmapLeftBtn = mBitmapNormalBth;
        mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
        mBitmapRightBtn = mBitmapNormalBth;
        mBitmapRightBtnHigh = mBitmapNormalBthHigh;
        mBitmapGravity = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_gravity));
        mBitmapGravityHigh = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_bg_gravity_h));
        mBitmapGravityBtn = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_btn_gravity));
        mBitmapGravityBtnHigh = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_btn_gravity_h));

        mBitmapArraw = BitmapUtil.drawableToBitmap(getDrawable(R.drawable.rocker_arrow));
        // The arrow image is scaled to 140 dp square, which is twice the 70 dp rocker radius set
        // below.
        if (mBitmapArraw.getWidth() != DensityUtil.dip2px(this, 140))
            mBitmapArraw = BitmapUtil.scaleBitmap(mBitmapArraw, DensityUtil.dip2px(this, 140),
                    DensityUtil.dip2px(this, 140));

        if (RCMode.equals(Constant.VALUE_AM_Hand)) {
            mBitmapLeftBg = mBitmapYawThr;
            mBitmapLeftBgHigh = mBitmapYawThrHigh;
            mBitmapRightBg = mBitmapRollPicth;
            mBitmapRightBgHigh = mBitmapRollPicthHigh;
        } else {
            mBitmapLeftBg = mBitmapRollPicth;
            mBitmapLeftBgHigh = mBitmapRollPicthHigh;
            mBitmapRightBg = mBitmapYawThr;
            mBitmapRightBgHigh = mBitmapYawThrHigh;
        }
        // For example, on a screen with density 3 the radius is 210 px.
        mRockerRadius = DensityUtil.dip2px(this, 70);
        mLeftRockerView.setRockerBockground(mBitmapLeftBg);
        mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
        mRightRockerView.setRockerBockground(mBitmapRightBg);
        mRightRockerView.setRockerBtn(mBitmapRightBtn);
        mLeftRockerView.setRockerArrow(mBitmapArraw);
        mRightRockerView.setRockerArrow(mBitmapArraw);

        // Runs once: the listener removes itself before using the frame height. Left home centre =
        // 50 dp + radius across, frame height - 55 px - radius down; with density 2 and a 600 px
        // frame that is (240, 405). Returning true lets the frame draw.
        mLeftFrameLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mLeftFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        mLeftCenterX = DensityUtil.dip2px(getApplicationContext(), 50) + mRockerRadius;
                        mLeftCenterY = mLeftFrameLayout.getHeight() - 55 - mRockerRadius;
                        mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
                        mLeftFrameLayout.addView(mLeftRockerView);
                        return true;
                    }
                });
        mRightFrameLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mRightFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Mirrors the left case from the right edge: frame width - 50 dp - radius
                        // across, same height rule.
                        mRightCenterX = mRightFrameLayout.getWidth() - DensityUtil.dip2px(getApplicationContext(), 50) - mRockerRadius;
                        mRightCenterY = mRightFrameLayout.getHeight() - 55 - mRockerRadius;
                        mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
                        mRightFrameLayout.addView(mRightRockerView);
                        return true;
                    }
                });
        //设置左右控件点击监听
        mLeftRockerView.setOnTouchListener(new View.OnTouchListener() {
            // With gravity control on and the JP layout, the left stick is the tilt stick, so
            // touches are refused and the sensors move it instead.
            public boolean onTouch(View v, MotionEvent event) {
                //重力/体感模式左右控件禁用
                if (mGyroCtlEnable && mRCHandMode.equals(Constant.VALUE_JP_Hand))
                    return false;
                // On press, the stick jumps to the finger, clamped so the whole rocker stays
                // inside the frame's height and the left half of the screen. With radius 140 and a
                // 600 px frame, a touch at Y = 560 becomes Y = 460.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    int frameHeight = mLeftFrameLayout.getHeight();
                    // The rocker is detached, given its new centre and highlighted bitmaps, and
                    // attached again.
                    mLeftFrameLayout.removeView(mLeftRockerView);
                    int X = (int) event.getX();
                    int Y = (int) event.getY();

                    if (Y < mRockerRadius)
                        Y = mRockerRadius;
                    else if (Y > frameHeight - mRockerRadius)
                        Y = frameHeight - mRockerRadius;
                    if (X < mRockerRadius)
                        X = mRockerRadius;
                    else if (X > (mDisplayWidth / 2 - mRockerRadius))
                        X = mDisplayWidth / 2 - mRockerRadius;

                    mLeftRockerView.setRockerBockground(mBitmapLeftBgHigh);
                    mLeftRockerView.setRockerBtnHighLight(mBitmapLeftBtnHigh);
                    mLeftRockerView.setCenterPoint(new PointF(X, Y));
                    mLeftFrameLayout.addView(mLeftRockerView);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开
                    mLeftFrameLayout.removeView(mLeftRockerView);
                    mLeftRockerView.setRockerBockground(mBitmapLeftBg);
                    mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
                    mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
                    mLeftFrameLayout.addView(mLeftRockerView);
                    mLeftRockerView.refreshView();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动
                    mLeftRockerView.updateView(event);
                    // Moving a stick during a timed recording mode stops it early and cancels the
                    // scheduled stopRecordRunnable, so the timer cannot stop a later recording.
                    if (mRecordEnable && mRecordMode != Constant.Record_Mode_Normal) {
                        stopRecord();
                        mUIHandler.removeCallbacks(stopRecordRunnable);
                    }
                }
                // Every event the stick accepts is consumed, so the frame's own click listener
                // never sees it.
                return true;
            }
        });

        // Mirror of the left handler: with gravity control and the AM layout, the right stick is
        // the tilt stick and ignores touches. Its X clamp uses the same half-screen-width bound as
        // the left one.
        mRightRockerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //重力/体感模式左右控件禁用
                if (mGyroCtlEnable && mRCHandMode.equals(Constant.VALUE_AM_Hand))
                    return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    mRightFrameLayout.removeView(mRightRockerView);
                    int frameHeight = mRightFrameLayout.getHeight();
                    int X = (int) event.getX();
                    int Y = (int) event.getY();

                    if (Y < mRockerRadius)
                        Y = mRockerRadius;
                    else if (Y > frameHeight - mRockerRadius)
                        Y = frameHeight - mRockerRadius;
                    if (X < mRockerRadius)
                        X = mRockerRadius;
                    else if (X > (mDisplayWidth / 2 - mRockerRadius))
                        X = mDisplayWidth / 2 - mRockerRadius;

                    mRightRockerView.setRockerBockground(mBitmapRightBgHigh);
                    mRightRockerView.setRockerBtnHighLight(mBitmapRightBtnHigh);
                    mRightRockerView.setCenterPoint(new PointF(X, Y));
                    mRightFrameLayout.addView(mRightRockerView);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开
                    mRightFrameLayout.removeView(mRightRockerView);
                    mRightRockerView.setRockerBockground(mBitmapRightBg);
                    mRightRockerView.setRockerBtn(mBitmapRightBtn);
                    mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
                    mRightFrameLayout.addView(mRightRockerView);
                    mRightRockerView.refreshView();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动
                    mRightRockerView.updateView(event);
                    if (mRecordEnable && mRecordMode != Constant.Record_Mode_Normal) {
                        stopRecord();
                        mUIHandler.removeCallbacks(stopRecordRunnable);
                    }
                }
                return true;
            }
        });
        // All four channels start at neutral 128, so the first stick report sends centred values
        // for the other pair.
        mPitch = 128;
        mRoll = 128;
        mYaw = 128;
        mThr = 128;
        // Stick positions arrive around 128 and are scaled toward 128 by mFlySpeed. For x = 228 at
        // speed 60: (228 - 128) * 0.6 + 128 = 188; at speed 30 it is 158. nativeMove is sent only
        // while connected.
        mLeftRockerView.setRockerChangeListener(new RockerView.RockerChangeListener() {
            @Override
            public void report(float x, float y) {
                if (mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
                    mRoll = (int) ((x - 128) * mFlySpeed * 0.01f + 128);
                    mPitch = (int) ((y - 128) * mFlySpeed * 0.01f + 128);
                    if (getConnectStatus())
                        mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                } else if (mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
                    mYaw = (int) ((x - 128) * mFlySpeed * 0.01f + 128);
                    mThr = (int) ((y - 128) * mFlySpeed * 0.01f + 128);
                    if (getConnectStatus())
                        mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                }
                // Moving the roll/pitch stick (the left one under JP) ends click-to-track: overlay
                // off, native tracking stopped, icon reset.
                if (mGLSurfaceView.getTrackDisplay() && mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
                    mGLSurfaceView.setTrackDisplay(false);
                    mUPUAV.nativeStopTrack();
                    mTrackerEnable = false;
                    mIVTracker.setImageResource(R.drawable.track_white);
                }
            }
        });
        // Same scaling as the left listener with the channel pairs swapped by hand mode.
        mRightRockerView.setRockerChangeListener(new RockerView.RockerChangeListener() {
            @Override
            public void report(float x, float y) {
                if (mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
                    mYaw = (int) ((x - 128) * mFlySpeed * 0.01f + 128);
                    mThr = (int) ((y - 128) * mFlySpeed * 0.01f + 128);
                    if (getConnectStatus())
                        mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                } else if (mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
                    mRoll = (int) ((x - 128) * mFlySpeed * 0.01f + 128);
                    mPitch = (int) ((y - 128) * mFlySpeed * 0.01f + 128);
                    if (getConnectStatus())
                        mUPUAV.nativeMove(mRoll, mPitch, mThr, mYaw);
                }
                // Here the roll/pitch stick is the right one under AM, so its movement ends
                // click-to-track.
                if (mGLSurfaceView.getTrackDisplay() && mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
                    mGLSurfaceView.setTrackDisplay(false);
                    mUPUAV.nativeStopTrack();
                    mTrackerEnable = false;
                    mIVTracker.setImageResource(R.drawable.track_white);
                }
            }
        });
    }

    /**
     * A centre of 0 means the pre-draw listeners have not run yet and will attach the stick
     * themselves, so this only reattaches sticks that onStop removed.
     */
    private void addRemoteControlUI() {
        if (mLeftCenterX > 0 && mLeftCenterY > 0) {
            mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
            mLeftFrameLayout.addView(mLeftRockerView);
        }
        if (mRightCenterX > 0 && mRightCenterY > 0) {
            mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
            mRightFrameLayout.addView(mRightRockerView);
        }
    }

    private void removeRemoteControlUI() {
        mLeftFrameLayout.removeView(mLeftRockerView);
        mRightFrameLayout.removeView(mRightRockerView);
    }

    /**
     * Returns at once when the mode is unchanged. Otherwise it points the bitmap aliases at the
     * right images: while gravity control is on, the tilt stick goes right under AM and left under
     * JP. Both sticks are then recentred and redrawn; preferences are not written here.
     */
    public void changeHandControlUI(String sHand) {
        if (mRCHandMode.equals(sHand))
            return;
        if (sHand.equals(Constant.VALUE_AM_Hand)) {
            mRCHandMode = Constant.VALUE_AM_Hand;
            if (mGyroCtlEnable) {
                mBitmapRightBg = mBitmapGravity;
                mBitmapRightBgHigh = mBitmapGravityHigh;
                mBitmapRightBtn = mBitmapGravityBtn;
                mBitmapRightBtnHigh = mBitmapGravityBtnHigh;
                mBitmapLeftBg = mBitmapYawThr;
                mBitmapLeftBgHigh = mBitmapYawThrHigh;
                mBitmapLeftBtn = mBitmapNormalBth;
                mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
            } else {
                mBitmapRightBg = mBitmapRollPicth;
                mBitmapRightBgHigh = mBitmapRollPicthHigh;
                mBitmapRightBtn = mBitmapNormalBth;
                mBitmapRightBtnHigh = mBitmapNormalBthHigh;
                mBitmapLeftBg = mBitmapYawThr;
                mBitmapLeftBgHigh = mBitmapYawThrHigh;
                mBitmapLeftBtn = mBitmapNormalBth;
                mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
            }
        } else if (sHand.equals(Constant.VALUE_JP_Hand)) {
            mRCHandMode = Constant.VALUE_JP_Hand;
            if (mGyroCtlEnable) {
                mBitmapLeftBg = mBitmapGravity;
                mBitmapLeftBgHigh = mBitmapGravityHigh;
                mBitmapLeftBtn = mBitmapGravityBtn;
                mBitmapLeftBtnHigh = mBitmapGravityBtnHigh;
                mBitmapRightBg = mBitmapYawThr;
                mBitmapRightBgHigh = mBitmapYawThrHigh;
                mBitmapRightBtn = mBitmapNormalBth;
                mBitmapRightBtnHigh = mBitmapNormalBthHigh;
            } else {
                mBitmapLeftBg = mBitmapRollPicth;
                mBitmapLeftBgHigh = mBitmapRollPicthHigh;
                mBitmapLeftBtn = mBitmapNormalBth;
                mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
                mBitmapRightBg = mBitmapYawThr;
                mBitmapRightBgHigh = mBitmapYawThrHigh;
                mBitmapRightBtn = mBitmapNormalBth;
                mBitmapRightBtnHigh = mBitmapNormalBthHigh;
            }
        }
        mRightRockerView.setRockerBockground(mBitmapRightBg);
        mRightRockerView.setRockerBtn(mBitmapRightBtn);
        mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
        mRightRockerView.refreshView();
        mLeftRockerView.setRockerBockground(mBitmapLeftBg);
        mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
        mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
        mLeftRockerView.refreshView();
    }

    /**
     * Returns early when already active. It puts the gravity bitmaps on the roll/pitch side (right
     * under AM, left under JP), registers the accelerometer and magnetic-field sensors at UI rate,
     * turns the listener on, and sets mGyroCtlEnable only after all of that.
     */
    public void changeToGravityControlUI() {
        if (mGyroCtlEnable) {
            return;
        }
        if (mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
            mBitmapRightBg = mBitmapGravity;
            mBitmapRightBgHigh = mBitmapGravityHigh;
            mBitmapRightBtn = mBitmapGravityBtn;
            mBitmapRightBtnHigh = mBitmapGravityBtnHigh;
            mBitmapLeftBg = mBitmapYawThr;
            mBitmapLeftBgHigh = mBitmapYawThrHigh;
            mBitmapLeftBtn = mBitmapNormalBth;
            mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
        } else if (mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
            mBitmapLeftBg = mBitmapGravity;
            mBitmapLeftBgHigh = mBitmapGravityHigh;
            mBitmapLeftBtn = mBitmapGravityBtn;
            mBitmapLeftBtnHigh = mBitmapGravityBtnHigh;
            mBitmapRightBg = mBitmapYawThr;
            mBitmapRightBgHigh = mBitmapYawThrHigh;
            mBitmapRightBtn = mBitmapNormalBth;
            mBitmapRightBtnHigh = mBitmapNormalBthHigh;
        }
        mRightRockerView.setRockerBockground(mBitmapRightBg);
        mRightRockerView.setRockerBtn(mBitmapRightBtn);
        mRightRockerView.refreshView();
        mLeftRockerView.setRockerBockground(mBitmapLeftBg);
        mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
        mLeftRockerView.refreshView();
        mSensorManager.registerListener(mAccelerometerSensorListener, mSensorAccelerometer,
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mAccelerometerSensorListener, mSensorMagnetic,
                SensorManager.SENSOR_DELAY_UI);
        mAccelerometerSensorListener.ctlSensor(true);
        mGyroCtlEnable = true;
    }

    /**
     * Reverses changeToGravityControlUI: unregisters both sensors, clears the flag, restores the
     * normal stick bitmaps for the current hand mode, and moves both sticks back to their home
     * centres.
     */
    public void changeToNormalControlUI() {
        if (!mGyroCtlEnable) {
            return;
        }
        mSensorManager.unregisterListener(mAccelerometerSensorListener, mSensorAccelerometer);
        mSensorManager.unregisterListener(mAccelerometerSensorListener, mSensorMagnetic);
        mAccelerometerSensorListener.ctlSensor(false);
        mGyroCtlEnable = false;
        if (mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
            mBitmapRightBg = mBitmapRollPicth;
            mBitmapRightBgHigh = mBitmapRollPicthHigh;
            mBitmapRightBtn = mBitmapNormalBth;
            mBitmapRightBtnHigh = mBitmapNormalBthHigh;
            mBitmapLeftBg = mBitmapYawThr;
            mBitmapLeftBgHigh = mBitmapYawThrHigh;
            mBitmapLeftBtn = mBitmapNormalBth;
            mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
        } else if (mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
            mBitmapLeftBg = mBitmapRollPicth;
            mBitmapLeftBgHigh = mBitmapRollPicthHigh;
            mBitmapLeftBtn = mBitmapNormalBth;
            mBitmapLeftBtnHigh = mBitmapNormalBthHigh;
            mBitmapRightBg = mBitmapYawThr;
            mBitmapRightBgHigh = mBitmapYawThrHigh;
            mBitmapRightBtn = mBitmapNormalBth;
            mBitmapRightBtnHigh = mBitmapNormalBthHigh;
        }
        mRightRockerView.setRockerBockground(mBitmapRightBg);
        mRightRockerView.setRockerBtn(mBitmapRightBtn);
        mRightRockerView.setCenterPoint(new PointF(mRightCenterX, mRightCenterY));
        mRightRockerView.refreshView();
        mLeftRockerView.setRockerBockground(mBitmapLeftBg);
        mLeftRockerView.setRockerBtn(mBitmapLeftBtn);
        mLeftRockerView.setCenterPoint(new PointF(mLeftCenterX, mLeftCenterY));
        mLeftRockerView.refreshView();
    }

    /**
     * Called from onDestroy. The mBitmapLeft* and mBitmapRight* fields are aliases of these
     * decoded bitmaps, not separate copies.
     */
    private void releaseRemoteControlUI() {
        mBitmapYawThr.recycle();
        mBitmapYawThrHigh.recycle();
        mBitmapRollPicth.recycle();
        mBitmapRollPicthHigh.recycle();
        mBitmapNormalBth.recycle();
        mBitmapRightBtnHigh.recycle();
        mBitmapArraw.recycle();
        mBitmapGravityBtn.recycle();
        mBitmapGravity.recycle();
    }

    /**
     * Moves the tilt stick's knob to its home centre minus the given offsets: the right stick
     * under AM, the left under JP, and the right one otherwise. With centre (1000, 405) and X =
     * 20, Y = -30 the knob goes to (980, 435). A zero offset shows the idle bitmaps; anything else
     * shows the highlighted ones.
     */
    public void gyroRemoteControlUI(int X, int Y) {
        RockerView rockerView = mRightRockerView;
        if (mRCHandMode.equals(Constant.VALUE_AM_Hand)) {
            rockerView = mRightRockerView;
            rockerView.updateView(mRightCenterX - X, mRightCenterY - Y);
        } else if (mRCHandMode.equals(Constant.VALUE_JP_Hand)) {
            rockerView = mLeftRockerView;
            rockerView.updateView(mLeftCenterX - X, mLeftCenterY - Y);
        }
        if (X == 0 && Y == 0) {
            rockerView.setRockerBockground(mBitmapGravity);
            rockerView.setRockerBtn(mBitmapGravityBtn);
        } else {
            rockerView.setRockerBockground(mBitmapGravityHigh);
            rockerView.setRockerBtnHighLight(mBitmapGravityBtnHigh);
        }
    }

    /**
     * True while a countdown photo from message 22 is pending; further countdown requests are
     * ignored until the delayed capture clears it, and onStart also resets it.
     */
    private boolean mCountDownEnable = false;
    private boolean mRectifyEnable = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gallery:
            case R.id.iv_gallery_gravity:
            case R.id.iv_gallery_headless:
                Intent intent = new Intent(PreviewActivity.this, FileManageActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_wifi:
                // Opens the system Wi-Fi picker so the user can join the aircraft's network.
                intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
                break;
            case R.id.iv_motion:
            case R.id.iv_motion_headless:
                if (!checkConnectStatusAndToast())
                    return;
                // Turning motion follow off stops a recording only when motion state 20 started
                // it. Turning it on also ends click-to-track and shows the stick layout again.
                if (mMotionEnable) {
                    mUPUAV.nativeStopMotion();
                    if (mRecordEnable && (mMotionStatus == 20))
                        stopRecord();
                    mMotionStatus = 0;
                    mGLSurfaceView.setTrackDisplay(false);
                    mIvMotion.setImageResource(R.drawable.motion_unactivate);
                    mMotionEnable = false;
                    CommonUtil.showToastShort(PreviewActivity.this, getString(R.string.stop_motion_indicate));
                } else {
                    mIvMotion.setImageResource(R.drawable.motion_activate);
                    mUPUAV.nativeStartMotion();
                    mGLSurfaceView.setTrackDisplay(true);
                    mMotionEnable = true;
                    mMotionStatus = 0;
                    CommonUtil.showToastShort(PreviewActivity.this, getString(R.string.start_motion_indicate));
                    if (mTrackerEnable) {
                        // 关闭正常模式跟随
                        mGLSurfaceView.setTrackDisplay(false);
                        mUPUAV.nativeStopTrack();
                        mTrackerEnable = false;
                        mIVTracker.setImageResource(R.drawable.track_white);
                        mLayoutRemoteControl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_pic:
            case R.id.iv_pic_gravity:
            case R.id.iv_pic_headless:
                if (!checkConnectStatusAndToast())
                    return;
                // Captures a local frame from the preview, asks the camera for a photo, and
                // fetches that photo 100 ms later in takePicture.
                mGLSurfaceView.localTakePicture(0);
                mUPUAV.nativeTakePhoto(1);
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePicture();
                    }
                }, 100);
                break;
            case R.id.iv_record:
            case R.id.iv_record_gravity:
            case R.id.iv_record_headless:
                if (!checkConnectStatusAndToast())
                    return;
                if (mRecordEnable) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.iv_settings:
                if (!mSettingsDialog.isVisible())
                    mSettingsDialog.show(getFragmentManager(), "SettingsDialog");
                break;
            case R.id.iv_takeoff_landing:
            case R.id.iv_takeoff_landing_gravity:
            case R.id.iv_takeoff_landing_headless:
                if (!checkConnectStatusAndToast())
                    return;
                // Takeoff only happens from flight state 1 and in the normal layout. States 0 and
                // 2 land: any recording stops 500 ms later together with its timed stop, and
                // headless mode is turned off after 1000 ms.
                if (mFlyStatus == 1) {
                    if (!mFlyMode.equals(Constant.VALUE_FlyMode_Normal)) {
                        CommonUtil.showToastShort(this, R.string.toast_takeoff_normal_mode);
                        return;
                    }
                    mIVOnekey.setLongClickable(false);
                    CommonUtil.showToastShort(this, R.string.toast_takeoff);
                    mUPUAV.nativeTakeoff();
                    mIVOnekey.setImageResource(R.drawable.landing);
                } else {
                    CommonUtil.showToastShort(this, R.string.toast_landing);
                    mUPUAV.nativeLand();
                    if (mRecordEnable)
                        mUIHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                stopRecord();
                                mUIHandler.removeCallbacks(stopRecordRunnable);
                            }
                        }, 500);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mUPUAV.nativeHeadlessOff();
                        }
                    }, 1000);
                    mIVOnekey.setLongClickable(true);
                }
                break;
            case R.id.iv_track:
            case R.id.iv_track_headless:
                if (!checkConnectStatusAndToast())
                    return;
                // Turning tracking on lets the preview take a tap as the target, hides the stick
                // layout and ends motion follow, stopping its recording if motion state 20 started
                // it. Turning it off reverses the view changes and stops native tracking.
                if (mTrackerEnable) {
                    mTrackerEnable = false;
                    mGLSurfaceView.setTrackDisplay(false);
                    mGLSurfaceView.setClickTrack(false);
                    mIVTracker.setImageResource(R.drawable.track_white);
                    mLayoutRemoteControl.setVisibility(View.VISIBLE);
                    CommonUtil.showToastShort(this, getString(R.string.stop_track_indicate));
                    mUPUAV.nativeStopTrack();
                } else {
                    mGLSurfaceView.setTrackDisplay(true);
                    mGLSurfaceView.setClickTrack(true);
                    mTrackerEnable = true;
                    mIVTracker.setImageResource(R.drawable.track_green);
                    mLayoutRemoteControl.setVisibility(View.GONE);
                    CommonUtil.showToastShort(this, getString(R.string.start_track_indicate));
                    if (mMotionEnable) {
                        //关闭体感跟随
                        mUPUAV.nativeStopMotion();
                        mIvMotion.setImageResource(R.drawable.motion_unactivate);
                        mMotionEnable = false;
                        if (mRecordEnable && (mMotionStatus == 20))
                            stopRecord();
                        mMotionStatus = 0;
                    }
                }
                break;
        }
    }

    /**
     * Refuses to start with less than 60 MiB (62,914,560 bytes) available and leaves mRecordEnable
     * false. Otherwise it creates a new .mp4 path under DCIM, starts the on-screen timer from now,
     * starts native local recording at mFrameRate, and sets LED state 1.
     */
    private void startRecord() {
        if (MemoryUtil.getSystemAvailableSize() < 60 * 1024 * 1024) {
            CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_low_momery);
            return;
        }
        mRecordEnable = true;
        mIVRecord.setImageResource(R.drawable.record_stop);
        mRecordFilePath = FileUtil.getVideoFile(Environment.DIRECTORY_DCIM, ".mp4").getAbsolutePath();
        mChRecordTime.setVisibility(View.VISIBLE);
        mChRecordTime.setBase(SystemClock.elapsedRealtime());
        mChRecordTime.start();
        mUPUAV.nativeStartLocalRecord(mRecordFilePath, mFrameRate);
        mUPUAV.nativeMediaLEDControl(1);
    }

    /**
     * Also undoes what the timed modes changed: mode back to normal, record button visible and
     * enabled, progress ring stopped. The media scan of mRecordFilePath waits 500 ms after the
     * native stop.
     */
    private void stopRecord() {
        mRecordEnable = false;
        mRecordMode = Constant.Record_Mode_Normal;
        mIVRecord.setVisibility(View.VISIBLE);
        mIVRecord.setImageResource(R.drawable.record_star);
        mIVRecord.setEnabled(true);
        mCircleRecord.stop();
        mChRecordTime.stop();
        mChRecordTime.setVisibility(View.GONE);
        mUPUAV.nativeStopLocalRecord();
        mUPUAV.nativeMediaLEDControl(0);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileUtil.updateMedia(getApplicationContext(), mRecordFilePath);
            }
        }, 500);
    }

    /**
     * Downloads the camera's last photo into a fresh DCIM path. On success it deletes the remote
     * copy, has nativeSuperPixels write a processed copy to a second new path, registers that copy
     * with the media store and deletes the download; on failure it shows a toast and removes the
     * partial file.
     */
    private void takePicture() {
        final File pictureFile = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
        HttpUtil.downloadFile("http://192.168.2.1/put/IMG.jpg", pictureFile.getParent(),
                pictureFile.getName(), new HttpUtil.DownloadCallback() {
                    @Override
                    public void callback(int state, int progress) {
                        if (state == HttpUtil.STATE_FINISHED) {
                            HttpUtil.delete("http://192.168.2.1/put/IMG.jpg");
                            File file = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
                            mUPUAV.nativeSuperPixels(pictureFile.getAbsolutePath(), file.getAbsolutePath());
                            FileUtil.updateMedia(mApp.getApplicationContext(), file);
                            FileUtil.deleteFile(pictureFile);
                        } else if (state == HttpUtil.STATE_FAILED) {
                            CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_get_picture_failed);
                            FileUtil.deleteFileSafely(pictureFile);
                        }
                    }
                });
        // The shutter sound plays as soon as the download starts, not when it finishes.
        mSoundPool.play(1, 1, 1, 0, 0, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach the gesture detector, so flings and
        // double taps work on empty screen areas.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Any status other than 0 blocks the action and shows a toast.
     */
    private boolean checkConnectStatusAndToast() {
        if (mConnectStatus != 0) {
            CommonUtil.showToastShort(this, R.string.cannot_operate);
            return false;
        }
        return true;
    }

    public boolean getConnectStatus() {
        return mConnectStatus == 0;
    }

    public String getFlyMode() {
        return mFlyMode;
    }

    /**
     * Receives UPUAV's status messages by their what codes, plus the blink and RSSI messages this
     * class posts to itself. lostCnt counts loss reports since the last connect, connectCnt counts
     * connects, lastPicTime is when the last countdown photo was taken, and curPlaneError is the
     * last error code acted on.
     */
    class UIHandle extends Handler {
        int lostCnt = 0;
        int connectCnt = 0;
        long lastPicTime = 0;
        int curPlaneError = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //连接成功
                    // Starts the preview at 1280x720, shows a full plane battery until a real
                    // report arrives, and restarts RSSI polling; removing queued H_GET_RSSI first
                    // keeps only one polling loop. Only the first connect seen by this handler
                    // shows a toast, and the loss counters reset.
                    mConnectStatus = 0;
                    mUPUAV.nativeStartPreview();
                    mGLSurfaceView.setPreviewSize(1280, 720);
                    mIvConnectAnim.setVisibility(View.GONE);
                    mIvPlaneBattery.setImageResource(R.drawable.plane_power_100);
                    mIvPlaneBattery.setVisibility(View.VISIBLE);
                    mTVPlaneBattery.setVisibility(View.VISIBLE);
                    mIVWifiRssi.setImageResource(R.drawable.wifi_ok);
                    mTVInfo.setText("");

                    changeCircleViewStatus(true);
                    removeMessages(H_GET_RSSI);
                    sendEmptyMessage(H_GET_RSSI);
                    mUPUAV.getRtspFrameRate(new UPUAV.ConfigCallback() {
                        @Override
                        public void callback(int value) {
                            mFrameRate = value;
                        }
                    });
                    if (connectCnt == 0)
                        CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_connect_success);
                    curPlaneError = 0;
                    lostCnt = 0;
                    connectCnt++;
                    break;
                case 2: //连接断开
                    // On the first loss report the connecting animation shows only if
                    // mConnectStatus is not already 0, that is, if no connection was made since
                    // the last reset. The tenth report hides it, freezes the frame and shows a
                    // toast; reports 2 to 9 and any after 10 only refresh the disconnected icons.
                    lostCnt++;
                    if (lostCnt == 1) {
                        if (mConnectStatus != 0)
                            mIvConnectAnim.setVisibility(View.VISIBLE);
                    } else if (lostCnt == 10) {
                        mIvConnectAnim.setVisibility(View.GONE);
                        mGLSurfaceView.updateFrame(false);
                        CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_connect_failed);
                    }

                    mConnectStatus = 2;
                    removeMessages(H_Plane_Low_Power);
                    mIvPlaneBattery.setImageResource(R.drawable.fly_unconnect);
                    mIvPlaneBattery.setVisibility(View.VISIBLE);
                    mTVPlaneBattery.setVisibility(View.INVISIBLE);
                    mIVWifiRssi.setImageResource(R.drawable.wifi_unconnect);

                    changeCircleViewStatus(false);
                    // The recording is closed here directly instead of through stopRecord, so
                    // mRecordMode, the progress ring and the button's visibility are left as they
                    // are and the timer is only made INVISIBLE.
                    if (mRecordEnable) {
                        mUPUAV.nativeStopLocalRecord();
                        mUPUAV.nativeMediaLEDControl(0);
                        FileUtil.updateMedia(getApplicationContext(), mRecordFilePath);
                        mIVRecord.setImageResource(R.drawable.record_star);
                        mChRecordTime.stop();
                        mChRecordTime.setVisibility(View.INVISIBLE);
                        mRecordEnable = false;
                    }
                    if (mTrackerEnable) {
                        mGLSurfaceView.setTrackDisplay(false);
                        mTrackerEnable = false;
                    }
                    if (mMotionEnable) {
                        mUPUAV.nativeStopMotion();
                        mMotionEnable = false;
                    }
                    break;
                case 4: //视频帧
                    mGLSurfaceView.updateFrame(true);
                    break;
                case 48: //飞机电量
                    // Battery values from 21 to 100 each map to a band icon with white text and
                    // clear the low flag. For example, 57 falls into the 56–65 band.
                    if (msg.arg1 == 100) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_100);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 96 && msg.arg1 <= 99) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_96);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 86 && msg.arg1 <= 95) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_86);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 76 && msg.arg1 <= 85) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_76);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 66 && msg.arg1 <= 75) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_66);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 56 && msg.arg1 <= 65) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_56);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 46 && msg.arg1 <= 55) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_46);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 36 && msg.arg1 <= 45) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_36);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 26 && msg.arg1 <= 35) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_26);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 21 && msg.arg1 <= 25) {
                        mPlaneLowPower = false;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_21);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 >= 6 && msg.arg1 <= 20) {
                        mPlaneLowPower = true;
                        if (msg.arg1 >= 10)
                            mTVPlaneBattery.setText("10%");
                        else
                            mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorRed));
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_6);
                        if (mFlyStatus != 2)
                            return;
                        if (NoticeDialog2.getInstance().getDialogType() == NoticeDialog2.Plane_Low_Power_Warning)
                            return;
                        NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Plane_Low_Power_Warning);
                        mTVInfo.setText(R.string.tv_plane_low_battery);
                    } else {
                        // 5 and below, negative values included, starts the blink loop after 500
                        // ms. While flying it replaces any other notice with a cancelable landing
                        // notice, once per dialog type, and clears the info text.
                        mPlaneLowPower = true;
                        mTVPlaneBattery.setText(msg.arg1 + "%");
                        mTVPlaneBattery.setTextColor(getResources().getColor(R.color.colorRed));
                        mIvPlaneBattery.setImageResource(R.drawable.plane_power_5);
                        removeMessages(H_Plane_Low_Power);
                        sendEmptyMessageDelayed(H_Plane_Low_Power, 500);
                        if (mFlyStatus != 2)
                            return;
                        if (NoticeDialog2.getInstance().getDialogType() == NoticeDialog2.Plane_Low_Power_landing)
                            return;
                        NoticeDialog2.getInstance().dismiss();
                        NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Plane_Low_Power_landing)
                                .setCancelableFlag(true)
                                .show(getFragmentManager(), "NoticeDialog2");
                        mTVInfo.setText("");
                    }
                    break;
                case 64: //飞行状态
                    // Values other than 0, 1 and 2 leave mFlyStatus unchanged. State 1 also turns
                    // off the long-press stop on the one-key button.
                    if (msg.arg1 == 1) {
                        mFlyStatus = 1;
                        mIVOnekey.setImageResource(R.drawable.takeoff);
                        mIVOnekey.setEnabled(true);
                        mIVOnekey.setLongClickable(false);
                    } else if (msg.arg1 == 2) {
                        mFlyStatus = 2;
                        mIVOnekey.setImageResource(R.drawable.landing);
                        mIVOnekey.setEnabled(true);
                    } else if (msg.arg1 == 0) {
                        mFlyStatus = 0;
                        mIVOnekey.setImageResource(R.drawable.landing);
                    }
                    //首次使用时提示校准
                    if (!sp.getBoolean(Constant.KEY_First_Calibration, false) && mFlyStatus == 1) {
                        sp.edit().putBoolean(Constant.KEY_First_Calibration, true).apply();
                        NoticeDialog2.getInstance().dismiss();
                        NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Calibration)
                                .setCancelableFlag(false)
                                .setTouchListener(new NoticeDialog2.TouchListener() {
                                    @Override
                                    public void onTouchListener(int viewId) {
                                        // Both lower zones trigger calibration, but only when
                                        // mGsensorStandingStatus is set. The dialog closes 3 s
                                        // after a successful calibration.
                                        if (viewId == NoticeDialog2.Touch_Right || viewId == NoticeDialog2.Touch_Left) {
                                            if (mUPUAV.mGsensorStandingStatus) {
                                                mUPUAV.nativeRectify();
                                                CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_calibration);
                                                mUIHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NoticeDialog2.getInstance().dismiss();
                                                    }
                                                }, 3000);
                                            } else {
                                                CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_cannot_calibration);
                                            }
                                        }
                                    }
                                })
                                .show(getFragmentManager(), "NoticeDialog2");
                    }
                    break;
                case 80: //无头模式状态
                    // Headless on shows the gravity layout when gravity was requested and is not
                    // already shown, otherwise the headless layout unless it is already shown.
                    // Headless off goes back to normal unless normal is already shown.
                    if (msg.arg1 == 1) {
                        mHeadlessEnable = true;
                        if (mWillSettingFlyMode.equals(Constant.VALUE_FlyMode_Gravity) && !mFlyMode.equals(Constant.VALUE_FlyMode_Gravity)) {
                            initViewGravity();//进入无头模式，初始界面为重力布局
                            changeToGravityControlUI();
                            CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_open_gravity);
                        } else if (!mWillSettingFlyMode.equals(Constant.VALUE_FlyMode_Gravity) && !mFlyMode.equals(Constant.VALUE_FlyMode_HeadLess)) {
                            initViewHeadless();//进入无头模式，初始界面为无头布局
                            changeToNormalControlUI();
                            CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_open_headless);
                        }
                    } else if (msg.arg1 == 0) {
                        mHeadlessEnable = false;
                        if (mFlyMode.equals(Constant.VALUE_FlyMode_Normal))
                            return;
                        initViewNormal();//切换至正常模式，初始界面为正常布局
                        changeToNormalControlUI();
                        CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_open_normal);
                    }
                    break;
                case 96: { //飞机错误信息
                    // Error text only changes when neither battery is low and the code differs
                    // from the last one acted on; 101 clears the text, and other codes are only
                    // remembered in curPlaneError.
                    int planeError = msg.arg1;
                    if (!mPlaneLowPower && !mPhoneLowPower && curPlaneError != planeError) {
                        curPlaneError = planeError;
                        switch (planeError) {
                            case 97:
                                mTVInfo.setText("错误:飞机校准失败！");
                                break;
                            case 98:
                                mTVInfo.setText("警告:飞机气压计数据不稳定!");
                                break;
                            case 99:
                                mTVInfo.setText("警告:超声波数据不稳定!");
                                break;
                            case 100:
                                mTVInfo.setText("警告:飞机气压计和超声波数据不稳定!");
                                break;
                            case 101:
                                mTVInfo.setText("");
                                break;
                        }
                    }
                    break;
                }
                case 15:
                    mFollowStatus = true;
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_start_follow);
                    break;
                case 16:
                    mFollowStatus = false;
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_stop_follow);
                    break;
                case 25:
                    // The message carries a float[4] box drawn on the overlay as type 1.
                    float[] face = (float[]) msg.obj;
                    mGLSurfaceView.updateView(face[0], face[1], face[2], face[3], 1);
                    break;
                case 26:
                    mPalmStatus = false;
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_stop_palm);
                    mGLSurfaceView.updateView(0, 0, 0, 0, -1);
                    mGLSurfaceView.setTrackDisplay(false);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    break;
                case 11:
                    // Tracking lock: clear the overlay, show the sticks again, mark the icon red
                    // and start native follow.
                    mTrackerStatus = true;
                    mGLSurfaceView.updateView(0, 0, 0, 0, -1);
                    mLayoutRemoteControl.setVisibility(View.VISIBLE);
                    mIVTracker.setImageResource(R.drawable.track_red);
                    mUPUAV.nativeStartFollow();
                    break;
                case 12:
                    // Tracking ends: both overlays clear, and a recording is stopped if motion
                    // follow is also on.
                    mTrackerStatus = false;
                    mGLSurfaceView.updateView(0, 0, 0, 0, -1);
                    mGLSurfaceView.updateTargetView(0, 0, 0, 0, -1);
                    mTrackerEnable = false;
                    if (getConnectStatus())
                        mIVTracker.setImageResource(R.drawable.track_white);
                    if (mMotionEnable && mRecordEnable)
                        stopRecord();
                    break;
                case 13:
                    // Boxes are ignored unless tracking is locked; 13 draws the tracked box and 19
                    // the target box.
                    if (!mTrackerStatus) break;
                    float[] centers = (float[]) msg.obj;
                    mGLSurfaceView.updateView(centers[0], centers[1], centers[2], centers[3], 1);
                    break;
                case 19:
                    if (!mTrackerStatus) break;
                    float[] target = (float[]) msg.obj;
                    mGLSurfaceView.updateTargetView(target[0], target[1], target[2], target[3], 0);
                    break;
                case 20:
                    // State 20 starts a recording unless one is running; state 21 stops any
                    // running recording.
                    mMotionStatus = 20;
                    mGLSurfaceView.setTrackDisplay(true);
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_start_track);
                    if (!mRecordEnable)
                        startRecord();
                    break;
                case 21:
                    mMotionStatus = 21;
                    mGLSurfaceView.setTrackDisplay(false);
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_stop_track);
                    if (mRecordEnable)
                        stopRecord();
                    break;
                case 22: //倒计时拍照
                    // Same 60 MiB limit as startRecord. A countdown starts only if 3000 ms have
                    // passed since the last countdown photo and none is pending: with a photo at
                    // 10 s, a request at 12 s is ignored and one at 13 s starts. The timer counts
                    // 4000 ms in 1000 ms ticks, LED state 2 is set, and the local capture fires
                    // after 3000 ms.
                    if (MemoryUtil.getSystemAvailableSize() < 60 * 1024 * 1024) {
                        CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_low_momery);
                        break;
                    }
                    if (System.currentTimeMillis() - lastPicTime >= 3000 && !mCountDownEnable) {
                        mTVCountDown.setText("");
                        mTVCountDown.setVisibility(View.VISIBLE);
                        new MyCountTimer(4000, 1000, mTVCountDown, "0").start();
                        mCountDownEnable = true;
                        mUPUAV.nativeMediaLEDControl(2);
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGLSurfaceView.localTakePicture(1);
                                lastPicTime = System.currentTimeMillis();
                                mCountDownEnable = false;
                                mUPUAV.nativeMediaLEDControl(0);
                            }
                        }, 3000);
                    }
                    break;
                case 23:
                    mPalmStatus = true;
                    mGLSurfaceView.setTrackDisplay(true);
                    mVibrator.vibrate(500);
                    CommonUtil.showToastShort(PreviewActivity.this, R.string.toast_start_palm);
                    break;
                case H_Phone_Low_Power:
                    // Each message flips the phone battery icon and text between visible and
                    // invisible and reposts itself after 800 ms. The loop ends on the first
                    // message after mPhoneLowPower is cleared, leaving whichever visibility was
                    // last set.
                    if (!mPhoneLowPower)
                        break;
                    if (mIVPhoneBattery.getVisibility() == View.VISIBLE) {
                        mTVPhoneBattery.setVisibility(View.INVISIBLE);
                        mIVPhoneBattery.setVisibility(View.INVISIBLE);
                    } else {
                        mTVPhoneBattery.setVisibility(View.VISIBLE);
                        mIVPhoneBattery.setVisibility(View.VISIBLE);
                    }
                    sendEmptyMessageDelayed(H_Phone_Low_Power, 800);
                    break;
                case H_Plane_Low_Power:
                    // Same 800 ms toggle for the plane battery, driven by mPlaneLowPower.
                    if (!mPlaneLowPower)
                        break;
                    if (mIvPlaneBattery.getVisibility() == View.VISIBLE) {
                        mTVPlaneBattery.setVisibility(View.INVISIBLE);
                        mIvPlaneBattery.setVisibility(View.INVISIBLE);
                    } else {
                        mTVPlaneBattery.setVisibility(View.VISIBLE);
                        mIvPlaneBattery.setVisibility(View.VISIBLE);
                    }
                    sendEmptyMessageDelayed(H_Plane_Low_Power, 800);
                    break;
                case H_GET_RSSI:
                    // Polls every 1500 ms while connected and stops once the link is lost; message
                    // 0 starts it again. Above -65 shows strong, above -75 weak, otherwise bad, so
                    // -70 is weak and -80 bad.
                    if (!getConnectStatus())
                        break;
                    int rssi = NetUtil.getRSSI(getApplicationContext());
                    if (rssi > -65)
                        mIVWifiRssi.setImageResource(R.drawable.wifi_ok);
                    else if (rssi > -75)
                        mIVWifiRssi.setImageResource(R.drawable.wifi_weak);
                    else
                        mIVWifiRssi.setImageResource(R.drawable.wifi_bad);
                    sendEmptyMessageDelayed(H_GET_RSSI, 1500);
                    break;
            }
        }
    }

    /**
     * Updates the phone battery display for each level report. From 21 up the text is white and
     * the icon follows a band; 11–20 turns the text red without setting the low flag; the charging
     * state picks the charging icon in every band.
     */
    private BatteryUtil.BatteryListener mBatteryListener = new BatteryUtil.BatteryListener() {
        @Override
        public void batterInfo(int level, boolean bcharging) {
            mTVPhoneBattery.setText(level + "%");
            if (level == 100) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_100);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_100);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 96 && level <= 99) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_96);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_96);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 86 && level <= 95) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_86);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_86);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 76 && level <= 85) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_76);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_76);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 66 && level <= 75) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_66);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_66);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 56 && level <= 65) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_56);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_56);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 46 && level <= 55) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_46);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_46);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 36 && level <= 45) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_36);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_36);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level >= 21 && level <= 35) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorWhite));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_21);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_21);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level > 10 && level <= 20) {
                mPhoneLowPower = false;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorRed));
                if (bcharging)
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_15);
                else
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_15);
                mTVPhoneBattery.setVisibility(View.VISIBLE);
                mIVPhoneBattery.setVisibility(View.VISIBLE);
            } else if (level > 5 && level <= 10) {
                // 6–10 sets the warning dialog type and the low flag once; later reports in this
                // band return at once, before any change. While charging only the icon changes;
                // otherwise, if flying, the blink loop starts after 800 ms and the warning text
                // shows.
                if (NoticeDialog2.getInstance().getDialogType() == NoticeDialog2.Phone_Low_Power_Warning)
                    return;
                NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Phone_Low_Power_Warning);
                mPhoneLowPower = true;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorRed));
                if (bcharging) {
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_15);
                    return;
                }
                mIVPhoneBattery.setImageResource(R.drawable.phone_power_6);
                if (mFlyStatus != 2)
                    return;
                mUIHandler.removeMessages(H_Phone_Low_Power);
                mUIHandler.sendEmptyMessageDelayed(H_Phone_Low_Power, 800);
                mTVInfo.setText(R.string.tv_phone_low_battery);
            } else {
                // 5 and below returns at once if the landing notice type is already set.
                // Otherwise, if flying and not charging, it starts blinking and shows a cancelable
                // landing notice in place of any other.
                if (NoticeDialog2.getInstance().getDialogType() == NoticeDialog2.Phone_Low_Power_landing)
                    return;
                mPhoneLowPower = true;
                mTVPhoneBattery.setTextColor(getResources().getColor(R.color.colorRed));
                if (bcharging) {
                    mIVPhoneBattery.setImageResource(R.drawable.phone_power_charging_0);
                    return;
                }
                mIVPhoneBattery.setImageResource(R.drawable.phone_power_0);
                if (mFlyStatus != 2)
                    return;
                mUIHandler.removeMessages(H_Phone_Low_Power);
                mUIHandler.sendEmptyMessageDelayed(H_Phone_Low_Power, 800);
                NoticeDialog2.getInstance().dismiss();
                NoticeDialog2.getInstance().setDialogType(NoticeDialog2.Phone_Low_Power_landing)
                        .setCancelableFlag(true)
                        .show(getFragmentManager(), "NoticeDialog2");
                mTVInfo.setText("");
            }
        }
    };

    /**
     * A leftward fling of more than 200 px between the first and last event opens settings if it
     * is not already open; other flings are not consumed.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event1.getX() - event2.getX() > 200) {
                if (!mSettingsDialog.isVisible())
                    mSettingsDialog.show(getFragmentManager(), "SettingsDialog");
                return true;
            }
            return false;
        }

        //当触发双击事件的时候会调用这个函数
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            showSystemUI();
            return true;
        }
    };

    /**
     * One shared instance, so removeCallbacks can cancel the timed stop scheduled by the recording
     * modes and by landing.
     */
    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    /**
     * Current stick scaling percentage chosen in settings.
     */
    public int getFlySpeed() {
        return mFlySpeed;
    }

    /**
     * Current circling radius level chosen in settings (3 to 5).
     */
    public int getRotateRadius() {
        return mRotateRadius;
    }

    /**
     * Requests the latest version info and parses the JSON body into AppUpdateBean. The notice
     * replaces any dialog currently shown.
     */
    private void appUpdateCheck() {
        new LoginUtil().getJellyfishVersion(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.d(TAG, "response.body = " + response.body());
                final AppUpdateBean bean = GsonUtil.fromJson(response.body(), AppUpdateBean.class);
                // A notice is shown only when the server's versionCode is higher than the
                // installed one. The right zone opens bean.firUrl, the left one closes the dialog.
                if (bean.versionCode > CommonUtil.getVersionCode(getApplicationContext())) {
                    mNewVersionAvailable = true;
                    NoticeDialog2.getInstance().dismiss();
                    NoticeDialog2.getInstance().setDialogType(NoticeDialog2.APP_Update)
                            .setTouchListener(new NoticeDialog2.TouchListener() {
                                @Override
                                public void onTouchListener(int viewId) {
                                    if (viewId == NoticeDialog2.Touch_Right) {
                                        NoticeDialog2.getInstance().dismiss();
                                        Intent web = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(bean.firUrl));
                                        startActivity(web);
                                    } else if (viewId == NoticeDialog2.Touch_Left) {
                                        NoticeDialog2.getInstance().dismiss();
                                    }
                                }
                            })
                            .show(getFragmentManager(), "NoticeDialog2");
                }
            }
        });
    }

    /**
     * Reports whether an update check found a higher version code during this run.
     */
    public boolean getNewVersionAvailable() {
        return mNewVersionAvailable;
    }
}
