/*
 * Runs the login screen: a right-hand panel fragment chosen from the stored login platform, plus a
 * user-notice overlay that has to be accepted once. The overlay shows until the accept button is
 * pressed, which stores KEY_User_Notice in the Jellyfish preference file. The accept button only
 * responds after the read tick is toggled on. The notice summary gets three coloured, clickable
 * titles cut from its 《》 pairs, and the long notice's heading follows the scroll position.
 * ButterKnife fills several view fields and strings, so bind must run after setContentView and
 * before initView, which uses them. showUserNotice, addLoginSuccessFM and hideLoginSuccessFM are
 * public entry points that reopen the notice or switch the panel.
 */
package com.mivalia.Jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.mivalia.ui.LoginFragment;
import com.mivalia.ui.LoginSuccessFragment;
import com.mivalia.utils.DensityUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Flipped by the read tick; while it is false the accept button is not clickable.
     */
    private boolean mHaveRead = false;//用户协议是否已阅
    /**
     * Fields without private are assigned by LoginActivity_ViewBinding during ButterKnife.bind.
     */
    RelativeLayout  mLayoutUserNotice; //用户通知
    LinearLayout mLayoutUserNoticeContent;
    ScrollView mSvNotice;
    TextView mTvUserNotice;
    TextView mTvUserNoticeTitle;

    private ImageView mIVBack;  // 用户协议返回键

    private ImageView  mIVTitle;//Title
    private ImageView  mIVTitleSpace;//Title下方的占位图片

    /**
     * Both fragments are created once in initView and swapped into layout_right_side; their
     * isVisible state decides whether a swap is needed.
     */
    private LoginSuccessFragment mLoginSuccessFragment;
    private LoginFragment        mLoginFragment;

    /**
     * Filled from string resources by the binding and used as the notice heading while scrolling.
     */
    String disclaimer_safety;
    String privacy_policy;
    String user_agreement;

    private RelativeLayout mLayoutBottom;
    private TextView       mTVAccept;

    private SharedPreferences sp;

    private Handler mHandler = new Handler();
    private ImageView mIVTick;
    private MyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final int finalUiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                // Keep the bars hidden; a swipe only shows them temporarily.
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == 0) {
                            getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
                        }
                    }
                });

        setContentView(R.layout.activity_login);
        // Fills mLayoutUserNotice, mSvNotice and the heading strings. initView below dereferences
        // them, so this order must stay.
        ButterKnife.bind(this);

        // Opened before initView, which reads the notice flag and the login data from it.
        sp = getSharedPreferences(Constant.SP_NAME_JELLYFISH, MODE_PRIVATE);

        mApp = (MyApplication) getApplication();

        initView();
        PushAgent.getInstance(this).onAppStart();

        Log.d(TAG, "[" + TAG + "]: onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "[" + TAG + "]: onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[" + TAG + "]: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "[" + TAG + "]: onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "[" + TAG + "]: onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the UMShareAPI forwarding in onActivityResult; the SDK is released when the
        // activity is destroyed.
        UMShareAPI.get(this).release();
        Log.d(TAG, "[" + TAG + "]: onDestroy");
    }

    /**
     * Sets up the notice overlay and the right panel; it requires sp and the bound fields to be
     * set first.
     */
    private void initView() {

        mLoginSuccessFragment = new LoginSuccessFragment();
        mLoginFragment = new LoginFragment();
        mIVTitle = findViewById(R.id.iv_jellyfish);
        mIVTitleSpace = findViewById(R.id.iv_space);

        //用户须知
        if (!sp.getBoolean(Constant.KEY_User_Notice, false)) {
            // A missing key reads as false, so on a first run the overlay always shows.
            mLayoutUserNotice.setVisibility(View.VISIBLE);
        }
        mTVAccept = findViewById(R.id.tv_user_notes_accept);
        ImageView ivRead = findViewById(R.id.iv_read);
        mIVTick = findViewById(R.id.iv_guo);
        mIVBack = findViewById(R.id.iv_back);
        // The back arrow is only for the reader view opened by showUserNotice; the first-time view
        // uses the accept bar instead.
        mIVBack.setVisibility(View.INVISIBLE);

        mLayoutBottom = findViewById(R.id.layout_notice_bottom);
        mLayoutBottom.setVisibility(View.VISIBLE);

        mTVAccept.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it; the read
        // tick turns clickability back on.
        mTVAccept.setClickable(false);
        ivRead.setOnClickListener(this);
        mIVBack.setOnClickListener(this);

        String userNotes = getString(R.string.user_notes);
        // Finds three 《》 pairs, each search starting after the previous 》. For "x《ab》y《c》z《d》" the
        // pairs span 1–5, 6–9 and 10–13, with exclusive ends. The text must hold three pairs;
        // otherwise indexOf gives -1 and the spans below get invalid ranges.
        int startIndex1 = userNotes.indexOf('《');
        int stopindex1 = userNotes.indexOf('》') + 1;
        int startIndex2 = userNotes.indexOf('《', stopindex1);
        int stopindex2 = userNotes.indexOf('》', stopindex1) + 1;
        int startIndex3 = userNotes.indexOf('《', stopindex2);
        int stopindex3 = userNotes.indexOf('》', stopindex2) + 1;


        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(userNotes);

        // The colour span includes the brackets themselves.
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), startIndex1, stopindex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), startIndex2, stopindex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), startIndex3, stopindex3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The +1 and -1 trim the brackets, so for the range 1–5 only "ab" at 2–4 is underlined.
        spanBuilder.setSpan(new UnderlineSpan(), startIndex1 + 1, stopindex1 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new UnderlineSpan(), startIndex2 + 1, stopindex2 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new UnderlineSpan(), startIndex3 + 1, stopindex3 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv_userNotice = findViewById(R.id.tv_notice);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        tv_userNotice.setMovementMethod(LinkMovementMethod.getInstance());

        // Each title gets a TextClick holding its position, 1 to 3, over the same range as its
        // colour.
        spanBuilder.setSpan(new TextClick(1), startIndex1, stopindex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new TextClick(2), startIndex2, stopindex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new TextClick(3), startIndex3, stopindex3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_userNotice.setText(spanBuilder);
        // A transparent highlight hides the tint otherwise drawn over a tapped span.
        tv_userNotice.setHighlightColor(getResources().getColor(android.R.color.transparent));

        mSvNotice.setOnTouchListener(new View.OnTouchListener() {
            // lastStatus starts at 0, so the first move event always sets a heading.
            private int lastY = 0;
            private int lastStatus = 0;
            private int currStatus = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    lastY = mSvNotice.getScrollY();

                    Log.d(TAG, "lastY:" + lastY);

                    // Maps the scroll offset in pixels to a section: below 1600 gives 1, from 1600
                    // up to 11681 gives 2, and from 11682 on gives 3. For example, scrollY 2000
                    // gives 2, which shows user_agreement.
                    if (lastY < 1600) {
                        currStatus = 1;
                    } else if (lastY >= 1600 && lastY < 11682) {
                        currStatus = 2;
                    } else if (lastY >= 11682) {
                        currStatus = 3;
                    }

                    // The heading is only set when the section changes, not on every move event.
                    if (currStatus != lastStatus && currStatus == 1) {
                        lastStatus = 1;
                        mTvUserNoticeTitle.setText(disclaimer_safety);
                    } else if (currStatus != lastStatus && currStatus == 2) {
                        lastStatus = 2;
                        mTvUserNoticeTitle.setText(user_agreement);
                    } else if (currStatus != lastStatus && currStatus == 3) {
                        lastStatus = 3;
                        mTvUserNoticeTitle.setText(privacy_policy);
                    }
                }

                // Returning false leaves the event to the ScrollView, so scrolling itself is
                // unaffected.
                return false;
            }
        });

        // A missing key reads as "none", which falls to the default branch and shows the login
        // fragment.
        String loginPlatform = sp.getString(Constant.KEY_Login_Platform, "none");

        switch (loginPlatform) {
            case Constant.VALUE_Login_Platform_WX:
            case Constant.VALUE_Login_Platform_Weibo:
            case Constant.VALUE_Login_Platform_QQ:
            case Constant.VALUE_Login_Platform_Jellyfish:
                String nickname = sp.getString(Constant.KEY_Nickname, "Unknown");
                String head_img_url = sp.getString(Constant.KEY_HeadImgUrl, null);
                addLoginSuccessFM(nickname, head_img_url);
                mIVTitleSpace.setVisibility(View.VISIBLE);
                // Runs after addLoginSuccessFM, so it replaces the login_success image that method
                // has just set.
                mIVTitle.setImageResource(R.drawable.welcomeback);
                break;
            default:
                // layout_right_side holds one fragment at a time; replace swaps out whatever is
                // there.
                getFragmentManager().beginTransaction().replace(R.id.layout_right_side, mLoginFragment).commit();
                mIVTitleSpace.setVisibility(View.GONE);
                mIVTitle.setImageResource(R.drawable.jellyfish_uav);
        }
    }


    /**
     * Handles the accept button, the back arrow and the read tick of the notice overlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_notes_accept:
                mLayoutUserNotice.setVisibility(View.GONE);
                // The flag is persisted, so initView skips the overlay on later launches; the back
                // arrow below hides it without saving anything.
                sp.edit().putBoolean(Constant.KEY_User_Notice, true).apply();
                break;
            case R.id.iv_back:
                mLayoutUserNotice.setVisibility(View.GONE);
                break;
            case R.id.iv_read:
                // Each tap flips the state, and the accept button's clickability, background and
                // text colour follow it.
                mHaveRead = !mHaveRead;
                if (mHaveRead) {
                    mIVTick.setVisibility(View.VISIBLE);
                    mTVAccept.setClickable(true);
                    mTVAccept.setBackgroundResource(R.drawable.shape_notice_enter_2);
                    mTVAccept.setTextColor(getResources().getColor(R.color.colorWhite));
                } else {
                    mIVTick.setVisibility(View.INVISIBLE);
                    mTVAccept.setClickable(false);
                    mTVAccept.setBackgroundResource(R.drawable.shape_notice_enter_1);
                    mTVAccept.setTextColor(getResources().getColor(R.color.colorBlack));
                }
                break;
        }
    }

    /**
     * ClickableSpan for the notice titles; index is 1, 2 or 3 in text order, and a tap only logs
     * it.
     */
    private class TextClick extends ClickableSpan {

        private int index;

        TextClick(int i) {
            super();

            index = i;
        }

        @Override
        public void onClick(View widget) {

            Log.d("test", "index:" + index);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Left empty so the default link colour and underline are not applied
        }
    }

    /**
     * Reopens the notice for reading: the back arrow is shown, the accept bar is hidden, and the
     * content margins are set from DensityUtil.dip2px for 63 and 36. Index 1 scrolls to offset
     * 1600, where the scroll listener's section 2 begins. Index 2 scrolls to the top. Any other
     * index leaves the scroll position unchanged.
     */
    public void showUserNotice(final int index) {
        mIVBack.setVisibility(View.VISIBLE);
        mLayoutBottom.setVisibility(View.GONE);

        // The new params take their width and height from the current ones; only the margins are
        // set here.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mLayoutUserNoticeContent.getLayoutParams());
        params.setMargins(0, DensityUtil.dip2px(this, 63), 0, DensityUtil.dip2px(this, 36));

        mLayoutUserNoticeContent.setLayoutParams(params);
        mLayoutUserNotice.setVisibility(View.VISIBLE);
        // Posted, so it runs after the notice's layout: a ScrollView not yet laid out does not scroll.
        mSvNotice.post(new Runnable() {
            @Override
            public void run() {
                if (index == 1) {
                    mSvNotice.scrollTo(0, 1600);
                } else if (index == 2) {
                    mSvNotice.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Swaps back to the login fragment only if the success fragment is showing; the title images
     * are reset in either case.
     */
    public void hideLoginSuccessFM() {
        if (mLoginSuccessFragment.isVisible()) {
            getFragmentManager().beginTransaction().replace(R.id.layout_right_side, mLoginFragment).commit();
        }

        mIVTitleSpace.setVisibility(View.GONE);
        mIVTitle.setImageResource(R.drawable.jellyfish_uav);
    }

    /**
     * The user info is handed over before the transaction commits. If the fragment is already
     * visible, nothing is replaced and only the title images change.
     */
    public void addLoginSuccessFM(String nickname, String imgUrl) {
        if (!mLoginSuccessFragment.isVisible()) {
            mLoginSuccessFragment.setUserInfo(nickname, imgUrl);
            getFragmentManager().beginTransaction().replace(R.id.layout_right_side, mLoginSuccessFragment).commit();
        }
        mIVTitleSpace.setVisibility(View.VISIBLE);
        mIVTitle.setImageResource(R.drawable.login_success);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to UMShareAPI so the share SDK receives the results of screens
        // launched from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
