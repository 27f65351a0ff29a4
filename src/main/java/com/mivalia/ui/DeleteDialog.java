/*
 * Builds a titleless dialog with a transparent window background from a layout and fills its
 * notice with the file count set beforehand. Once the dialog starts, its window gets a fixed 240
 * dp width with the height wrapping the content. Both buttons go through onClick, which dismisses
 * the dialog first and then passes the clicked view's id to the listener if one is set.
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
import android.widget.TextView;

import com.mivalia.Jellyfish.R;
import com.mivalia.utils.DensityUtil;

/**
 * Asks whether to delete the selected files. Either choice closes the dialog and hands its view id
 * (tv_delete_file or tv_cancel_delete) to the listener.
 */
public class DeleteDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Stays 0 if setDeleteFileNum is never called.
     */
    private int deleteFileNum;
    private OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before the
        // layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        View view = inflater.inflate(R.layout.layout_delete_dialog, container);
        TextView tvNotice = view.findViewById(R.id.tv_delete_notice);
        // The count fills the format argument of the notice string.
        tvNotice.setText(getString(R.string.delete_file_notice, deleteFileNum));
        view.findViewById(R.id.tv_delete_file).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 240 dp is converted to pixels for this screen; the height wraps the content.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getActivity(), 240), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog closes even when the listener does more or shows
        // another dialog.
        dismiss();
        // Without a listener, either button only closes the dialog.
        if (listener != null) {
            listener.onClickListener(v.getId());
        }
    }

    /**
     * Call before show(): the message is written when the dialog's view is made.
     */
    public void setDeleteFileNum(int num) {
        deleteFileNum = num;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClickListener(int viewId);
    }
}
