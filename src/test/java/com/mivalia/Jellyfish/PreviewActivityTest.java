/*
 * Drives the flight screen under Robolectric through the helpers of PreviewTestBase, and reads the
 * results from the fields of the test object uav, the screen's views, toasts and the NoticeDialog2
 * singleton. Each test first launches the screen on a named Wi-Fi network. Jellyfish_01 is treated
 * as the aircraft's network and HomeNet is not. The test then feeds taps, touches, battery
 * broadcasts and aircraft reports in order. Between steps it advances the main looper with idle,
 * so that posted and delayed work takes effect before the next assertion.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalia.TestSupport;
import com.mivalia.ui.NoticeDialog;
import com.mivalia.ui.NoticeDialog2;
import com.mivalia.ui.PreviewGLSurfaceView;
import com.mivalia.upuavsdk.UPUAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The flight screen's start, connection, flight commands, sticks and what the aircraft and the phone report. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest extends PreviewTestBase {
    /**
     * The five flight controls that a connection enables and that a loss or a non-aircraft network
     * disables; the connection tests loop over all of them.
     */
    private static final int[] CONTROLS = {R.id.iv_takeoff_landing, R.id.iv_pic, R.id.iv_record, R.id.iv_track, R.id.iv_motion};

    @Test
    public void firstLaunchShowsTheSevenGuidesThenConnectsOnTheAircraftWifi() {
        // The first launch toasts the next-page hint and shows the guide pictures in order. Each
        // tap on the picture moves to the next one, and no connection is made while a guide is
        // still up.
        start("Jellyfish_01");
        int[] guides = {R.drawable.show1, R.drawable.show2, R.drawable.show3, R.drawable.show4,
                R.drawable.show5, R.drawable.show6, R.drawable.show7};
        assertEquals(str(R.string.toast_next_page), toast());
        for (int guide : guides) {
            assertEquals(guide, res(v(R.id.iv_guild)));
            assertFalse(uav.mConnected);
            click(R.id.iv_guild);
        }
        // After the seventh tap the guide view is gone, the aircraft's address is connected,
        // preview runs and the first-launch flag is stored as false.
        assertEquals(View.GONE, v(R.id.iv_guild).getVisibility());
        assertEquals("192.168.2.1", uav.mAddress);
        assertTrue(uav.mPreviewing);
        for (int id : CONTROLS)
            assertTrue(v(id).isEnabled());
        assertEquals(R.drawable.takeoff, res(v(R.id.iv_takeoff_landing)));
        assertEquals(R.drawable.wifi_ok, res(v(R.id.iv_wifi)));
        assertEquals(str(R.string.toast_connect_success), toast());
        assertFalse(prefs().getBoolean("first_launcher", true));
    }

    @Test
    public void offTheAircraftWifiTheControlsStayGreyAndARefusedPermissionEndsTheScreen() {
        // Denied before launch, so the screen has to ask; the three permission names it requests
        // are answered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        launch("HomeNet");
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        assertFalse(NoticeDialog2.getInstance().isVisible());

        // A new int array holds only zeros, and 0 is PERMISSION_GRANTED, so only the second
        // permission comes back refused.
        int[] results = new int[asked.length];
        results[1] = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(1, asked, results);
        // The refusal toasts. Since HomeNet is not the aircraft's network, the Wi-Fi dialog also
        // shows and every control stays disabled with its grey picture.
        idle(0);
        assertEquals(str(R.string.toast_exit_by_permission), toast());
        assertEquals(NoticeDialog2.Wifi_Connect, NoticeDialog2.getInstance().getDialogType());
        assertTrue(NoticeDialog2.getInstance().isVisible());
        assertFalse(uav.mConnected);
        for (int id : CONTROLS)
            assertFalse(v(id).isEnabled());
        assertEquals(R.drawable.take_picture_gray, res(v(R.id.iv_pic)));
        assertEquals(R.drawable.wifi_unconnect, res(v(R.id.iv_wifi)));
        assertFalse(a.isFinishing());
        // The screen does not end at once; it is finishing only once 3000 ms have run.
        idle(3000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLossGreysTheControlsStopsRecordingAndTrackingAndEndsTheRssiPoll() {
        launch("Jellyfish_01");
        // Each 1500 ms idle lets the signal poll run: -70 gives the weak picture and -75 the bad
        // one.
        TestSupport.setWifi("Jellyfish_01", -70);
        idle(1500);
        assertEquals(R.drawable.wifi_weak, res(v(R.id.iv_wifi)));
        TestSupport.setWifi("Jellyfish_01", -75);
        idle(1500);
        assertEquals(R.drawable.wifi_bad, res(v(R.id.iv_wifi)));
        // Recording and tracking are started here so the loss below can be seen to end both.
        click(R.id.iv_record);
        click(R.id.iv_track);
        String video = uav.mRecordFile;
        assertNotNull(video);

        // This report is handled as a loss: the record file is closed and handed to the media
        // scanner, the LED goes to 0, the tracking box is hidden and the controls grey out.
        aircraft(2, 0);
        assertNull(uav.mRecordFile);
        assertEquals(0, uav.mLed);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));
        assertFalse(((PreviewGLSurfaceView) v(R.id.glSurfaceView)).getTrackDisplay());
        assertEquals(View.INVISIBLE, v(R.id.ch_record_time).getVisibility());
        for (int id : CONTROLS)
            assertFalse(v(id).isEnabled());
        assertEquals(R.drawable.fly_unconnect, res(v(R.id.iv_plane_volta)));
        // A strong signal after the loss still shows unconnected after two poll periods, so the
        // poll stopped with the loss.
        TestSupport.setWifi("Jellyfish_01", -50);
        idle(3000);
        assertEquals(R.drawable.wifi_unconnect, res(v(R.id.iv_wifi)));
        // Nine more loss reports, ten in all counting the first, bring the connect-failed toast.
        for (int i = 2; i <= 10; i++)
            aircraft(2, 0);
        assertEquals(str(R.string.toast_connect_failed), toast());

        // A report of 0 re-enables the controls and the Wi-Fi picture shows connected again.
        aircraft(0, 0);
        assertTrue(v(R.id.iv_pic).isEnabled());
        assertEquals(R.drawable.wifi_ok, res(v(R.id.iv_wifi)));
    }

    @Test
    public void takeoffLandingAndEmergencyStopOnlyWhileLanding() {
        launch("Jellyfish_01");
        ImageView onekey = v(R.id.iv_takeoff_landing);
        // A tap toasts takeoff and turns the button into the landing picture at once, but uav
        // reports flying only after FLIGHT_CHANGE_MS.
        click(R.id.iv_takeoff_landing);
        assertEquals(str(R.string.toast_takeoff), toast());
        assertEquals(R.drawable.landing, res(onekey));
        idle(UPUAV.FLIGHT_CHANGE_MS);
        assertTrue(uav.mFlying);

        // Landing, before the aircraft reports it down, a long press stops the motors.
        click(R.id.iv_takeoff_landing);
        assertEquals(str(R.string.toast_landing), toast());
        // Held 1000 ms while landing: exactly one emergency stop is sent, the aircraft is no
        // longer flying and the takeoff picture is back.
        longPress(onekey);
        assertEquals(1, uav.mEmergencyStops);
        assertFalse(uav.mFlying);
        assertEquals(R.drawable.takeoff, res(onekey));

        // Without it the aircraft reports itself landed a while after the tap.
        click(R.id.iv_takeoff_landing);
        idle(UPUAV.FLIGHT_CHANGE_MS);
        click(R.id.iv_takeoff_landing);
        assertEquals(R.drawable.landing, res(onekey));
        idle(UPUAV.FLIGHT_CHANGE_MS);
        assertEquals(R.drawable.takeoff, res(onekey));
        assertFalse(uav.mFlying);

        // Takeoff only from normal mode.
        setting(R.id.tv_headless_mode);
        // In headless mode the takeoff button belongs to the headless layout. Tapping it leaves
        // the aircraft on the ground and toasts that takeoff needs normal mode.
        click(R.id.iv_takeoff_landing_headless);
        assertFalse(uav.mFlying);
        assertEquals(str(R.string.toast_takeoff_normal_mode), toast());
    }

    /**
     * Keeps the view pressed at (5, 5) for 1000 ms between down and up, then runs what the release
     * posted.
     */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle(0);
    }

    /**
     * Compares all four channels as one string, so a failure shows the whole set at once.
     */
    private void assertMove(int roll, int pitch, int thr, int yaw) {
        assertEquals(roll + "," + pitch + "," + thr + "," + yaw,
                uav.mRoll + "," + uav.mPitch + "," + uav.mThr + "," + uav.mYaw);
    }

    @Test
    public void sticksSendTheChannelsScaledBySpeedAndSwapWithTheHandMode() {
        launch("Jellyfish_01");
        // Full right on the left stick sends yaw 255 with the other channels at their middles, so
        // in the default hand mode that stick carries yaw across.
        stick(R.id.layout_left_control, 1000, 0);
        assertMove(128, 128, 128, 255);
        release(R.id.layout_left_control);
        assertMove(128, 128, 128, 128);
        // A stick's middle reads 127 across and 128 up and down.
        stick(R.id.layout_right_control, 0, -1000);
        assertMove(127, 255, 128, 128);
        release(R.id.layout_right_control);

        // At speed 30 a full deflection moves a channel 38 from its middle: full left gives 127 -
        // 38 = 89, and full up gives 128 + 38 = 166.
        setting(R.id.tv_fly_speed_30);
        stick(R.id.layout_right_control, -1000, 0);
        assertMove(89, 128, 128, 128);
        release(R.id.layout_right_control);

        // JP hand is stored under rc_mode and swaps the sticks. The left stick now sends pitch 166
        // and the right stick throttle 166, still scaled by speed 30. The left stick is never
        // released, so its pitch stays while the right stick moves, and yaw reads the right
        // stick's across middle of 127.
        setting(R.id.tv_rc_left);
        assertEquals("JP_Hand", prefs().getString("rc_mode", null));
        stick(R.id.layout_left_control, 0, -1000);
        assertMove(127, 166, 128, 128);
        stick(R.id.layout_right_control, 0, -1000);
        assertMove(127, 166, 166, 127);
    }

    /**
     * Sends a sticky battery broadcast with scale 100, so level is the percentage, then runs its
     * handling.
     */
    private void battery(int level, boolean charging) {
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(0);
    }

    private int color(int id) {
        return a.getResources().getColor(id);
    }

    @Test
    public void phoneBatterySetsIconAndTextAndWarnsInFlight() {
        launch("Jellyfish_01");
        TextView text = v(R.id.tv_phone_volta);
        View icon = v(R.id.iv_phone_volta);
        // The icons step in bands: 50 % shows the 46 picture and 8 % the 6 one. Charging has its
        // own pictures, and 15 % turns the text red.
        battery(50, false);
        assertEquals("50%", text.getText().toString());
        assertEquals(R.drawable.phone_power_46, res(icon));
        battery(15, true);
        assertEquals(R.drawable.phone_power_charging_15, res(icon));
        assertEquals(color(R.color.colorRed), text.getCurrentTextColor());
        battery(8, false);
        assertEquals(R.drawable.phone_power_6, res(icon));
        // On the ground a low level does not blink the icon.
        idle(1000);
        assertEquals(View.VISIBLE, icon.getVisibility());

        click(R.id.iv_takeoff_landing);
        idle(UPUAV.FLIGHT_CHANGE_MS);
        // In flight 3 % raises a notice dialog and blinks the icon, which is hidden after 800 ms
        // and shown again after 1600 ms.
        battery(3, false);
        assertEquals(R.drawable.phone_power_0, res(icon));
        assertEquals(116, NoticeDialog2.getInstance().getDialogType());
        assertTrue(NoticeDialog2.getInstance().isVisible());
        idle(800);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        idle(800);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Back at 60 % the blinking stops and the text turns white again.
        battery(60, false);
        idle(1600);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(color(R.color.colorWhite), text.getCurrentTextColor());
    }

    @Test
    public void aircraftBatteryAndErrorTexts() {
        launch("Jellyfish_01");
        TextView text = v(R.id.tv_plane_volta);
        TextView info = v(R.id.tv_info);
        // The report's second value is shown as the aircraft's battery percentage: 50 gives "50%"
        // and the 46 icon.
        aircraft(48, 50);
        assertEquals("50%", text.getText().toString());
        assertEquals(R.drawable.plane_power_46, res(v(R.id.iv_plane_volta)));
        // On the ground 8 % leaves the info line empty.
        aircraft(48, 8);
        assertEquals("", info.getText().toString());

        click(R.id.iv_takeoff_landing);
        idle(UPUAV.FLIGHT_CHANGE_MS);
        // In flight the same report shows the low-battery text.
        aircraft(48, 8);
        assertEquals(R.drawable.plane_power_6, res(v(R.id.iv_plane_volta)));
        assertEquals(str(R.string.tv_plane_low_battery), info.getText().toString());
        // No error text over a battery warning.
        aircraft(96, 98);
        assertEquals(str(R.string.tv_plane_low_battery), info.getText().toString());
        // At 4 % the landing notice shows and the percentage turns red.
        aircraft(48, 4);
        assertEquals(NoticeDialog2.Plane_Low_Power_landing, NoticeDialog2.getInstance().getDialogType());
        assertTrue(NoticeDialog2.getInstance().isVisible());
        assertEquals(color(R.color.colorRed), text.getCurrentTextColor());

        // At 60 % the battery warning clears, so the next report's error text can show; a report
        // with 101 empties the line again.
        aircraft(48, 60);
        aircraft(96, 98);
        assertEquals("警告:飞机气压计数据不稳定!", info.getText().toString());
        aircraft(96, 101);
        assertEquals("", info.getText().toString());
    }

    @Test
    public void firstLandedReportAsksOnceForCalibrationWhenLevel() {
        launch("Jellyfish_01");
        // The first landed report raises the calibration prompt. Its buttons are areas of one
        // picture, touched here at 5/6 of its height in the left and right quarters.
        aircraft(64, 1);
        NoticeDialog2 dialog = NoticeDialog2.getInstance();
        assertEquals(NoticeDialog2.Calibration, dialog.getDialogType());
        assertTrue(dialog.isVisible());
        View picture = dialog.getView().findViewById(R.id.iv_notice);
        // While not level, the touch only toasts that calibration is impossible and sends no
        // calibration.
        uav.mGsensorStandingStatus = false;
        touch(picture, MotionEvent.ACTION_DOWN, picture.getWidth() / 4f, picture.getHeight() * 5 / 6f);
        assertEquals(str(R.string.toast_cannot_calibration), toast());
        uav.mGsensorStandingStatus = true;
        // While level, exactly one calibration is sent with its toast, and the prompt closes
        // within 3000 ms.
        touch(picture, MotionEvent.ACTION_DOWN, picture.getWidth() * 3 / 4f, picture.getHeight() * 5 / 6f);
        assertEquals(1, uav.mRectifyCount);
        assertEquals(str(R.string.toast_calibration), toast());
        idle(3000);
        assertFalse(dialog.isVisible());

        // The prompt is asked for only once: a second landed report leaves it closed.
        aircraft(64, 1);
        assertFalse(NoticeDialog2.getInstance().isVisible());
    }

    @Test
    public void backLeavesTheCalibrationPromptUpAndClosesTheCancelableLowBatteryNotice() {
        launch("Jellyfish_01");
        aircraft(64, 1);
        NoticeDialog2 calibration = NoticeDialog2.getInstance();
        // Back does not close the calibration prompt.
        back(calibration);
        assertEquals(NoticeDialog2.Calibration, calibration.getDialogType());
        assertTrue(calibration.isVisible());

        click(R.id.iv_takeoff_landing);
        idle(UPUAV.FLIGHT_CHANGE_MS);
        // 3 % in flight replaces it with the phone low-power notice, which back removes.
        battery(3, false);
        NoticeDialog2 lowBattery = NoticeDialog2.getInstance();
        assertEquals(NoticeDialog2.Phone_Low_Power_landing, lowBattery.getDialogType());
        assertTrue(lowBattery.isVisible());
        back(lowBattery);
        assertFalse(lowBattery.isAdded());
    }

    @Test
    public void countdownPhotoLightsTheLedForOneCountdownAtATime() {
        launch("Jellyfish_01");
        // Message 22 starts a countdown photo and sets LED 2.
        uav.mHandler.sendEmptyMessage(22);
        // One step only: Robolectric runs the count's animation to its end on a full idle.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, v(R.id.tv_countDown).getVisibility());
        assertEquals(2, uav.mLed);
        // A second request during the count starts no other count: after 4000 ms the LED is 0 and
        // the count is gone.
        uav.mHandler.sendEmptyMessage(22);
        idle(4000);
        assertEquals(0, uav.mLed);
        assertEquals(View.GONE, v(R.id.tv_countDown).getVisibility());
        // Within 3 s of the last countdown picture, a new request is dropped.
        aircraft(22, 0);
        assertEquals(0, uav.mLed);

        // With 50 free, the request is answered with the low-memory toast.
        setFreeSpace(50);
        aircraft(22, 0);
        assertEquals(str(R.string.toast_low_momery), toast());
    }

    @Test
    public void noticeDialogShowsItsPictureTextAndTheChosenButtons() {
        launch("Jellyfish_01");
        // The dialog is shown directly, and its picture, text and buttons are set only once it is
        // on screen.
        NoticeDialog dialog = new NoticeDialog();
        dialog.show(a.getFragmentManager(), "NoticeDialog");
        idle(0);
        // The neutral setting hides accept and shows cancel and continue with the given texts.
        dialog.setDialogInfo(R.drawable.dialog_calibration, R.string.toast_calibration)
                .setDialogTouchInfo(NoticeDialog.BUTTON_NEUTRAL, R.string.notice_cancel, R.string.notice_continue, 0);
        View root = dialog.getView();
        assertEquals(R.drawable.dialog_calibration, res(root.findViewById(R.id.iv_notice_icon)));
        assertEquals(str(R.string.toast_calibration), ((TextView) root.findViewById(R.id.tv_notice_info)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.tv_accept).getVisibility());
        assertEquals(str(R.string.notice_continue), ((TextView) root.findViewById(R.id.tv_continue)).getText().toString());
        // Neither the cancel button nor back closes this dialog.
        root.findViewById(R.id.tv_cancel).performClick();
        back(dialog);
        assertTrue(dialog.isVisible());

        // The positive setting hides cancel and continue, and accept removes the dialog.
        dialog.setDialogTouchInfo(NoticeDialog.BUTTON_POSITIVE, 0, 0, R.string.notice_accept);
        assertEquals(View.GONE, root.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_continue).getVisibility());
        root.findViewById(R.id.tv_accept).performClick();
        idle(0);
        assertFalse(dialog.isAdded());
    }
}
