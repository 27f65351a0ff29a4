package com.mivalia.Jellyfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivalia.TestSupport;
import com.mivalia.ui.NoticeDialog2;
import com.mivalia.upuavsdk.UPUAV;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Starts PreviewActivity as the app does (never destroyed) and lets tests act on it like a user and the aircraft. */
abstract class PreviewTestBase {
    PreviewActivity a;
    UPUAV uav;

    @Before
    public void resetShared() throws Exception {
        // The dialog and the aircraft are process-wide singletons: start each test with new ones.
        NoticeDialog2.getInstance().dismiss();
        UPUAV.getInstance().nativeUninit();
        TestSupport.grantAllPermissions();
        setFreeSpace(100);
    }

    static void setFreeSpace(int mib) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mib * 256, mib * 256, mib * 256);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Jellyfish", Context.MODE_PRIVATE);
    }

    /** Second and later launches: the guide pictures were seen already. */
    PreviewActivity launch(String ssid) {
        prefs().edit().putBoolean("first_launcher", false).commit();
        return start(ssid);
    }

    PreviewActivity start(String ssid) {
        TestSupport.setWifi(ssid, -50);
        a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        uav = UPUAV.getInstance();
        idle(0);
        return a;
    }

    /** Runs what is due on the main thread, after letting ms of the app's time pass. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle(0);
    }

    /** What the aircraft reports, through the handler the app gave it. */
    void aircraft(int what, int arg1) {
        uav.mHandler.obtainMessage(what, arg1, 0).sendToTarget();
        idle(0);
    }

    static int res(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Puts a finger on the middle of a stick's half of the screen and moves it by (dx, dy) px. */
    void stick(int frameId, float dx, float dy) {
        View stick = ((ViewGroup) v(frameId)).getChildAt(0);
        float x = stick.getWidth() / 2, y = stick.getHeight() / 2;
        touch(stick, MotionEvent.ACTION_DOWN, x, y);
        touch(stick, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        idle(0);
    }

    void release(int frameId) {
        touch(((ViewGroup) v(frameId)).getChildAt(0), MotionEvent.ACTION_UP, 0, 0);
        idle(0);
    }

    DialogFragment dialog(String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    boolean shown(String tag) {
        return dialog(tag) != null && dialog(tag).isVisible();
    }

    /** Taps an option of the settings dialog, opening it from its icon first when needed. */
    void setting(int id) {
        if (!shown("SettingsDialog"))
            click(R.id.iv_settings);
        dialog("SettingsDialog").getView().findViewById(id).performClick();
        idle(0);
    }

    /** Presses and releases Back on a dialog's window. */
    static void back(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
