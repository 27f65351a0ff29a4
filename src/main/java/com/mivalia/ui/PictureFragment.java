/*
 * Shows one media file full size in a zoomable photo view, and marks videos with a play stamp and
 * their duration. The host supplies a VideoFragment and calls setFileInfo once the view exists.
 * Tapping the stamp hands the file path to that VideoFragment and adds or shows it in the host's
 * media container. showDuration restores the stamp and duration for a visible video.
 */
package com.mivalia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalia.Jellyfish.R;
import com.mivalia.bean.FileInfo;
import com.mivalia.utils.CommonUtil;

public class PictureFragment extends Fragment {
    private Context mContext;
    private PhotoView mPhotoView;
    private ImageView mImgStamp;
    private TextView mTvDuration;
    private FileInfo mFileInfo;
    private VideoFragment mVideoFragment;
    private RequestOptions requestOptions = new RequestOptions().error(R.drawable.bad_thumbnail);

    /**
     * Called on API 23 and up. Older versions call only the Activity overload below, which sets
     * mContext to the application context.
     */
    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            mContext = activity.getApplicationContext();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView( View view ) {
        mPhotoView = view.findViewById(R.id.pv_picture);
        mImgStamp = view.findViewById(R.id.iv_video);
        mTvDuration = view.findViewById(R.id.tv_duration);

        mPhotoView.setMaxScale(mPhotoView.getMaxScale());
        mPhotoView.setImageResource(R.drawable.bad_thumbnail);

        // Needs setVideoFragment and setFileInfo to have run first, because both fields are read
        // on click.
        mImgStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                mVideoFragment.setVideoPath(mFileInfo.getFilePath());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Showing an already added fragment avoids adding it to the container twice.
                if (mVideoFragment.isAdded()) {
                    transaction.show(mVideoFragment);
                } else {
                    transaction.add(R.id.layout_show_media, mVideoFragment);
                }
                transaction.commit();
            }
        });
    }

    public void setVideoFragment( VideoFragment fragment ) {
        mVideoFragment = fragment;
    }

    public void setFileInfo( FileInfo fileInfo ) {
        mFileInfo = fileInfo;
        // Must follow onCreateView, since it uses the views found in initView. The dialog_in
        // animation is set on the view before the image load starts.
        mPhotoView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_in));

        // A failed load shows the bad thumbnail, the same image set in initView.
        Glide.with(mContext).load(mFileInfo.getFilePath()).apply(requestOptions).into(mPhotoView);

        // Type 2 is handled as video and type 1 as picture. Any other type only loads the image
        // and leaves zoom and the stamp as they were.
        if (fileInfo.getFileType() == 2) {
            mPhotoView.disenable();  // 视频不能进行图片的放大操作
            // A video with no positive duration gets no stamp, so it cannot be opened in the
            // VideoFragment from here.
            if (fileInfo.getDuration() > 0) {
                mImgStamp.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_in));
                mImgStamp.setVisibility(View.VISIBLE);
                mTvDuration.setText(CommonUtil.stringForTime(fileInfo.getDuration()));
                mTvDuration.setVisibility(View.VISIBLE);
            } else {
                mImgStamp.setVisibility(View.GONE);
                mTvDuration.setVisibility(View.GONE);
            }
        } else if (fileInfo.getFileType() == 1) {
            mPhotoView.enable();
            mImgStamp.setVisibility(View.GONE);
            mTvDuration.setVisibility(View.GONE);
        }
    }

    public void showDuration() {
        if (mFileInfo != null) {
            // Only a visible fragment with a positive duration shows them; nothing is hidden here.
            if (isVisible() && mFileInfo.getDuration() > 0) {
                mImgStamp.setVisibility(View.VISIBLE);
                mTvDuration.setText(CommonUtil.stringForTime(mFileInfo.getDuration()));
                mTvDuration.setVisibility(View.VISIBLE);
            }
        }
    }
}
