/*
 * Runs the phone-number and SMS-code login screen and the social-platform login buttons. View
 * binding fills the widget fields and the notice text before initView styles them. Text watchers
 * turn the code and login buttons on or off by input length, and a 60-second countdown keeps the
 * code button locked after each request. Successful login by SMS code or through UMShareAPI writes
 * the session into shared preferences and asks LoginActivity to show its success fragment; the
 * SMS-code login also stores a token.
 */
package com.mivalia.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivalia.Jellyfish.Constant;
import com.mivalia.Jellyfish.LoginActivity;
import com.mivalia.Jellyfish.MyApplication;
import com.mivalia.Jellyfish.R;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.LoginUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    /**
     * Only used for its application context, which the SMS-code error toast uses.
     */
    private MyApplication myApplication;
    private Unbinder unbinder;
    /**
     * Set by LoginFragment_ViewBinding during bind and set to null again on unbind, like the other
     * view fields below.
     */
    TextView loginNotice;
    /**
     * Filled from a string resource by the binding, so it is null until onCreateView has run.
     */
    String notice;

    EditText evPhoneNum;

    TextView tvSmsCode;

    EditText etSmsCode;

    TextView tvLogin;

    /**
     * Shared preferences store, opened once in onCreate, that keeps the last phone number and the
     * login session.
     */
    private SharedPreferences sp;
    private LoginUtil mLoginUtil;

    /**
     * Set from preferences in initView and replaced only once the phone field reaches 11
     * characters.
     */
    private String mPhoneNum;
    /**
     * Updated only when the code field holds exactly 8 characters.
     */
    private String mSmsCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window is set to full screen here, before any view of this fragment is created.
        CommonUtil.setFullScreen(getActivity().getWindow());

        myApplication = (MyApplication) getActivity().getApplication();
        sp = getActivity().getSharedPreferences(Constant.SP_NAME_JELLYFISH, Context.MODE_PRIVATE);
        mLoginUtil = new LoginUtil();

        Log.d(TAG, "[LoginFragment] : onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before initView, because initView reads notice and loginNotice, which
        // the binding sets.
        unbinder = ButterKnife.bind(this, view);
        initView(view);

        Log.d(TAG, "[LoginFragment] : onCreateView");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "[LoginFragment] : onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[LoginFragment] : onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[LoginFragment] : onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "[LoginFragment] : onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled first so no tick runs against views that unbind is about to
        // release.
        mTimer.cancel();
        unbinder.unbind();
        Log.d(TAG, "[LoginFragment] : onDestroyView");
    }

    /**
     * Styles two ranges of notice, each from the first occurrence of one character to just past
     * the first occurrence of another, then pre-fills the phone field.
     */
    private void initView(View view) {
        // make the two notice links clickable, gray and underlined
        int index0 = notice.indexOf('用');
        // The +1 makes the span end exclusive just after the closing character, so that character
        // is styled too.
        int index1 = notice.indexOf('议') + 1;
        int index2 = notice.indexOf('免');
        int index3 = notice.indexOf('明') + 1;

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(notice);
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGray160)),
                index0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGray160)),
                index2, index3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new UnderlineSpan(), index0, index1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new UnderlineSpan(), index2, index3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan objects
        // set below.
        loginNotice.setMovementMethod(LinkMovementMethod.getInstance());
        spannableBuilder.setSpan(new TextClick(1), index0, index1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new TextClick(2), index2, index3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginNotice.setText(spannableBuilder);
        // A transparent highlight removes the colored flash shown on a tapped link.
        loginNotice.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // An empty default leaves the field blank on first use.
        mPhoneNum = sp.getString(Constant.KEY_Phone_Num, "");
        evPhoneNum.setText(mPhoneNum);
    }

    /**
     * Clickable span that reports which notice link was tapped (1 or 2) to
     * LoginActivity.showUserNotice.
     */
    private class TextClick extends ClickableSpan {
        private int index;

        TextClick(int index) {
            this.index = index;
        }

        /**
         * Left empty so the span does not apply the default link color and underline. The gray
         * color and underline come from the separate spans in initView.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            ((LoginActivity) getActivity()).showUserNotice(index);
        }
    }

    /**
     * Shows the cursor once the phone field is tapped.
     */
    public void onClickPhoneNum(View v) {
        ((EditText) v).setCursorVisible(true);
    }

    /**
     * Called from the binding's TextWatcher on every edit. At 11 or more characters it saves the
     * number and enables the code button; below that it greys and disables the button.
     */
    void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() >= 11) {
            mPhoneNum = s.toString();
            // apply() writes in the background, so the number is kept across launches without
            // blocking typing.
            sp.edit().putString(Constant.KEY_Phone_Num, mPhoneNum).apply();

            tvSmsCode.setText("获取验证码");
            tvSmsCode.setTextColor(getResources().getColor(R.color.colorWhite));
            tvSmsCode.setBackgroundResource(R.drawable.shape_get_smscode_blue);
            tvSmsCode.setEnabled(true);
        } else {
            tvSmsCode.setText("获取验证码");
            tvSmsCode.setTextColor(getResources().getColor(R.color.colorBlack));
            tvSmsCode.setBackgroundResource(R.drawable.shape_get_smscode_black);
            tvSmsCode.setEnabled(false);
        }
    }

    /**
     * Counts down 60000 ms in 1000 ms steps. It is started from onClickViewer and cancelled on
     * login success and in onDestroyView.
     */
    private CountDownTimer mTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // A tick can still arrive after unbind has set the view fields to null, so ticks are
            // skipped then.
            if (tvSmsCode == null) {
                return;
            }
            tvSmsCode.setEnabled(false);
            // Integer division truncates, so 59400 ms left shows "59 s".
            tvSmsCode.setText(String.format("%d s", millisUntilFinished / 1000));
            tvSmsCode.setTextColor(getResources().getColor(R.color.colorWhite));
            tvSmsCode.setBackgroundResource(R.drawable.shape_get_smscode_blue);
        }

        @Override
        public void onFinish() {
            if (tvSmsCode == null) {
                return;
            }

            tvSmsCode.setText("获取验证码");
            tvSmsCode.setTextColor(getResources().getColor(R.color.colorWhite));
            tvSmsCode.setBackgroundResource(R.drawable.shape_get_smscode_blue);
            tvSmsCode.setEnabled(true);
        }
    };

    /**
     * Login is enabled only at exactly 8 characters: 7 or 9 characters both disable it.
     */
    void onSmsCodeChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 8) {
            mSmsCode = s.toString();
            tvLogin.setEnabled(true);
            tvLogin.setBackgroundResource(R.drawable.shape_login);
            tvLogin.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            tvLogin.setEnabled(false);
            tvLogin.setBackgroundResource(R.drawable.shape_login_pre);
            tvLogin.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * Click handler shared by the code button, the login button and the three social-login icons,
     * dispatched by view id.
     */
    public void onClickViewer(View view) {
        switch (view.getId()) {
            case R.id.tv_getSmsCode:
                // The countdown starts before the request is sent, so the button stays locked for
                // 60 seconds even if the request fails.
                mTimer.start();

                // send to backend for sms code.
                mLoginUtil.getSmsCode(CommonUtil.getUniqueID(getActivity().getApplicationContext()), mPhoneNum, new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        // The network reply can arrive after the fragment has left its activity.
                        // Then getActivity() is null and the reply is dropped.
                        if (getActivity() == null)
                            return;

                        // runOnUiThread is used because the toasts and view changes must happen on
                        // the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The body is expected to be a JSON object with a "message"
                                    // string, which is shown to the user as it is.
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    String message = jsonObject.getString("message");
                                    CommonUtil.showToast(getActivity(), message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not JSON, or has no "message", falls back to
                                    // a fixed failure toast.
                                    CommonUtil.showToast(getActivity(), "获取验证码失败!");
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The response details are only logged; the user sees the fixed failure
                        // toast.
                        if (getActivity() == null)
                            return;
                        Log.d("test", "OnError");
                        Log.d("test", "response.code = " + response.code());
                        Log.d("test", "response.message = " + response.message());
                        Log.d("test", "response.body = " + response.body());

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(myApplication.getApplicationContext(), "获取验证码失败!");
                            }
                        });
                    }
                });
                break;

            case R.id.tv_login:

                // Disabled while the request runs so repeated taps cannot send duplicate logins.
                // Both callbacks turn it back on.
                tvLogin.setEnabled(false);

                //login to jellyfish.
                mLoginUtil.loginToJellyfish(CommonUtil.getUniqueID(getActivity().getApplicationContext()), mPhoneNum, mSmsCode, new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        if (getActivity() == null)
                            return;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A finished login stops the countdown, which cannot then
                                // re-enable the code button on this screen.
                                mTimer.cancel();
                                tvLogin.setEnabled(true);

                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    String message = jsonObject.getString("message");
                                    CommonUtil.showToast(getActivity(), message);

                                    // The server message is toasted before "data" is read. If
                                    // "data", "username" or "token" is missing, the JSONException
                                    // is only printed and no success fragment is shown.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String username = data.getString("username");
                                    String token = data.getString("token");

                                    //login device
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(Constant.KEY_Login_Platform, Constant.VALUE_Login_Platform_Jellyfish);
                                    editor.putString(Constant.KEY_Nickname, username);
                                    // A code login has no head image, so any image URL left from
                                    // an earlier social login is replaced with null.
                                    editor.putString(Constant.KEY_HeadImgUrl, null);
                                    editor.putString(Constant.KEY_Jellyfish_Token, token);
                                    editor.apply();

                                    ((LoginActivity) getActivity()).addLoginSuccessFM(username, null);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Error replies may carry a JSON body with a "message" to show.
                    @Override
                    public void onError(final Response<String> response) {
                        if (getActivity() == null)
                            return;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLogin.setEnabled(true);

                                try {

                                    // A null body makes the JSONObject constructor throw
                                    // NullPointerException, which the first catch turns into the
                                    // "request the code again" toast.
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    String message = jsonObject.getString("message");

                                    CommonUtil.showToast(getActivity(), message);
                                } catch (NullPointerException n) {
                                    CommonUtil.showToast(getActivity(), "登录失败，请重新请求验证码！");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;

            case R.id.iv_login_wx:

                // Login is attempted only if the platform's client app is installed; otherwise a
                // toast asks the user to install it.
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    CommonUtil.showToast(getActivity(), "微信登录中...");

                    // Each of the three platforms reports back to the same authListener, which
                    // learns the platform from onStart.
                    UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                } else
                    CommonUtil.showToast(getActivity(), "请先安装微信客户端！");

                break;

            case R.id.iv_login_weibo:

                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.SINA)) {
                    CommonUtil.showToast(getActivity(), "微博登录中...");

                    UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, authListener);
                } else
                    CommonUtil.showToast(getActivity(), "请先安装微博客户端！");

                break;

            case R.id.iv_login_qq:

                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.QQ)) {
                    CommonUtil.showToast(getActivity(), "QQ登录中...");

                    UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
                } else
                    CommonUtil.showToast(getActivity(), "请先安装QQ客户端！");

                break;
        }
    }

    /**
     * Receives the result of the UMShareAPI platform-info request. onStart stores the platform
     * that onComplete later writes into the session.
     */
    UMAuthListener authListener = new UMAuthListener() {
        private String mPlatform;

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Maps the SDK's platform enum to the platform value stored in preferences.
            switch (share_media) {
                case WEIXIN:
                    mPlatform = Constant.VALUE_Login_Platform_WX;
                    break;
                case SINA:
                    mPlatform = Constant.VALUE_Login_Platform_Weibo;
                    break;
                case QQ:
                    mPlatform = Constant.VALUE_Login_Platform_QQ;
                    break;
                // Other platforms leave mPlatform unchanged, so it keeps the last value set, or
                // null if none was set.
                default:
                    break;
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            CommonUtil.showToast(getActivity(), "恭喜登录成功");

            //login device
            String nickname = map.get("name");
            String portraitUrl = map.get("iconurl");
            String sex = map.get("gender");

            //save session
            SharedPreferences.Editor editor = sp.edit();
            // mPlatform comes from onStart, because this callback ignores its own share_media
            // argument.
            editor.putString(Constant.KEY_Login_Platform, mPlatform);
            editor.putString(Constant.KEY_Nickname, nickname);
            editor.putString(Constant.KEY_HeadImgUrl, portraitUrl);
            editor.apply();

            //jump to next fragment
            ((LoginActivity) getActivity()).addLoginSuccessFM(nickname, portraitUrl);

            //login to backend.
            if ("男".equals(sex) || "m".equals(sex))
                sex = "MALE";
            else
                sex = "FEMALE";

            // The gender was mapped just above: "男" or "m" become "MALE", and any other value,
            // including null, becomes "FEMALE".
            mLoginUtil.saveUserData(portraitUrl, nickname, sex);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // The throwable's message is shown to the user as it is, in a long toast.
            Toast.makeText(getActivity(), "失败了：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Cancelling only shows a toast; no preferences are written.
            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }

    };

}
