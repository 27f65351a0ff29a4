/*
 * A shared notice dialog whose image, size and touch handling are picked by a type code set before
 * it is shown. getInstance hands out one instance until dismiss clears it, so callers configure
 * that instance with setDialogType, setCancelableFlag and setTouchListener and then show it. The
 * type and the flag both shape the dialog in onCreateView. For several image types, taps in the
 * bottom third go to the TouchListener as left or right. The help type instead pages through
 * twelve help images with taps or horizontal swipes.
 */
package com.mivalia.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivalia.Jellyfish.R;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.DensityUtil;

public class NoticeDialog2 extends DialogFragment {
    /**
     * Type codes for setDialogType. Of the Touch_ codes, only Touch_Left and Touch_Right are sent
     * by mOnTouchListener.
     */
    public static final int APP_Update = 97;  // app 更新

    public static final int Wifi_Connect = 49;  // 连接WIFI
    public static final int Calibration = 65;  // 校准提示

    public static final int Help = 81;  // 帮助

    public static final int Touch_ALL = 20;
    public static final int Touch_Bottom = 16;
    public static final int Touch_Left = 17;
    public static final int Touch_Right = 18;
    public static final int Touch_RightUp = 19;

    public static final int Plane_Low_Power_Warning = 113;
    public static final int Plane_Low_Power_landing = 114;
    public static final int Phone_Low_Power_Warning = 115;
    public static final int Phone_Low_Power_landing = 116;


    private static final String TAG = "NoticeDialog2";
    /**
     * Created lazily by getInstance with no locking and cleared by dismiss, so a single instance
     * holds only when the calls come from one thread.
     */
    private static NoticeDialog2 mInstance;

    private int mType;
    private boolean mCancelableFlag;
    private ImageView ivImageView;
    private TouchListener listener;

    public static NoticeDialog2 getInstance() {
        if (mInstance == null) {
            mInstance = new NoticeDialog2();
        }
        return mInstance;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        Window window = getDialog().getWindow();
        CommonUtil.setFullScreen(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.DialogAnimation);  // 添加动画
        // mCancelableFlag is read here, so setCancelableFlag has no effect once the view is
        // created. False blocks both outside touches and Back.
        getDialog().setCanceledOnTouchOutside(mCancelableFlag);   // 点击屏幕其他地方是否使其消失
        setCancelable(mCancelableFlag);
        View view = inflater.inflate(R.layout.dialog_notice, container);

        ivImageView = view.findViewById(R.id.iv_notice);
        // Sizes shared by the four low power types: 250 dp wide, and 117 dp tall for warnings or
        // 67 dp for landings.
        int x_Plane_size = DensityUtil.dip2px(getActivity(), 250.0f);
        int y_Plane_warning_size = DensityUtil.dip2px(getActivity(), 117.0f);
        int y_Plane_landing_size = DensityUtil.dip2px(getActivity(), 67.0f);

        // Warnings get the bottom-third touch listener; the landing images get none, so taps on
        // them are not reported.
        if (mType == Plane_Low_Power_Warning) {
            ivImageView.setImageResource(R.drawable.dialog_plane_low_power_warning);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(x_Plane_size, y_Plane_warning_size);
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setOnTouchListener(mOnTouchListener);
        } else if (mType == Plane_Low_Power_landing) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(x_Plane_size, y_Plane_landing_size);
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setImageResource(R.drawable.dialog_plane_low_power_landing);
        } else if (mType == Phone_Low_Power_Warning) {
            ivImageView.setImageResource(R.drawable.dialog_phone_low_power_warning);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(x_Plane_size, y_Plane_warning_size);
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setOnTouchListener(mOnTouchListener);
        } else if (mType == Phone_Low_Power_landing) {
            ivImageView.setImageResource(R.drawable.dialog_phone_low_power_landing);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(x_Plane_size, y_Plane_landing_size);
            ivImageView.setLayoutParams(linearParams);
        } else if (mType == APP_Update) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 250.0f), DensityUtil.dip2px(getActivity(), 130.0f));
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setImageResource(R.drawable.app_update);
            ivImageView.setOnTouchListener(mOnTouchListener);
        } else if (mType == Wifi_Connect) {  // 连接WIFI 界面
            ivImageView.setImageResource(R.drawable.dialog_connect_wifi_guide);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 433.0f), DensityUtil.dip2px(getActivity(), 267.0f));
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setOnTouchListener(mOnTouchListener);
        } else if (mType == Calibration) {  // 校准提示
            ivImageView.setImageResource(R.drawable.dialog_calibration);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 300.0f), DensityUtil.dip2px(getActivity(), 133.0f));
            ivImageView.setLayoutParams(linearParams);
            ivImageView.setOnTouchListener(mOnTouchListener);
        } else if (mType == Help) {  // Help 指引
            // Only the help type stretches the window to the full screen, and it gets its own
            // pager listener in place of mOnTouchListener.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ivImageView.setImageResource(R.drawable.help1);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 632.0f), DensityUtil.dip2px(getActivity(), 313.0f));
            linearParams.topMargin = DensityUtil.dip2px(getActivity(), 37.0f);
            ivImageView.setLayoutParams(linearParams);

            ivImageView.setOnTouchListener(new View.OnTouchListener() {
                // Slot 0 is never shown: index starts at 1 and stays within 1 to 12, so
                // resId[index] always names a help image.
                private final int[] resId = {0, R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4, R.drawable.help5,
                        R.drawable.help6, R.drawable.help7, R.drawable.help8, R.drawable.help9, R.drawable.help10,
                        R.drawable.help11, R.drawable.help12};
                int index = 1;
                // x keeps the ACTION_DOWN position, so MOVE events can measure the swipe distance
                // from it.
                private int x, y, w, h;

                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        w = v.getWidth();
                        h = v.getHeight();
                        x = (int) event.getX();
                        y = (int) event.getY();
                        // Tap zones in view pixels: a 120 square at the top right closes the
                        // dialog, and an 80-wide strip on the right or left edge, within 40 of the
                        // vertical middle, pages forward or back. For a 1000 by 500 view, forward
                        // needs x above 920 and y between 210 and 290.
                        if (x > (w - 120) && y < 120) {  // 关闭帮助
                            dismiss();
                        } else if ((x > (w - 80)) && (y > ((h / 2) - 40) && y < ((h / 2) + 40))) {
                            // On the last page the tap is still consumed, but nothing changes.
                            if (index < 12) {
                                index++;
                                ivImageView.setImageResource(resId[index]);
                            }
                            return true;
                        } else if (x < 80 && (y > ((h / 2) - 40) && y < ((h / 2) + 40))) {
                            if (index > 1) {
                                index--;
                                ivImageView.setImageResource(resId[index]);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int x_tmp = (int) event.getX();
                        // A drag of more than 200 pixels to the right goes back a page, and one of
                        // more than 200 to the left goes forward. Zeroing x afterwards stops the
                        // same drag from turning more pages until the next ACTION_DOWN.
                        if (x != 0 && (x_tmp - x) > 200) {
                            if (index > 1) {
                                index--;
                                ivImageView.setImageResource(resId[index]);
                                x = 0;
                            }
                        } else if (x != 0 && (x - x_tmp) > 200) {
                            if (index < 12) {
                                index++;
                                ivImageView.setImageResource(resId[index]);
                                x = 0;
                            }
                        }
                    }
                    // Consuming every event, the DOWN included, keeps the following MOVE events
                    // coming to this listener.
                    return true;
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Used by the warning, update, Wi-Fi and calibration types. On ACTION_DOWN, the bottom third
     * is split at the horizontal middle into Touch_Left and Touch_Right, which are reported only
     * if a listener is set. For a 600 by 300 view, a tap at (200, 250) sends Touch_Left. A 100
     * pixel square at the top right closes only the Wi-Fi type.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch( View v, MotionEvent event ) {
            int width = v.getWidth();
            int height = v.getHeight();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((x < width / 2 && y > height * 2 / 3)) {  // 左下点
                    if (listener != null) {
                        listener.onTouchListener(Touch_Left);
                    }
                } else if ((x >= width / 2 && y > height * 2 / 3)) {  // 右下点
                    if (listener != null) {
                        listener.onTouchListener(Touch_Right);
                    }
                } else if ((x > (width - 100) && y < 100) && mType == Wifi_Connect) {  // 点击右上角关闭对话框
                    dismiss();
                }
            }
            // Every event is consumed, including taps outside the zones.
            return true;
        }
    };

    public NoticeDialog2 setTouchListener( TouchListener listener ) {
        this.listener = listener;
        return this;
    }

    /**
     * Read in onCreateView and again in mOnTouchListener, so a change after showing affects only
     * the close corner.
     */
    public NoticeDialog2 setDialogType( int type ) {
        mType = type;
        return this;
    }

    public int getDialogType() {
        return mType;
    }

    public NoticeDialog2 setCancelableFlag( boolean flag ) {
        mCancelableFlag = flag;
        return this;
    }

    /**
     * Skips the framework dismiss when the dialog is not visible, but always clears the shared
     * instance, so the next getInstance builds a fresh dialog.
     */
    @Override
    public void dismiss() {
        if (isVisible()) {
            super.dismiss();
        }
        mInstance = null;
    }

    public interface TouchListener {
        void onTouchListener( int type );
    }
}
