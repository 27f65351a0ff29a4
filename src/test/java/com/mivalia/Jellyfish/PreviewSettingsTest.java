/*
 * Checks the settings dialog of the flight screen and the gestures that open it. Options are
 * selected through setting(), and results are read from uav, the visible layout or the shown
 * dialogs. The flight mode test adds a shadow accelerometer before launch so that gravity mode has
 * a sensor to listen to. Touch tests either touch one view directly or send events through the
 * window's decor view, so that the video area and the sticks both see them.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalia.ui.NoticeDialog2;
import com.mivalia.ui.RockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The settings dialog of the flight screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSettingsTest extends PreviewTestBase {

    /**
     * Exactly one of the three mode layouts is visible and the other two are gone.
     */
    private void assertLayout(int shown) {
        for (int id : new int[]{R.id.layout_normal, R.id.layout_headless, R.id.layout_gravity})
            assertEquals(id == shown ? View.VISIBLE : View.GONE, v(id).getVisibility());
    }

    @Test
    public void flightModesSwitchTheLayoutWhenTheAircraftConfirmsAndGravityTiltsTheStick() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        launch("Jellyfish_01");
        // Headless is sent to uav, and the headless layout shows with its toast.
        setting(R.id.tv_headless_mode);
        assertTrue(uav.mHeadless);
        assertLayout(R.id.layout_headless);
        assertEquals(str(R.string.toast_open_headless), toast());

        setting(R.id.tv_gravity_mode);
        assertLayout(R.id.layout_gravity);
        assertEquals(str(R.string.toast_open_gravity), toast());
        // Right edge down: the roll/pitch stick goes right.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-6f, 0f, 7.7f}).build());
        assertTrue("roll " + uav.mRoll, uav.mRoll > 240);
        assertEquals(128, uav.mPitch);
        // The neutral signal (0, 0) brings the stick back to its centre.
        ((RockerView) ((ViewGroup) v(R.id.layout_right_control)).getChildAt(0)).updateView(0, 0);
        assertTrue("roll " + uav.mRoll, Math.abs(uav.mRoll - 128) <= 1);
        assertTrue("pitch " + uav.mPitch, Math.abs(uav.mPitch - 128) <= 1);

        // Going back to normal mode unregisters the accelerometer listener.
        setting(R.id.tv_normal_mode);
        assertFalse(uav.mHeadless);
        assertLayout(R.id.layout_normal);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void offlineTheModeOptionsSendNothing() {
        launch("HomeNet");
        // HomeNet is not the aircraft's network, so nothing is sent and the layout stays normal.
        setting(R.id.tv_headless_mode);
        assertFalse(uav.mHeadless);
        assertLayout(R.id.layout_normal);
    }

    @Test
    public void calibrationOnlyWhenLandedAndLevel() {
        launch("Jellyfish_01");
        uav.mGsensorStandingStatus = false;
        // While not level, calibration is refused with a toast; once level, one calibration is
        // sent.
        setting(R.id.iv_calib);
        assertEquals(0, uav.mRectifyCount);
        assertEquals(str(R.string.toast_cannot_calibration), toast());
        uav.mGsensorStandingStatus = true;
        setting(R.id.iv_calib);
        assertEquals(1, uav.mRectifyCount);
        assertEquals(str(R.string.toast_calibration), toast());
        // After a takeoff tap no further calibration is sent.
        click(R.id.iv_takeoff_landing);
        setting(R.id.iv_calib);
        assertEquals(1, uav.mRectifyCount);
    }

    @Test
    public void handModeLabelSwapsAndIsKeptForTheNextStart() {
        launch("Jellyfish_01");
        // JP hand swaps the two labels, so the left one now reads AM hand.
        setting(R.id.tv_rc_left);
        View settings = dialog("SettingsDialog").getView();
        assertEquals(str(R.string.AM_hand), ((TextView) settings.findViewById(R.id.tv_rc_left)).getText().toString());
        assertEquals(str(R.string.JP_hand), ((TextView) settings.findViewById(R.id.tv_rc_right)).getText().toString());
        setting(R.id.iv_pre_setting_menu);
        assertFalse(shown("SettingsDialog"));

        // A new launch reads the stored hand mode.
        launch("Jellyfish_01");
        // JP hand: the left stick flies roll and pitch.
        stick(R.id.layout_left_control, 1000, 0);
        assertEquals(255, uav.mRoll);
        assertEquals(128, uav.mYaw);
    }

    @Test
    public void aLeftDragOffTheIconOpensTheSettings() {
        launch("Jellyfish_01");
        View icon = v(R.id.iv_settings);
        // A 100 px leftward drag is not enough to open the dialog, but 300 px is.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, -100, 10);
        idle(0);
        assertFalse(shown("SettingsDialog"));
        touch(icon, MotionEvent.ACTION_MOVE, -300, 10);
        idle(0);
        assertTrue(shown("SettingsDialog"));
    }

    /** A touch sent through the window as the system sends it: to the views under it, then the activity. */
    private void screen(long down, int action, long ms, float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + ms, action, x, y, 0));
        idle(0);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void aLeftFlingOverTheVideoOpensTheSettingsWhileAStickDragMovesTheStick() {
        launch("Jellyfish_01");
        View sticks = v(R.id.layout_rc);
        // Half of the sticks' top lies over the video, and the middle of their height lies over
        // the sticks.
        int w = sticks.getWidth(), videoY = sticks.getTop() / 2, stickY = sticks.getTop() + sticks.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe across 60 % of the width in 20 ms over the video opens the
        // settings and leaves roll at its middle.
        screen(t, MotionEvent.ACTION_DOWN, 0, w * 0.8f, videoY);
        screen(t, MotionEvent.ACTION_MOVE, 10, w * 0.5f, videoY);
        screen(t, MotionEvent.ACTION_UP, 20, w * 0.2f, videoY);
        assertTrue(shown("SettingsDialog"));
        assertEquals(128, uav.mRoll);
        setting(R.id.iv_pre_setting_menu);

        t = SystemClock.uptimeMillis();
        // The same kind of drag over the left stick sends yaw 255, and 128 on release, without
        // opening the settings.
        screen(t, MotionEvent.ACTION_DOWN, 0, w / 4f, stickY);
        screen(t, MotionEvent.ACTION_MOVE, 10, w / 4f + 300, stickY);
        assertEquals(255, uav.mYaw);
        screen(t, MotionEvent.ACTION_UP, 20, w / 4f + 300, stickY);
        assertEquals(128, uav.mYaw);
        assertFalse(shown("SettingsDialog"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void helpPagesThroughTwelvePicturesAndCloses() {
        launch("Jellyfish_01");
        // Help closes the settings and opens the picture pages.
        setting(R.id.iv_help);
        assertFalse(shown("SettingsDialog"));
        NoticeDialog2 help = NoticeDialog2.getInstance();
        assertTrue(help.isVisible());
        View page = help.getView().findViewById(R.id.iv_notice);
        // The page arrows sit at mid height (±40 px), below the 120 px close corner.
        int w = page.getWidth(), y = page.getHeight() / 2 + 30;
        // Twelve right taps show help2 through help12, and the last tap stays on help12. A left
        // tap goes back to help11, and a tap in the top right corner closes the pages.
        for (int i = 2; i <= 13; i++) {
            touch(page, MotionEvent.ACTION_DOWN, w - 10, y);
            assertEquals(drawable("help" + Math.min(i, 12)), res(page));
        }
        touch(page, MotionEvent.ACTION_DOWN, 10, y);
        assertEquals(drawable("help11"), res(page));
        touch(page, MotionEvent.ACTION_DOWN, w - 10, 10);
        idle(0);
        assertFalse(help.isVisible());
    }

    private int drawable(String name) {
        return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
    }

    @Test
    public void helpIsOnlyInChinese() {
        // Outside the zh locale the help option does nothing and the settings stay open.
        launch("Jellyfish_01");
        setting(R.id.iv_help);
        assertFalse(NoticeDialog2.getInstance().isVisible());
        assertTrue(shown("SettingsDialog"));
    }
}
