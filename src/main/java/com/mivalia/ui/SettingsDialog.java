/*
 * Shows a settings panel over PreviewActivity with option groups for flight mode, speed, rotation
 * radius, RC hand mode and language, and highlights the active choice in each group. onCreateView
 * sets up an immersive, transparent window, inflates and binds the layout, and keeps the host
 * activity and a preferences file. onStart places the window at the top end and paints every group
 * from the activity's current state, or grays parts out when the activity reports no connection.
 * Taps go through onClickViewer, which repaints the tapped group only while connected and then
 * passes the view id to the listener from setDialogClickListener. Of these settings, only the RC
 * hand mode is written to preferences here.
 */
package com.mivalia.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivalia.Jellyfish.Constant;
import com.mivalia.Jellyfish.MyApplication;
import com.mivalia.Jellyfish.PreviewActivity;
import com.mivalia.Jellyfish.R;
import com.mivalia.utils.DensityUtil;

/**
 * The host must be a PreviewActivity, because onCreateView casts getActivity() to it and every
 * state query (connection, fly mode, speed, radius, update flag) goes through that reference.
 */
public class SettingsDialog extends DialogFragment {

    /**
     * 语言选项
     */
    @BindView(R.id.tv_zh)
    TextView tvLanguageZh;
    /**
     * Together with tvLanguageZh, only one of the pair gets the white text and gray drawable in
     * onStart, based on the application's language.
     */
    @BindView(R.id.tv_en)
    TextView tvLanguageEn;
    /**
     * 飞行模式选项
     */
    @BindView(R.id.tv_normal_mode)
    TextView tvNormalMode;
    @BindView(R.id.tv_headless_mode)
    TextView tvHeadlessMode;
    @BindView(R.id.tv_gravity_mode)
    TextView tvGravityMode;
    /**
     * 速度档位
     */
    @BindView(R.id.tv_fly_speed_30)
    TextView tvSpeed30;
    @BindView(R.id.tv_fly_speed_60)
    TextView tvSpeed60;
    @BindView(R.id.tv_fly_speed_100)
    TextView tvSpeed100;
    /**
     * 旋转档位
     */
    @BindView(R.id.tv_rotate_short)
    TextView tvRotateShort;
    @BindView(R.id.tv_rotate_middle)
    TextView tvRotateMiddle;
    @BindView(R.id.tv_rotate_long)
    TextView tvRotateLong;
    /**
     * RC模式
     */
    @BindView(R.id.tv_rc_left)
    TextView tvRCLeft;
    @BindView(R.id.tv_rc_right)
    TextView tvRCRight;
    /**
     * 其它
     */
    @BindView(R.id.iv_update)
    ImageView ivUpdate;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.iv_calib)
    ImageView ivCalib;
    @BindView(R.id.iv_rc)
    ImageView ivRC;


    /**
     * Preferences file named by Constant.SP_NAME_JELLYFISH, opened in private mode in
     * onCreateView. onStart and handleOnRCMode read the RC mode from it, and only handleOnRCMode
     * writes to it.
     */
    private SharedPreferences sp;
    /**
     * Cached in onCreateView, so it is null until the view has been created, and onStart and
     * onClickViewer depend on it.
     */
    private PreviewActivity mActivity;
    /**
     * Set through setDialogClickListener. onClickViewer calls it on every bound click without a
     * null check, so it must be set before the dialog is shown.
     */
    private onClickListener listener;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView, after which the bound view
     * fields must not be used.
     */
    private Unbinder unbinder;
    /**
     * Receives the resource id of the tapped option view, whether or not the activity is
     * connected.
     */
    public interface onClickListener {
        void onClick(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first, before the layout is inflated, because a window feature has to be requested
        // before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ORs the new flags onto the current visibility so that existing ones are kept. The dialog
        // window has its own decor view, so the navigation and status bars must be hidden here as
        // well, and the sticky immersive flag keeps them hidden while the dialog has focus.
        int uiOptions = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // A transparent window background means only the layout's own drawables are drawn, with no
        // default dialog frame behind them.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.SettingDialogAnimation);
        // A tap outside the panel or the back key dismisses the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        View view = inflater.inflate(R.layout.layout_settings, container);
        // The @BindView fields stay null until this call, so no view may be touched earlier in
        // this method.
        unbinder = ButterKnife.bind(this, view);

        // Throws ClassCastException if the fragment is attached to any activity other than
        // PreviewActivity.
        mActivity = (PreviewActivity) getActivity();
        sp = mActivity.getSharedPreferences(Constant.SP_NAME_JELLYFISH, Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size, offset and gravity are set in onStart, when the dialog window is being shown, so
        // that they apply to the window as displayed.
        Window window = getDialog().getWindow(); // resize
        WindowManager.LayoutParams params = window.getAttributes();
        // With top gravity, y pushes the panel down from the top edge by 36 dp, converted to
        // pixels for this screen.
        params.y = DensityUtil.dip2px(getActivity().getApplicationContext(), 36);
        window.setAttributes(params);
        // The panel fills the width and takes the height of its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.END | Gravity.TOP);
        // Disabled by default on each onStart. It is re-enabled with the update image only when
        // the activity reports a newer version, so the flag is checked again every time the dialog
        // returns to the foreground.
        ivUpdate.setEnabled(false);

        if (mActivity.getNewVersionAvailable()) {
            ivUpdate.setImageResource(R.drawable.setting_option_update);
            ivUpdate.setEnabled(true);
        }

        // When connected, each group shows the activity's live value. Otherwise the disconnected
        // branch grays parts out, and the groups keep their layout styling.
        if (mActivity.getConnectStatus()) {
            String mode = mActivity.getFlyMode();
            // A switch on a null string throws NullPointerException. A mode that matches none of
            // the three constants leaves the three views as they were.
            switch (mode) {
                case Constant.VALUE_FlyMode_Normal:
                    tvNormalMode.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvNormalMode.setBackgroundResource(R.drawable.setting_option1);
                    tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvHeadlessMode.setBackgroundColor(Color.TRANSPARENT);
                    tvGravityMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvGravityMode.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case Constant.VALUE_FlyMode_HeadLess:
                    tvNormalMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvNormalMode.setBackgroundColor(Color.TRANSPARENT);
                    tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvHeadlessMode.setBackgroundResource(R.drawable.setting_option1);
                    tvGravityMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvGravityMode.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case Constant.VALUE_FlyMode_Gravity:
                    tvNormalMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvNormalMode.setBackgroundColor(Color.TRANSPARENT);
                    tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvHeadlessMode.setBackgroundColor(Color.TRANSPARENT);
                    tvGravityMode.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvGravityMode.setBackgroundResource(R.drawable.setting_option1);
                    break;
            }

            // Falls back to AM when no RC mode has been stored. With AM, the image is
            // setting_us_bg, the left label reads JP and the right reads AM. With any other value
            // the pairing is swapped, so the left label always names the mode that is not stored.
            String rc_mode = sp.getString(Constant.KEY_RC_Mode, Constant.VALUE_AM_Hand);
            if (rc_mode.equals(Constant.VALUE_AM_Hand)) {
                ivRC.setImageResource(R.drawable.setting_us_bg);
                tvRCLeft.setText(R.string.JP_hand);
                tvRCRight.setText(R.string.AM_hand);
            } else {
                ivRC.setImageResource(R.drawable.setting_jp_bg);
                tvRCLeft.setText(R.string.AM_hand);
                tvRCRight.setText(R.string.JP_hand);
            }
            // Visibility is restored explicitly because the disconnected branch sets these labels
            // to GONE, and onStart can run again on the same views.
            tvRCLeft.setVisibility(View.VISIBLE);
            tvRCRight.setVisibility(View.VISIBLE);
            tvRCLeft.setTextColor(getResources().getColor(R.color.colorWhite));
            tvRCRight.setTextColor(getResources().getColor(R.color.colorGray118));
            // Radius 3, 4 and 5 select short, middle and long. For example, 4 makes middle white
            // on setting_option_speed and clears the other two. Any other value leaves all three
            // unchanged.
            int radius = mActivity.getRotateRadius();
            switch (radius) {
                case 3:
                    tvRotateShort.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvRotateShort.setBackgroundResource(R.drawable.setting_option_speed);
                    tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateMiddle.setBackgroundColor(Color.TRANSPARENT);
                    tvRotateLong.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateLong.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 4:
                    tvRotateShort.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateShort.setBackgroundColor(Color.TRANSPARENT);
                    tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvRotateMiddle.setBackgroundResource(R.drawable.setting_option_speed);
                    tvRotateLong.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateLong.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 5:
                    tvRotateShort.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateShort.setBackgroundColor(Color.TRANSPARENT);
                    tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvRotateMiddle.setBackgroundColor(Color.TRANSPARENT);
                    tvRotateLong.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvRotateLong.setBackgroundResource(R.drawable.setting_option_speed);
                    break;
            }
            // Speed 30, 60 and 100 each select their own view. Any other value leaves all three
            // unchanged.
            int speed = mActivity.getFlySpeed();
            switch (speed) {
                case 30:
                    tvSpeed30.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvSpeed30.setBackgroundResource(R.drawable.setting_option_speed);
                    tvSpeed60.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed60.setBackgroundColor(Color.TRANSPARENT);
                    tvSpeed100.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed100.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 60:
                    tvSpeed30.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed30.setBackgroundColor(Color.TRANSPARENT);
                    tvSpeed60.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvSpeed60.setBackgroundResource(R.drawable.setting_option_speed);
                    tvSpeed100.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed100.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 100:
                    tvSpeed30.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed30.setBackgroundColor(Color.TRANSPARENT);
                    tvSpeed60.setTextColor(getResources().getColor(R.color.colorGray118));
                    tvSpeed60.setBackgroundColor(Color.TRANSPARENT);
                    tvSpeed100.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvSpeed100.setBackgroundResource(R.drawable.setting_option_speed);
                    break;
            }
        } else {
            // Only tvNormalMode, tvRotateLong and tvSpeed100 get gray drawables. The other option
            // views keep their layout defaults, and the RC labels are hidden.
            tvRCLeft.setVisibility(View.GONE);
            tvRCRight.setVisibility(View.GONE);
            ivRC.setImageResource(R.drawable.setting_rc_gray);
            ivCalib.setImageResource(R.drawable.setting_option_calib_gray);
            tvNormalMode.setBackgroundResource(R.drawable.setting_option_mode_gray);
            tvRotateLong.setBackgroundResource(R.drawable.setting_option_speed_gray);
            tvSpeed100.setBackgroundResource(R.drawable.setting_option_speed_gray);
        }

        // Only an exact "zh" selects Chinese, and any other code highlights English. A null
        // language would throw NullPointerException in equals.
        String lang = ((MyApplication) getActivity().getApplication()).getLanguage();
        if (lang.equals("zh")) {
            tvLanguageZh.setBackgroundResource(R.drawable.setting_option_mode_gray);
            tvLanguageZh.setTextColor(getResources().getColor(R.color.colorWhite));
            tvLanguageEn.setBackgroundColor(Color.TRANSPARENT);
            tvLanguageEn.setTextColor(getResources().getColor(R.color.colorGray118));
        } else {
            tvLanguageZh.setBackgroundColor(Color.TRANSPARENT);
            tvLanguageZh.setTextColor(getResources().getColor(R.color.colorGray118));
            tvLanguageEn.setBackgroundResource(R.drawable.setting_option_mode_gray);
            tvLanguageEn.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound references so the destroyed view hierarchy is not held. Bound fields
        // must not be used after this call.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * tv_rc_right and the four image views are not in this list, so taps on them never reach this
     * method or the listener.
     */
    @OnClick({R.id.tv_normal_mode, R.id.tv_headless_mode, R.id.tv_gravity_mode, R.id.tv_fly_speed_100, R.id.tv_fly_speed_60
            , R.id.tv_fly_speed_30, R.id.tv_rotate_short, R.id.tv_rotate_middle, R.id.tv_rotate_long, R.id.tv_rc_left})
    public void onClickViewer(View v) {
        // Every group is guarded by the connection check, so while disconnected a tap changes
        // nothing here but is still forwarded below.
        switch (v.getId()) {
            // 飞行模式
            case R.id.tv_normal_mode:
            case R.id.tv_headless_mode:
            case R.id.tv_gravity_mode:
                if (mActivity.getConnectStatus()) {
                    // Only the highlight is repainted here. The actual mode change is left to the
                    // listener, which receives the same id.
                    handleOnFlyMode(v.getId());
                }
                break;
            case R.id.tv_fly_speed_30:
            case R.id.tv_fly_speed_60:
            case R.id.tv_fly_speed_100:
                if (mActivity.getConnectStatus()) {
                    handleOnFlySpeed(v.getId());
                }
                break;
            case R.id.tv_rotate_short:
            case R.id.tv_rotate_middle:
            case R.id.tv_rotate_long:
                if (mActivity.getConnectStatus()) {
                    handleOnRotateRaduis(v.getId());
                }
                break;
            case R.id.tv_rc_left:
                if (mActivity.getConnectStatus()) {
                    // Of all the handlers, only this one also persists a value and calls into the
                    // activity.
                    handleOnRCMode(v.getId());
                }
                break;
        }
        // Runs after the local repaint for every bound id, including taps made while disconnected.
        listener.onClick(v.getId());

    }

    /**
     * Uses the same styling as the fly mode switch in onStart, so the look of a selected option
     * must be changed in both places.
     */
    private void handleOnFlyMode(int flyModeId) {
        switch (flyModeId) {
            case R.id.tv_normal_mode:
                tvNormalMode.setTextColor(getResources().getColor(R.color.colorWhite));
                tvNormalMode.setBackgroundResource(R.drawable.setting_option1);
                tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvHeadlessMode.setBackgroundColor(Color.TRANSPARENT);
                tvGravityMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvGravityMode.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_headless_mode:
                tvNormalMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvNormalMode.setBackgroundColor(Color.TRANSPARENT);
                tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorWhite));
                tvHeadlessMode.setBackgroundResource(R.drawable.setting_option1);
                tvGravityMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvGravityMode.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_gravity_mode:
                tvNormalMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvNormalMode.setBackgroundColor(Color.TRANSPARENT);
                tvHeadlessMode.setTextColor(getResources().getColor(R.color.colorGray118));
                tvHeadlessMode.setBackgroundColor(Color.TRANSPARENT);
                tvGravityMode.setTextColor(getResources().getColor(R.color.colorWhite));
                tvGravityMode.setBackgroundResource(R.drawable.setting_option1);
                break;
        }
    }


    /**
     * Reads the stored mode and flips it. For example, with AM stored, the image changes to
     * setting_jp_bg, the labels become AM then JP, the activity switches its controls to JP, and
     * JP is saved. The left label stays white and the right stays gray.
     */
    private void handleOnRCMode(int rcId) {
        switch (rcId) {
            case R.id.tv_rc_left:
                String mode = sp.getString(Constant.KEY_RC_Mode, Constant.VALUE_AM_Hand);
                if (mode.equals(Constant.VALUE_AM_Hand)) {
                    ivRC.setImageResource(R.drawable.setting_jp_bg);
                    tvRCLeft.setText(R.string.AM_hand);
                    tvRCRight.setText(R.string.JP_hand);
                    ((PreviewActivity) getActivity()).changeHandControlUI(Constant.VALUE_JP_Hand);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next read in onStart or here sees the new mode.
                    sp.edit().putString(Constant.KEY_RC_Mode, Constant.VALUE_JP_Hand).apply();
                } else {
                    ivRC.setImageResource(R.drawable.setting_us_bg);
                    tvRCLeft.setText(R.string.JP_hand);
                    tvRCRight.setText(R.string.AM_hand);
                    ((PreviewActivity) getActivity()).changeHandControlUI(Constant.VALUE_AM_Hand);
                    sp.edit().putString(Constant.KEY_RC_Mode, Constant.VALUE_AM_Hand).apply();
                }
                tvRCLeft.setTextColor(getResources().getColor(R.color.colorWhite));
                tvRCRight.setTextColor(getResources().getColor(R.color.colorGray118));
                break;
        }
    }

    /**
     * Uses the same styling as the radius switch in onStart, here keyed by view id instead of by
     * radius value.
     */
    private void handleOnRotateRaduis(int rotateId) {
        switch (rotateId) {
            case R.id.tv_rotate_short:
                tvRotateShort.setTextColor(getResources().getColor(R.color.colorWhite));
                tvRotateShort.setBackgroundResource(R.drawable.setting_option_speed);
                tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateMiddle.setBackgroundColor(Color.TRANSPARENT);
                tvRotateLong.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateLong.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_rotate_middle:
                tvRotateShort.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateShort.setBackgroundColor(Color.TRANSPARENT);
                tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorWhite));
                tvRotateMiddle.setBackgroundResource(R.drawable.setting_option_speed);
                tvRotateLong.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateLong.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_rotate_long:
                tvRotateShort.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateShort.setBackgroundColor(Color.TRANSPARENT);
                tvRotateMiddle.setTextColor(getResources().getColor(R.color.colorGray118));
                tvRotateMiddle.setBackgroundColor(Color.TRANSPARENT);
                tvRotateLong.setTextColor(getResources().getColor(R.color.colorWhite));
                tvRotateLong.setBackgroundResource(R.drawable.setting_option_speed);
                break;
        }
    }

    /**
     * Uses the same styling as the speed switch in onStart, here keyed by view id instead of by
     * speed value.
     */
    private void handleOnFlySpeed(int speedId) {
        switch (speedId) {
            case R.id.tv_fly_speed_30:
                tvSpeed30.setTextColor(getResources().getColor(R.color.colorWhite));
                tvSpeed30.setBackgroundResource(R.drawable.setting_option_speed);
                tvSpeed60.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed60.setBackgroundColor(Color.TRANSPARENT);
                tvSpeed100.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed100.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_fly_speed_60:
                tvSpeed30.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed30.setBackgroundColor(Color.TRANSPARENT);
                tvSpeed60.setTextColor(getResources().getColor(R.color.colorWhite));
                tvSpeed60.setBackgroundResource(R.drawable.setting_option_speed);
                tvSpeed100.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed100.setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.tv_fly_speed_100:
                tvSpeed30.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed30.setBackgroundColor(Color.TRANSPARENT);
                tvSpeed60.setTextColor(getResources().getColor(R.color.colorGray118));
                tvSpeed60.setBackgroundColor(Color.TRANSPARENT);
                tvSpeed100.setTextColor(getResources().getColor(R.color.colorWhite));
                tvSpeed100.setBackgroundResource(R.drawable.setting_option_speed);
                break;
        }
    }

    /**
     * Returns this so the call can be chained on construction, as in new
     * SettingsDialog().setDialogClickListener(l), before the dialog is shown.
     */
    public SettingsDialog setDialogClickListener(onClickListener listener) {
        this.listener = listener;
        return this;
    }

}
