/*
 * Checks what the flight screen does with media: photo downloads from a StubServer serving the
 * aircraft's photo folder, local recordings, the timed record flights chosen in the record mode
 * dialog, and tracking with motion following. Photo tests start the server on a temporary folder
 * before launch. They tap the photo button and compare the listing of Constant.PHOTO_PATH before
 * and after, and the server is stopped after each test. Recording tests read the record file, LED
 * and flight name from uav. They check timers by idling to just before and just after a timer
 * ends.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.mivalia.TestSupport;
import com.mivalia.stub.StubServer;
import com.mivalia.ui.PreviewGLSurfaceView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/** Photos, recordings, the special record flights, tracking and motion following from the flight screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewMediaTest extends PreviewTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by the photo tests and stopped after each test when set.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /**
     * File names now in the phone's photo folder, or an empty set when the folder can't be listed.
     */
    private static Set<String> photos() {
        String[] names = new File(Constant.PHOTO_PATH).list();
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /** Taps the photo button with the aircraft's photo server on photoDir; returns the pictures it added. */
    private Set<String> takePhoto(File photoDir) throws Exception {
        server = TestSupport.startServer(photoDir, 1, "http://dl.example/app.apk");
        launch("Jellyfish_01");
        Set<String> before = photos();
        click(R.id.iv_pic);
        assertEquals(1, uav.mPhotoCount);
        // The download finishes off the main thread, so the looper is idled first and
        // TestSupport.flush is then given 2000 ms.
        idle(100);
        TestSupport.flush(2000);
        Set<String> added = photos();
        // Only names new since the tap are kept, so photos left from earlier tests don't count.
        added.removeAll(before);
        return added;
    }

    @Test
    public void photoTapKeepsOneSuperPixelPictureAndDeletesItOnTheAircraft() throws Exception {
        File photoDir = tmp.newFolder();
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // The aircraft's folder holds this one picture. It must arrive byte for byte and then be
        // gone from that folder.
        Files.write(new File(photoDir, "IMG.jpg").toPath(), jpeg);
        Set<String> added = takePhoto(photoDir);
        assertEquals(1, added.size());
        assertArrayEquals(jpeg, Files.readAllBytes(new File(Constant.PHOTO_PATH, added.iterator().next()).toPath()));
        assertFalse(new File(photoDir, "IMG.jpg").exists());
    }

    @Test
    public void aSecondPhotoBeforeTheFirstDownloadEndsKeepsBoth() throws Exception {
        File photoDir = tmp.newFolder();
        Files.write(new File(photoDir, "IMG.jpg").toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        server = TestSupport.startServer(photoDir, 1, "http://dl.example/app.apk");
        launch("Jellyfish_01");
        Set<String> before = photos();
        // Two taps back to back, each starting its own download.
        click(R.id.iv_pic);
        click(R.id.iv_pic);
        idle(100);
        Thread.sleep(1500);   // both downloads end before either reply is handled
        TestSupport.flush(1000);
        Set<String> added = photos();
        added.removeAll(before);
        assertEquals(2, added.size());
        // Both files are handed to the media scanner under their own paths.
        for (String name : added)
            assertTrue(name, ShadowMediaScannerConnection.getSavedPaths().contains(new File(Constant.PHOTO_PATH, name).getPath()));
    }

    @Test
    public void aFailedDownloadShowsTheMessageAndLeavesNoFile() throws Exception {
        // An empty aircraft folder leaves nothing to download.
        assertTrue(takePhoto(tmp.newFolder()).isEmpty());
        assertEquals(str(R.string.toast_get_picture_failed), toast());
    }

    @Test
    public void recordTapRecordsIntoANewVideoUntilTheSecondTap() {
        launch("Jellyfish_01");
        // The file is a new .mp4 under Constant.VIDEO_PATH, and LED 1 and the record timer show
        // while it records.
        click(R.id.iv_record);
        String file = uav.mRecordFile;
        assertTrue(file, file.startsWith(Constant.VIDEO_PATH) && file.endsWith(".mp4"));
        // The aircraft's frame rate, asked for on connecting.
        assertEquals(25, uav.mRecordFps);
        assertEquals(1, uav.mLed);
        assertEquals(View.VISIBLE, v(R.id.ch_record_time).getVisibility());
        assertEquals(R.drawable.record_stop, res(v(R.id.iv_record)));

        // The second tap closes the file, which now holds data, and restores LED 0 and the start
        // picture.
        click(R.id.iv_record);
        assertNull(uav.mRecordFile);
        assertTrue(new File(file).length() > 0);
        assertEquals(0, uav.mLed);
        assertEquals(View.GONE, v(R.id.ch_record_time).getVisibility());
        assertEquals(R.drawable.record_star, res(v(R.id.iv_record)));
    }

    @Test
    public void recordingNeeds60MiBFree() {
        // 59 refuses the recording with the low-memory toast; 60 is enough.
        setFreeSpace(59);
        launch("Jellyfish_01");
        click(R.id.iv_record);
        assertNull(uav.mRecordFile);
        assertEquals(str(R.string.toast_low_momery), toast());
        assertEquals(View.GONE, v(R.id.ch_record_time).getVisibility());
        setFreeSpace(60);
        click(R.id.iv_record);
        assertNotNull(uav.mRecordFile);
    }

    /** Holds the record button 500 ms (the mode dialog opens), lets go, and starts the chosen mode. */
    private void recordMode(int option) {
        View record = v(R.id.iv_record);
        touch(record, MotionEvent.ACTION_DOWN, 5, 5);
        idle(500);
        // The dialog is checked while the button is still down, and the release starts no
        // recording, so the long press only opens the dialog.
        assertTrue(shown("RecordModeDialog"));
        touch(record, MotionEvent.ACTION_UP, 5, 5);
        idle(0);
        assertNull(uav.mRecordFile);
        dialog("RecordModeDialog").getView().findViewById(option).performClick();
        idle(0);
        dialog("RecordModeDialog").getView().findViewById(R.id.tv_start_record).performClick();
    }

    @Test
    public void recordModesFlyAndRecordUntilTheirTimers() {
        launch("Jellyfish_01");
        View ring = v(R.id.iv_record_special);
        // The 360 turn records for 18000 ms: it is still on at 17900 and off at 18000, when the
        // ring gives way to the record button again.
        recordMode(R.id.layout_rotation_record);
        assertEquals("rotate360", uav.mMediaFlight);
        assertNotNull(uav.mRecordFile);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.iv_record).getVisibility());
        idle(17900);
        assertNotNull(uav.mRecordFile);
        idle(100);
        assertNull(uav.mRecordFile);
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertEquals(View.VISIBLE, v(R.id.iv_record).getVisibility());

        // The fly-away mode disables the record button until its recording ends, within 5500 ms.
        recordMode(R.id.layout_gaze_after_record);
        assertEquals("away", uav.mMediaFlight);
        assertFalse(v(R.id.iv_record).isEnabled());
        idle(5500);
        assertNull(uav.mRecordFile);
        assertTrue(v(R.id.iv_record).isEnabled());
    }

    @Test
    public void circleFliesTheSetRadiusAndAStickMoveEndsIt() {
        launch("Jellyfish_01");
        // The short radius setting sends a circle of radius 3.
        setting(R.id.tv_rotate_short);
        recordMode(R.id.layout_rotate_point_record);
        assertEquals("circle", uav.mMediaFlight);
        assertEquals(3, uav.mCircleRadius);
        assertNotNull(uav.mRecordFile);
        // A stick move ends the circle and its recording.
        stick(R.id.layout_left_control, 0, -1000);
        assertNull(uav.mRecordFile);
        assertEquals(View.INVISIBLE, v(R.id.iv_record_special).getVisibility());
        // The circle's timer is gone: it does not end a later recording.
        click(R.id.iv_record);
        idle(15000);
        assertNotNull(uav.mRecordFile);
    }

    @Test
    public void trackingByTapSendsThePointAsFractionsAndMotionFollowingEndsIt() {
        launch("Jellyfish_01");
        PreviewGLSurfaceView video = v(R.id.glSurfaceView);
        // The GL thread, which tells the renderer the surface size, does not run under Robolectric.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(video, "mRenderer"), "onSurfaceChanged",
                ClassParameter.from(GL10.class, null), ClassParameter.from(int.class, 800),
                ClassParameter.from(int.class, 400));
        // Tracking hides the sticks and turns the track button green.
        click(R.id.iv_track);
        assertEquals(View.GONE, v(R.id.layout_rc).getVisibility());
        assertEquals(R.drawable.track_green, res(v(R.id.iv_track)));
        // With the surface at 800 x 400, a tap at (200, 300) is sent as 200 / 800 = 0.25 and 300 /
        // 400 = 0.75.
        touch(video, MotionEvent.ACTION_DOWN, 200, 300);
        touch(video, MotionEvent.ACTION_UP, 200, 300);
        assertArrayEquals(new float[]{0.25f, 0.75f}, uav.mTrackTarget, 0);
        assertTrue(uav.mTracking);

        // Motion following turns tracking off and brings the sticks back.
        click(R.id.iv_motion);
        assertTrue(uav.mMotion);
        assertFalse(uav.mTracking);
        assertEquals(View.VISIBLE, v(R.id.layout_rc).getVisibility());
        assertEquals(R.drawable.track_white, res(v(R.id.iv_track)));
        // The aircraft starts following: recording starts with it, and ends when following is switched off.
        aircraft(20, 0);
        assertNotNull(uav.mRecordFile);
        click(R.id.iv_motion);
        assertFalse(uav.mMotion);
        assertNull(uav.mRecordFile);
        assertEquals(R.drawable.motion_unactivate, res(v(R.id.iv_motion)));

        // Two taps turn tracking on and off again; off hides the track box and shows the sticks.
        click(R.id.iv_track);
        click(R.id.iv_track);
        assertFalse(uav.mTracking);
        assertFalse(video.getTrackDisplay());
        assertEquals(View.VISIBLE, v(R.id.layout_rc).getVisibility());
    }
}
