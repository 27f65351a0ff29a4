/*
 * Dialog fragment that shows the share icons from layout_share_dialog in an untitled, transparent
 * window with its own enter and exit animation. The host registers a callback with
 * setOnClickListener, and onClickViewer reports a tapped view to it. The ButterKnife binding made
 * in onCreateView is held until onDestroyView releases it.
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
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivalia.Jellyfish.R;

/**
 * The share platforms. A tap closes the dialog and hands the icon's view id to the listener.
 */
public class ShareDialog extends DialogFragment {
    ImageView ivWx;
    ImageView ivWxCircle;
    ImageView ivWeibo;
    ImageView ivDouyin;
    ImageView ivMore;

    private Unbinder unbinder;
    private OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, so the dialog never draws a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible around the
        // icons.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        View view = inflater.inflate(R.layout.layout_share_dialog, container);
        // Each onCreateView replaces the unbinder; onDestroyView expects it to be set, so it
        // relies on onCreateView having run.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onClickViewer(View view) {
        // The dialog closes even when no listener is set.
        dismiss();
        if (listener != null) {
            // The listener gets the raw view id and must compare it with the R.id values of the
            // icons.
            listener.onClickListener(view.getId());
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        // A new listener replaces the old one; null turns reporting off.
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClickListener(int viewId);
    }
}
