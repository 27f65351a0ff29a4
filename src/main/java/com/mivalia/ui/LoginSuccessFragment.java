/*
 * Shows the screen that follows a login: a greeting built from the nickname, a round avatar loaded
 * from a URL, and two buttons. The host must call setUserInfo before the view is created, because
 * initView reads the nickname and avatar URL only once, while inflating. The next button opens the
 * preview screen and finishes the host activity. The exit button hides this fragment through
 * LoginActivity, revokes the stored third-party authorization and resets the saved login platform
 * to "none".
 */
package com.mivalia.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivalia.Jellyfish.Constant;
import com.mivalia.Jellyfish.LoginActivity;
import com.mivalia.Jellyfish.PreviewActivity;
import com.mivalia.Jellyfish.R;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.DensityHelper;

public class LoginSuccessFragment extends Fragment implements View.OnClickListener {
    private View view;
    private String mNickname;
    private String mHeadImgUrl;
    private ImageView mIvHead;
    private SharedPreferences sp;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        CommonUtil.setFullScreen(getActivity().getWindow());

        // Holds the login platform key that the exit button reads and then resets.
        sp = getActivity().getSharedPreferences(Constant.SP_NAME_JELLYFISH, Context.MODE_PRIVATE);
        DensityHelper.resetDensity(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        view = inflater.inflate(R.layout.fragment_login_success, container, false);
        initView();
        return view;
    }

    private void initView() {
        mIvHead = view.findViewById(R.id.iv_chat_head);
        TextView tvNextStep = view.findViewById(R.id.tv_next_step);
        TextView tvExit = view.findViewById(R.id.tv_login_exit);

        StringBuffer stringBuffer = new StringBuffer(256);
        // A null nickname is shown as a failed login; both branches append the same notice text
        // after the first line.
        if (mNickname != null) {
            stringBuffer.append("用户");
            stringBuffer.append(mNickname);
            stringBuffer.append("，你好\n");
            stringBuffer.append(getResources().getString(R.string.login_success_notice));
        } else {
            stringBuffer.append("登录失败！！\n");
            stringBuffer.append(getResources().getString(R.string.login_success_notice));
        }

        TextView tvLoginSuccessNotice = view.findViewById(R.id.tv_login_success_notice);
        tvLoginSuccessNotice.setText(stringBuffer);

        // With no URL the layout's own image stays. Otherwise the default head shows while loading
        // and on failure, the loaded image is cropped to a circle, and with(this) ties the request
        // to this fragment's lifecycle.
        if (mHeadImgUrl != null) {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.chat_head)
                    .error(R.drawable.chat_head).circleCrop();
            Glide.with(this).load(mHeadImgUrl).apply(options).into(mIvHead);
        }

        tvNextStep.setOnClickListener(this);
        tvExit.setOnClickListener(this);
    }

    public void setUserInfo( String nickname, String headImgUrl ) {
        this.mNickname = nickname;
        this.mHeadImgUrl = headImgUrl;
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.tv_next_step:
                Intent intent = new Intent();
                intent.setClass(getActivity(), PreviewActivity.class);
                startActivity(intent);
                // Finishing the host keeps Back from returning to this screen.
                getActivity().finish();
                break;

            case R.id.tv_login_exit:
                ((LoginActivity) getActivity()).hideLoginSuccessFM();

                // A missing key reads as "none". Only the three third-party platforms have an
                // authorization to revoke; the local account case does nothing.
                switch (sp.getString(Constant.KEY_Login_Platform, "none")) {
                    case Constant.VALUE_Login_Platform_WX:
                        // Passing null as the listener means the result of the revoke is not
                        // reported back.
                        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
                        break;
                    case Constant.VALUE_Login_Platform_QQ:
                        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.QQ, null);
                        break;
                    case Constant.VALUE_Login_Platform_Weibo:
                        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.SINA, null);
                        break;
                    case Constant.VALUE_Login_Platform_Jellyfish:
                        break;
                }

                // Resetting after the revoke step means the switch above still reads the platform
                // that was used. apply updates memory at once and writes to disk in the
                // background.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Constant.KEY_Login_Platform, "none");
                editor.apply();

                break;
        }
    }
}
