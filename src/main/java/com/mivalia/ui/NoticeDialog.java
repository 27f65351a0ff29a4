/*
 * A non-cancellable notice dialog showing an icon, a message, and either one accept button or a
 * cancel and continue pair. Callers chain setDialogInfo and setDialogTouchInfo once the dialog's
 * view exists, because both write to views found in onCreateView. Only the accept button closes
 * it.
 */
package com.mivalia.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalia.Jellyfish.R;

public class NoticeDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Layout codes for setDialogTouchInfo. BUTTON_NEGATIVE matches neither branch there, so the
     * buttons stay as laid out.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEUTRAL = 2;
    public static final int BUTTON_NEGATIVE = 3;
    private TextView tvCancel;
    private TextView tvAccept;
    private TextView tvContinue;
    private TextView tvInfo;
    private ImageView imageView;
    private onClickListener listener;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);  // 添加动画
        getDialog().setCanceledOnTouchOutside(false);   // 点击屏幕其他地方不会使其消失
        // Blocks the Back key as well, so neither Back nor an outside touch can close the dialog.
        // The fragment's own flag: the framework sets the dialog's from it after onCreateView.
        setCancelable(false);
        View view = inflater.inflate(R.layout.layout_notice_dialog, container);

        tvCancel = view.findViewById(R.id.tv_cancel);
        tvContinue = view.findViewById(R.id.tv_continue);
        tvAccept = view.findViewById(R.id.tv_accept);
        tvInfo = view.findViewById(R.id.tv_notice_info);
        imageView = view.findViewById(R.id.iv_notice_icon);

        tvCancel.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        tvAccept.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window in onStart, once the dialog window exists, to 35% of the screen width
        // and 33% of its height; on a 1920 by 1080 screen that is 672 by 356 pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.35f), (int) (dm.heightPixels * 0.33f));

    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_continue:
                break;
            case R.id.tv_accept:
                // Accept is the only button that closes the dialog, since Back and outside touches
                // are blocked.
                dismiss();
                break;
        }
    }


    public interface onClickListener {
        void onClick( int ret_flag );
    }

    /**
     * Must run after onCreateView, because imageView and tvInfo are null before it. Both arguments
     * are resource ids, not raw text.
     */
    public NoticeDialog setDialogInfo( int imageResId, int infoResId ) {
        imageView.setImageResource(imageResId);
        tvInfo.setText(infoResId);
        return this;
    }

    /**
     * BUTTON_POSITIVE shows accept alone and ignores the other two ids; BUTTON_NEUTRAL shows
     * cancel and continue and ignores acceptResId.
     */
    public NoticeDialog setDialogTouchInfo( int type, int cancelResId, int continueResId, int acceptResId ) {
        if (type == BUTTON_POSITIVE) {
            tvCancel.setVisibility(View.GONE);
            tvContinue.setVisibility(View.GONE);
            tvAccept.setVisibility(View.VISIBLE);
            tvAccept.setText(acceptResId);
        } else if (type == BUTTON_NEUTRAL) {
            tvCancel.setVisibility(View.VISIBLE);
            tvContinue.setVisibility(View.VISIBLE);
            tvAccept.setVisibility(View.GONE);
            tvCancel.setText(cancelResId);
            tvContinue.setText(continueResId);
        }
        return this;
    }

    public NoticeDialog setDialogClickListener( onClickListener listener ) {
        this.listener = listener;
        return this;
    }
}
