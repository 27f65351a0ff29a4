/*
 * Robolectric tests of the media gallery that work on real files. Each test builds JPEGs and stub
 * MP4s under the app's media folders, with last-modified times set from an age so the gallery's
 * newest-first order is known in advance, then starts FileManageActivity through an
 * ActivityController. Interaction goes through small helpers that click a view or a grid cell and
 * then flush posted work with TestSupport. Every assertion therefore reads the settled grid,
 * toasts, dialogs found by tag, intents the activity started, and files left on disk. Two tests
 * swap in a media list whose clear or iteration blocks on a latch, pausing the background load at
 * a chosen point.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivalia.TestSupport;
import com.mivalia.bean.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * The zh locale makes the literal toast and label texts below match, and the 640×360 dp landscape
 * qualifier fixes the screen the grid is laid out on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-w640dp-h360dp-land")
public class FileManageActivityTest {
    /**
     * Base time in ms for file ages: a file of age n gets last-modified T0 − n·1000, so IMG_3 of
     * age 3 sits at T0 − 3000 and sorts after age 0 and before age 4.
     */
    private static final long T0 = 1700000000000L;
    /**
     * controller, activity and grid are set by start(); they stay null in a test that never calls
     * it.
     */
    private ActivityController<FileManageActivity> controller;
    private FileManageActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // Emptying the media tree first keeps files from an earlier test out of this one's
        // gallery.
        delete(new File(Constant.MEDIA_PATH));
        TestSupport.grantAllPermissions();
        // Every test starts on an ordinary network; the offline share case clears the active
        // network and calls setWifi again to come back online.
        TestSupport.setWifi("home", -50);
    }

    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete does not remove a non-empty directory.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** A real JPEG of w×h saved as the app saves pictures; age orders the gallery (newest first). */
    private static File picture(String name, int w, int h, int age) throws Exception {
        File f = new File(Constant.PHOTO_PATH, name + ".jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An all-zero ARGB bitmap compressed at quality 90 still yields a decodable JPEG of
            // w×h, so aspect() on the preview reads w/h back, e.g. 40×40 gives 1 and 32×18 about
            // 1.78.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The 1000L makes the product a long before it is subtracted from T0.
        f.setLastModified(T0 - age * 1000L);
        return f;
    }

    /** A video file; the retriever reports durationMs for it. */
    private static File video(String name, int durationMs, int age) throws Exception {
        File f = new File(Constant.VIDEO_PATH, name + ".mp4");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bytes only make the file exist; its duration comes from the metadata registered
            // for this exact path below, so the retriever must be given f.getPath() for the lookup
            // to hit.
            out.write(new byte[64]);
        }
        f.setLastModified(T0 - age * 1000L);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return f;
    }

    private void start() throws Exception {
        start(null);
    }

    /** Starts the gallery; a non-null list stands in for its list of all media while it loads. */
    private void start(ArrayList<FileInfo> media) throws Exception {
        // Built but not yet created, so the list can be swapped in before onCreate runs.
        controller = Robolectric.buildActivity(FileManageActivity.class);
        if (media != null)
            ReflectionHelpers.setField(controller.get(), "mMediaDataList", media);
        // setup() runs create, start, postCreate and resume and makes the window visible.
        activity = controller.setup().get();
        grid = activity.findViewById(R.id.gv_media);
        // The first load gets a larger flush than the taps (1000 against 100 or 300) before the
        // grid is read.
        TestSupport.flush(1000);
    }

    /** A media list at which the gallery's load waits, at its start or at its split by type, until go opens. */
    private static ArrayList<FileInfo> waitingAt(final boolean split, final CountDownLatch go) {
        return new ArrayList<FileInfo>() {
            private void await() {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    // Overridden ArrayList methods cannot throw InterruptedException, so an
                    // interrupt surfaces as an unchecked exception in the thread that was waiting.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void clear() {
                // Which override blocks picks the stop point: clear() when split is false,
                // iterator() when it is true; the other method behaves as in ArrayList. Once go is
                // counted down every later await returns at once.
                if (!split)
                    await();
                super.clear();
            }

            @Override
            public Iterator<FileInfo> iterator() {
                if (split)
                    await();
                return super.iterator();
            }
        };
    }

    private void tap(int id) throws Exception {
        activity.findViewById(id).performClick();
        TestSupport.flush(100);
    }

    private void tapCell(int position) throws Exception {
        // The cell view is taken as child number position, which matches the adapter position only
        // while the grid's first child is item 0; the position is also passed as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        TestSupport.flush(300);
    }

    private boolean shown(int position, int id) {
        return grid.getChildAt(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String toast() {
        // getTextOfLatestToast returns null before any toast and toString() then throws, so call
        // this only after an action expected to toast.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private DialogFragment dialog(String tag) {
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A missing tag and a fragment that exists but is not visible both give null, which is how
        // the tests tell that a dialog closed.
        return d != null && d.isVisible() ? d : null;
    }

    private void tapInDialog(String tag, int id) throws Exception {
        // The dialog must be showing, or dialog(tag) is null and this throws.
        dialog(tag).getDialog().findViewById(id).performClick();
        TestSupport.flush(100);
    }

    /** width / height of the picture the view shows. */
    private static float aspect(ImageView v) {
        Drawable d = v.getDrawable();
        // Intrinsic sizes of the drawable, not of the view, so the ratio is the picture's own
        // however the view scales it.
        return d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // MSCALE_X of the image matrix is the horizontal scale the picture is drawn at; the tests
        // compare it with the scale read right after a file is shown.
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers on the view's centre move apart from `from` to `to` px each side. */
    private static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float cx = v.getWidth() / 2f;
        float cy = v.getHeight() / 2f;
        // Pointer index 1 packed into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger rather than the first.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Finger 0 goes down alone, from px left of centre, before finger 1 joins on the right.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from, cy, 0));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, from));
        // The distance between the fingers goes from 2·from to 2·to in one move: pinch(v, 20, 30)
        // widens 40 px to 60 px, a factor of 1.5.
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, cx, cy, to));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, cx, cy, to));
        // Finger 1 lifts first, then finger 0 at its last place, ending the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx - to, cy, 0));
    }

    private static MotionEvent fingers(long t, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        // Two pointers, then metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0; every event of a pinch shares downTime and eventTime
        // t.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering a PackageInfo with the shadow package manager is what lets the activity's
        // package lookup find the client, turning the not-installed toast into a real share.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void browse_pagesTabsAndEmptyTab() throws Exception {
        // 21 pictures: a square one of age 0 that sorts first and is previewed, then twenty 32×18
        // ones of ages 1 to 20.
        picture("newest", 40, 40, 0);
        for (int i = 1; i <= 20; i++) {
            picture("IMG_" + i, 32, 18, i);
        }
        start();

        ScrollView sv = activity.findViewById(R.id.sv_media);
        ImageView preview = activity.findViewById(R.id.pv_picture);
        // Only 20 of the 21 cells come on the first page, so the last picture can only arrive
        // through the paging below.
        assertEquals(20, grid.getChildCount());
        assertNull(sv.getBackground());
        assertEquals(1f, aspect(preview), 0.01f);   // the newest (square) picture is previewed
        assertTrue(shown(0, R.id.iv_item_border));
        assertFalse(shown(1, R.id.iv_item_border));

        // Lifting the finger at the bottom of the grid loads the next page, then says it's the end.
        for (String expected : new String[]{"正在加载更多…", "已经到底了"}) {
            // Scrolling to grid height minus viewport height puts the scroll view at its lowest
            // offset.
            sv.scrollTo(0, grid.getHeight() - sv.getHeight());
            long t = SystemClock.uptimeMillis();
            // Only an ACTION_UP is sent, since lifting the finger at the bottom is what loads. The
            // first pass adds the 21st cell with the loading toast; the second finds nothing left,
            // toasts the end, and the count stays 21.
            sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
            TestSupport.flush(300);
            assertEquals(expected, toast());
            assertEquals(21, grid.getChildCount());
        }

        tap(R.id.tv_video);
        assertEquals(0, grid.getChildCount());
        // The scroll view gets a background while the tab is empty and loses it again on a tab
        // with files.
        assertNotNull(sv.getBackground());
        assertEquals(16 / 9f, aspect(preview), 0.05f);   // the default picture
        // The video tab shows v_video even with no file to preview.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_video).getVisibility());

        tap(R.id.tv_picture);
        assertEquals(20, grid.getChildCount());
        assertNull(sv.getBackground());
        assertTrue(shown(0, R.id.iv_item_border));
    }

    @Test
    public void preview_zoomsPicturesAndPlaysVideos() throws Exception {
        // 65000 ms is 65 s, shown as 01:05 in minutes and seconds; at age 0 the clip is cell 0 and
        // is previewed ahead of the picture of age 1.
        File clip = video("VID_1", 65000, 0);
        picture("IMG_1", 40, 40, 1);
        start();

        // The first cell, a video: its duration in the cell and on the stamp; no zoom.
        ImageView photo = activity.findViewById(R.id.pv_picture);
        TextView duration = activity.findViewById(R.id.tv_duration);
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_duration)).getText().toString());
        assertTrue(activity.findViewById(R.id.iv_video).isShown());
        assertEquals("01:05", duration.getText().toString());
        float fitted = scale(photo);
        // On a video the same pinch leaves the image scale as fitted.
        pinch(photo, 20, 200);
        assertEquals(fitted, scale(photo), 0.001f);

        // A picture zooms with a pinch, up to the max scale; the stamp goes.
        tapCell(1);
        assertFalse(activity.findViewById(R.id.iv_video).isShown());
        fitted = scale(photo);
        pinch(photo, 20, 30);
        // A 20→30 pinch widens the fingers by 1.5, and the picture's scale grows by the same
        // factor.
        assertEquals(1.5f * fitted, scale(photo), 0.01f);
        // A 20→400 pinch asks for 20 times, which the view caps at getMaxScale() times the fitted
        // scale.
        pinch(photo, 20, 400);
        assertEquals(((com.mivalia.ui.PhotoView) photo).getMaxScale() * fitted, scale(photo), 0.01f);

        // The stamp plays the video with a seek bar and play/pause.
        tapCell(0);
        tap(R.id.iv_video);
        VideoView vv = activity.findViewById(R.id.vv_video);
        assertTrue(vv.isShown());
        ShadowVideoView player = shadowOf(vv);
        assertEquals(clip.getPath(), player.getVideoPath());
        // The shadow player never prepares on its own: the test sets the duration and calls the
        // prepared listener, after which playback runs and the seek bar and total time read 65000
        // ms.
        player.setDuration(65000);
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(vv.isPlaying());
        assertEquals(65000, ((SeekBar) activity.findViewById(R.id.sb_progress)).getMax());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());
        // Tapping the video area pauses playback and shows the play/pause button.
        tap(R.id.layout_video);
        assertFalse(vv.isPlaying());
        assertTrue(activity.findViewById(R.id.iv_start_pause).isShown());
        // Progress updates run while the gallery shows and stop with it.
        Handler progress = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mVideoFragment"), "mHandler");
        assertTrue(progress.hasMessages(0x10));
        controller.pause().stop();
        assertFalse(progress.hasMessages(0x10));
        controller.restart().start().resume();

        // A video the player cannot play says so.
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("无法播放该视频", toast());

        // Choosing another file leaves the player.
        tapCell(1);
        assertFalse(vv.isShown());
    }

    @Test
    public void aStopDuringTheScanStillShowsTheGalleryOnReturn() throws Exception {
        picture("IMG_1", 32, 18, 0);
        CountDownLatch go = new CountDownLatch(1);
        // The load blocks in clear() until go opens.
        start(waitingAt(false, go));
        // The activity stops while the load is held, and go opens only afterwards, so the load
        // finishes while the activity is stopped.
        controller.pause().stop();
        go.countDown();
        TestSupport.flush(1000);
        controller.restart().start().resume();
        TestSupport.flush(300);
        // After the return the grid holds the one picture.
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void deleteWaitsForTheLoadStillSplittingTheFiles() throws Exception {
        picture("IMG_1", 32, 18, 0);
        CountDownLatch go = new CountDownLatch(1);
        // Here the load passes clear() and blocks at iteration, while files are being split by
        // type, so select and delete are tried during the load.
        start(waitingAt(true, go));
        tap(R.id.tv_select);
        tapCell(0);
        tap(R.id.iv_delete);
        // While held, delete answers with the wait-for-loading toast instead of a dialog; once go
        // opens and the load ends, the same tap opens DeleteDialog.
        assertEquals(activity.getString(R.string.toast_wait_loading_data), toast());
        go.countDown();
        TestSupport.flush(1000);
        tap(R.id.iv_delete);
        assertNotNull(dialog("DeleteDialog"));
    }

    @Test
    public void delete_asksForTheSelectedFilesAndRemovesThem() throws Exception {
        // Newest-first order by age gives cells IMG_1, IMG_2, IMG_3, VID_1, so cells 1 and 3 are
        // files[1] and files[3].
        File[] files = {picture("IMG_1", 32, 18, 0), picture("IMG_2", 32, 18, 1),
                picture("IMG_3", 32, 18, 2), video("VID_1", 3000, 3)};
        start();

        // Outside select mode nothing is selected, so delete only toasts.
        tap(R.id.iv_delete);
        assertEquals("请先选择文件", toast());

        tap(R.id.tv_select);
        assertEquals("取消", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        tapCell(1);
        tapCell(3);
        assertTrue(shown(1, R.id.iv_check));
        assertTrue(shown(3, R.id.iv_check));
        assertFalse(shown(0, R.id.iv_check));

        tap(R.id.iv_delete);
        TextView notice = dialog("DeleteDialog").getDialog().findViewById(R.id.tv_delete_notice);
        // The notice text carries the number of selected files, 2.
        assertTrue(notice.getText().toString().contains("2"));
        // Cancel closes the dialog and leaves all four cells and files.
        tapInDialog("DeleteDialog", R.id.tv_cancel_delete);
        assertNull(dialog("DeleteDialog"));
        assertEquals(4, grid.getChildCount());
        assertTrue(files[1].exists() && files[3].exists());

        tap(R.id.iv_delete);
        tapInDialog("DeleteDialog", R.id.tv_delete_file);
        assertNull(dialog("DeleteDialog"));
        assertFalse(files[1].exists());
        assertFalse(files[3].exists());
        assertTrue(files[0].exists() && files[2].exists());
        // Two cells remain and select mode ends, the button showing its select label again; the
        // video tab is then empty because VID_1 was one of the deleted files.
        assertEquals(2, grid.getChildCount());
        assertEquals("选择", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        tap(R.id.tv_video);
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void share_sendsTheSelectedPicturesToTheChosenApp() throws Exception {
        File[] files = {picture("IMG_1", 32, 18, 0), picture("IMG_2", 32, 18, 1)};
        start();
        tap(R.id.tv_select);
        tapCell(0);
        tapCell(1);

        tap(R.id.iv_share);
        assertNotNull(dialog("ShareDialog"));
        // With both pictures selected, a share to a client that is not installed only toasts,
        // closes the dialog and starts nothing.
        tapInDialog("ShareDialog", R.id.iv_wechat);
        assertEquals("请先安装微信客户端！", toast());
        assertNull(dialog("ShareDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the client package exists, the timeline icon sends both picture URIs in one
        // ACTION_SEND_MULTIPLE to a fixed component, granting read permission on them, and ends
        // the selection.
        install("com.tencent.mm");
        tap(R.id.iv_share);
        tapInDialog("ShareDialog", R.id.iv_wxcircle);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.contains(Uri.fromFile(files[0])) && streams.contains(Uri.fromFile(files[1])));
        assertEquals(2, streams.size());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("正在分享到微信", toast());
        assertFalse(shown(0, R.id.iv_check));   // the selection ends with the share

        tap(R.id.tv_select);
        tapCell(1);
        tap(R.id.iv_share);
        tapInDialog("ShareDialog", R.id.iv_more);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals("image/*", inner.getType());
        assertEquals(Uri.fromFile(files[1]), inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void share_refusesMixesAndOfflineAndSendsOneVideo() throws Exception {
        // Cells by age: 0 is the picture, 1 and 2 are the videos.
        picture("IMG_1", 32, 18, 0);
        File clip = video("VID_1", 3000, 1);
        video("VID_2", 3000, 2);
        start();

        tap(R.id.iv_share);
        assertEquals("请先选择文件", toast());
        tap(R.id.tv_select);
        tapCell(0);
        tapCell(1);
        tap(R.id.iv_share);   // a picture with a video
        assertEquals("只能分享多张图片或一个视频", toast());
        // Tapping cell 0 again drops the picture and cell 2 adds the second video, leaving two
        // videos; the toast is reset first so the assertion must see a new one.
        tapCell(0);
        tapCell(2);
        ShadowToast.reset();
        tap(R.id.iv_share);   // two videos
        assertEquals("只能分享多张图片或一个视频", toast());
        assertNull(dialog("ShareDialog"));

        // Dropping cell 2 leaves one video, which passes the type rule; with no active network the
        // share stops at the offline toast.
        tapCell(2);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.iv_share);
        assertEquals("网络未连接，请连接互联网后再分享", toast());
        assertNull(dialog("ShareDialog"));

        TestSupport.setWifi("home", -50);
        tap(R.id.iv_share);
        tapInDialog("ShareDialog", R.id.iv_douyin);
        assertEquals("请先安装抖音客户端！", toast());
        install("com.ss.android.ugc.aweme");
        tap(R.id.iv_share);
        tapInDialog("ShareDialog", R.id.iv_douyin);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.aweme", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(clip), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tabSwitch_dropsTheSelectionOfTheTabLeft() throws Exception {
        // Six pictures of ages 0 to 5 and a video of age 9 put IMG_5 at cell 5 and the video last,
        // at cell 6.
        for (int i = 0; i < 6; i++) {
            picture("IMG_" + i, 32, 18, i);
        }
        video("VID_1", 3000, 9);
        start();
        tap(R.id.tv_select);
        tapCell(5);
        // Leaving the all tab drops its selection; the video tab's single cell is not checked.
        tap(R.id.tv_video);   // one cell here: position 5 of the "all" tab is no cell of it
        assertEquals(1, grid.getChildCount());
        assertFalse(shown(0, R.id.iv_check));

        tap(R.id.tv_all);
        assertFalse(shown(5, R.id.iv_check));
        tap(R.id.tv_select);
        // Back on the all tab the picture is unchecked, and in a new select mode one tap checks
        // it, so no stale selected state is left to toggle off.
        tapCell(5);   // one tap selects it again
        assertTrue(shown(5, R.id.iv_check));
    }

    @Test
    public void delete_leavesOneBorder_onTheCellTappedNext() throws Exception {
        for (int i = 0; i < 4; i++) {
            picture("IMG_" + i, 32, 18, i);
        }
        start();
        // Cell 2 is shown and bordered before select mode; deleting cell 3 then moves the border
        // to cell 0.
        tapCell(2);
        tap(R.id.tv_select);
        tapCell(3);
        tap(R.id.iv_delete);
        tapInDialog("DeleteDialog", R.id.tv_delete_file);
        assertTrue(shown(0, R.id.iv_item_border));

        // The next tap borders cell 1 and takes the border off cell 0.
        tapCell(1);
        assertTrue(shown(1, R.id.iv_item_border));
        assertFalse(shown(0, R.id.iv_item_border));
    }
}
