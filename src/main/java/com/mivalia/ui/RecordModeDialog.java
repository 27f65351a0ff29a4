/*
 * Lets the user pick one of three record modes and confirm with a start button. Tapping an option
 * colours its label blue and shows its icon while the others turn gray, and stores the matching
 * Constant mode. Start dismisses the dialog and reports the mode to the listener only when one was
 * picked. The view fields are filled by RecordModeDialog_ViewBinding in onCreateView and cleared
 * in onDestroyView, and onStart resets the selection each time the dialog is shown.
 */
package com.mivalia.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivalia.Jellyfish.Constant;
import com.mivalia.Jellyfish.R;

public class RecordModeDialog extends DialogFragment {


    RelativeLayout layoutRotation;
    RelativeLayout layoutRotatePoint;
    RelativeLayout layoutGazeAfter;
    TextView tvRotation360;
    TextView tvRotatePoint;
    TextView tvGazeAfter;
    ImageView ivRotaion360;
    ImageView ivRotatePoint;
    ImageView ivGazeAfter;
    TextView tvStartRecord;

    private Unbinder unbinder;

    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEUTRAL = 2;
    public static final int BUTTON_NEGATIVE = 3;

    /**
     * onStart resets this to Record_Mode_Normal, which the start button treats as no choice.
     */
    private int recordMode;   //0 ，无效； 16，360 环绕录像； 32，绕点录像； 48，跟随录像

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No title bar and a transparent window background, so only the inflated layout shows; the
        // window uses the DialogAnimation style.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        View view = inflater.inflate(R.layout.layout_record_mode_dialog, container);
        // The generated binding fills the view fields and routes clicks to onClickView; the
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        // Runs each time the dialog is shown, so every showing starts with all options gray, all
        // icons hidden and no mode chosen.
        super.onStart();
        tvRotation360.setTextColor(getResources().getColor(R.color.colorGray117));
        tvRotatePoint.setTextColor(getResources().getColor(R.color.colorGray117));
        tvGazeAfter.setTextColor(getResources().getColor(R.color.colorGray117));
        ivRotaion360.setVisibility(View.GONE);
        ivRotatePoint.setVisibility(View.GONE);
        ivGazeAfter.setVisibility(View.GONE);

        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        recordMode = Constant.Record_Mode_Normal;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null until onCreateView binds again.
        unbinder.unbind();
    }

    /**
     * Each option branch sets its own label blue and shows its icon while graying the other two,
     * so one option appears selected; recordMode follows the last option tapped.
     */
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.layout_gaze_after_record:
                tvRotation360.setTextColor(getResources().getColor(R.color.colorGray117));
                ivRotaion360.setVisibility(View.GONE);
                tvRotatePoint.setTextColor(getResources().getColor(R.color.colorGray117));
                ivRotatePoint.setVisibility(View.GONE);
                tvGazeAfter.setTextColor(getResources().getColor(R.color.colorBlue));
                ivGazeAfter.setVisibility(View.VISIBLE);
                recordMode = Constant.Record_Mode_Gaze_After;
                break;
            case R.id.layout_rotate_point_record:
                tvRotation360.setTextColor(getResources().getColor(R.color.colorGray117));
                ivRotaion360.setVisibility(View.GONE);
                tvRotatePoint.setTextColor(getResources().getColor(R.color.colorBlue));
                ivRotatePoint.setVisibility(View.VISIBLE);
                tvGazeAfter.setTextColor(getResources().getColor(R.color.colorGray117));
                ivGazeAfter.setVisibility(View.GONE);
                recordMode = Constant.Record_Mode_Rotate_Point;
                break;
            case R.id.layout_rotation_record:
                tvRotation360.setTextColor(getResources().getColor(R.color.colorBlue));
                ivRotaion360.setVisibility(View.VISIBLE);
                tvRotatePoint.setTextColor(getResources().getColor(R.color.colorGray117));
                ivRotatePoint.setVisibility(View.GONE);
                tvGazeAfter.setTextColor(getResources().getColor(R.color.colorGray117));
                ivGazeAfter.setVisibility(View.GONE);
                recordMode = Constant.Record_Mode_Rotation360;
                break;
            case R.id.tv_start_record:
                // The dialog closes even when no mode was chosen; the listener is called only for
                // a chosen mode and must have been set through setDialogClickListener.
                dismiss();
                if (recordMode != Constant.Record_Mode_Normal) {
                    listener.onClick(recordMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback that receives the chosen record-mode constant.
     */
    public interface onClickListener {
        void onClick(int mode);
    }

    private onClickListener listener;

    /**
     * Returns this so the call can be chained after construction.
     */
    public RecordModeDialog setDialogClickListener(onClickListener listener) {
        this.listener = listener;
        return this;
    }
}
