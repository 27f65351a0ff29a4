/*
 * Robolectric tests of the login screen under the zh locale: the user notice that must be accepted
 * once, SMS login against a StubServer started through TestSupport, third-party sign-in, and the
 * greeting for a saved account. State that outlives one activity sits in the app's
 * SharedPreferences, which the tests both seed and read, so a second launch in the same test sees
 * what the first saved. Clicks and taps idle the main looper, and network round trips are waited
 * for with TestSupport.flush before toasts, preferences or the server's recorded data are checked.
 */
package com.mivalia.Jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivalia.TestSupport;
import com.mivalia.stub.StubServer;
import com.mivalia.ui.LoginFragment;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LoginActivityTest {
    /**
     * An 11-digit number; dropping its first digit gives a 10-digit one the form rejects.
     */
    private static final String PHONE = "13800138000";
    /**
     * Only set by tests that keep a server running; tearDown stops it so the next test starts
     * without one.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static SharedPreferences sp() {
        // The preferences file the login state is checked and seeded in, always under Constant
        // keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Jellyfish", Context.MODE_PRIVATE);
    }

    private static Activity launch() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs work the activity posted during startup before the test looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Down and up 50 ms apart on the view itself: a clickable view turns the pair into a
        // click, a non-clickable one ignores it, which is how the accept button is shown to be
        // inert.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String greeting(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_login_success_notice)).getText().toString();
    }

    @Test
    public void noticeIsAcceptedOnlyWithTheReadBoxTickedAndStaysAccepted() {
        Activity a = launch();
        View notice = a.findViewById(R.id.layout_user_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());

        Spanned notes = (Spanned) ((TextView) a.findViewById(R.id.tv_notice)).getText();
        Set<String> links = new HashSet<>();
        // Every clickable span's text and every 《…》 title in the notice are collected; the two
        // sets must be equal and hold three titles, so each title is a link and no link is
        // anything else.
        for (ClickableSpan link : notes.getSpans(0, notes.length(), ClickableSpan.class)) {
            links.add(notes.subSequence(notes.getSpanStart(link), notes.getSpanEnd(link)).toString());
        }
        Set<String> titles = new HashSet<>();
        Matcher m = Pattern.compile("《[^》]*》").matcher(notes);
        while (m.find()) {
            titles.add(m.group());
        }
        assertEquals(3, titles.size());
        assertEquals(titles, links);

        // Accept does nothing until the read box is ticked: two taps on read leave it unticked, so
        // accept still fails; a third tap ticks it, showing iv_guo, and accept then hides the
        // notice.
        tap(a, R.id.tv_user_notes_accept);
        tap(a, R.id.iv_read);
        tap(a, R.id.iv_read);
        tap(a, R.id.tv_user_notes_accept);
        assertEquals(View.VISIBLE, notice.getVisibility());
        tap(a, R.id.iv_read);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_guo).getVisibility());
        tap(a, R.id.tv_user_notes_accept);
        assertEquals(View.GONE, notice.getVisibility());

        // A fresh launch keeps the notice hidden, so acceptance is stored, not held only by the
        // first activity.
        assertEquals(View.GONE, launch().findViewById(R.id.layout_user_notice).getVisibility());
    }

    @Test
    public void loginFormLinksOpenTheNoticeAtTheirSection() {
        // The notice is already accepted, so the login form is what shows.
        sp().edit().putBoolean(Constant.KEY_User_Notice, true).apply();
        Activity a = launch();
        View notice = a.findViewById(R.id.layout_user_notice);
        ScrollView sv = (ScrollView) a.findViewById(R.id.sv_notice);
        assertEquals(View.GONE, notice.getVisibility());

        TextView form = (TextView) a.findViewById(R.id.tv_login_notice);
        Spanned text = (Spanned) form.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Span order follows the text: the first link is the user agreement, the second the
        // disclaimer.
        assertEquals("用户协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("免责声明", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        links[0].onClick(form);
        // idleFor 100 ms lets the posted scroll to the section run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_notice_bottom).getVisibility());
        // The first link opens the notice read-only, with back shown and the accept bar hidden,
        // scrolled down to its section; the second link's section is at the top, scroll 0.
        assertTrue(sv.getScrollY() > 0);

        links[1].onClick(form);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, sv.getScrollY());

        tap(a, R.id.iv_back);
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void smsLoginWithTheServersCode() throws Exception {
        server = TestSupport.startServer(new File("target"), 1, "http://dl.example/app.apk");
        Activity a = launch();
        View getCode = a.findViewById(R.id.tv_getSmsCode);
        View login = a.findViewById(R.id.tv_login);

        // Ten digits keep the code button disabled; the full eleven enable it.
        type(a, R.id.ev_phone_num, PHONE.substring(1));
        assertFalse(getCode.isEnabled());
        type(a, R.id.ev_phone_num, PHONE);
        assertTrue(getCode.isEnabled());
        click(a, R.id.tv_getSmsCode);
        TestSupport.flush(1500);
        // The code is read back from the stub by phone number and is 8 digits long.
        String code = server.smsCode(PHONE);
        assertEquals(8, code.length());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_sms_code, code.substring(1));
        assertFalse(login.isEnabled());
        // A wrong code of the right length: all ones when the real code starts with 0, else all
        // zeros, so its first digit always differs from the real one, yet it still enables login.
        type(a, R.id.et_sms_code, code.startsWith("0") ? "11111111" : "00000000");
        assertTrue(login.isEnabled());
        click(a, R.id.tv_login);
        TestSupport.flush(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a rejected code the button is enabled again and no greeting view exists, so the
        // form remains.
        assertTrue(login.isEnabled());
        assertNull(a.findViewById(R.id.tv_login_success_notice));

        type(a, R.id.et_sms_code, code);
        click(a, R.id.tv_login);
        TestSupport.flush(1500);
        // A successful SMS login stores the platform, the phone as nickname and a 32-character
        // token, and greets the user by phone.
        assertEquals("jellyfish", sp().getString(Constant.KEY_Login_Platform, null));
        assertEquals(PHONE, sp().getString(Constant.KEY_Nickname, null));
        assertEquals(32, sp().getString(Constant.KEY_Jellyfish_Token, "").length());
        assertTrue(greeting(a).startsWith("用户" + PHONE + "，你好"));
    }

    @Test
    public void withoutTheServerNoOneLogsIn() throws Exception {
        // Starting and then stopping a stub leaves nothing answering, so both the code request and
        // the login fail with their toasts.
        TestSupport.startServer(new File("target"), 1, "http://dl.example/app.apk").stop();
        Activity a = launch();
        type(a, R.id.ev_phone_num, PHONE);
        click(a, R.id.tv_getSmsCode);
        TestSupport.flush(1000);
        assertEquals("获取验证码失败!", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_sms_code, "12345678");
        click(a, R.id.tv_login);
        TestSupport.flush(1000);
        assertEquals("登录失败，请重新请求验证码！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.tv_login).isEnabled());

        // A changed phone with the stale code still logs nobody in: the platform stays unset and
        // no greeting appears.
        type(a, R.id.ev_phone_num, "18612345678");
        click(a, R.id.tv_login);
        TestSupport.flush(1000);
        assertEquals("none", sp().getString(Constant.KEY_Login_Platform, "none"));
        assertNull(a.findViewById(R.id.tv_login_success_notice));
    }

    @Test
    public void aReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        // A loopback listener on a free port with backlog 1, set as http.proxyPort so the code
        // request is caught here and held open.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            type(controller.get(), R.id.ev_phone_num, PHONE);
            click(controller.get(), R.id.tv_getSmsCode);
            // accept blocks until the request connects, so the call is in flight when the activity
            // is destroyed.
            Socket request = proxy.accept();
            controller.pause().stop().destroy();
            proxy.close();
            request.close();   // the request fails only now
            TestSupport.flush(1000);
            // No toast shows, so the late failure is not reported once the activity is gone.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void thirdPartyLoginNeedsTheClientAndReportsTheSignInAnswer() {
        Activity a = launch();
        // Without the client installed, sign-in stops at the install toast.
        click(a, R.id.iv_login_wx);
        assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wx);
        click(a, R.id.iv_login_wx);
        // With it installed, the answer is the failure toast saying this build offers no
        // third-party login, and nothing is saved.
        assertEquals("失败了：此版本不提供第三方登录", ShadowToast.getTextOfLatestToast());
        assertEquals("none", sp().getString(Constant.KEY_Login_Platform, "none"));
    }

    @Test
    public void thirdPartyProfileIsSavedGreetedAndSentToTheServer() throws Exception {
        server = TestSupport.startServer(new File("target"), 1, "http://dl.example/app.apk");
        Activity a = launch();
        LoginFragment form = (LoginFragment) a.getFragmentManager().findFragmentById(R.id.layout_right_side);
        // The private authListener of LoginFragment is taken by reflection so the test can play
        // the sign-in callbacks itself.
        Field f = LoginFragment.class.getDeclaredField("authListener");
        f.setAccessible(true);
        UMAuthListener listener = (UMAuthListener) f.get(form);

        Map<String, String> profile = new HashMap<>();
        profile.put("name", "微博用户");
        profile.put("iconurl", "http://img.example/head.jpg");
        profile.put("gender", "m");
        listener.onStart(SHARE_MEDIA.SINA);
        // onStart, then onComplete with a name, an avatar URL and a gender, as a SINA sign-in
        // would report them.
        listener.onComplete(SHARE_MEDIA.SINA, 2, profile);
        TestSupport.flush(1500);

        // The profile becomes platform weibo and the saved avatar URL, the greeting uses the name,
        // and the stub receives the nickname with gender m sent as MALE.
        assertEquals("weibo", sp().getString(Constant.KEY_Login_Platform, null));
        assertEquals("http://img.example/head.jpg", sp().getString(Constant.KEY_HeadImgUrl, null));
        assertTrue(greeting(a).startsWith("用户微博用户，你好"));
        assertEquals("微博用户", server.userData().get("nickname"));
        assertEquals("MALE", server.userData().get("sex"));
    }

    @Test
    public void savedAccountIsGreetedUntilExit() {
        // A saved jellyfish login with a nickname is enough for the greeting, with no server
        // involved.
        sp().edit().putString(Constant.KEY_Login_Platform, "jellyfish").putString(Constant.KEY_Nickname, "小明").apply();
        Activity a = launch();
        assertEquals("用户小明，你好\n" + a.getString(R.string.login_success_notice), greeting(a));
        // Next step opens PreviewActivity and finishes the login screen.
        click(a, R.id.tv_next_step);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        Activity b = launch();
        // Exit on a new launch brings back the phone field, removes the greeting and stores none
        // as the platform.
        click(b, R.id.tv_login_exit);
        assertNotNull(b.findViewById(R.id.ev_phone_num));
        assertNull(b.findViewById(R.id.tv_login_success_notice));
        assertEquals("none", sp().getString(Constant.KEY_Login_Platform, null));
    }
}
