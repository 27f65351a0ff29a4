/*
 * Plays a video from a stored path in a VideoView, with a seek bar, elapsed and total time labels,
 * and a tap-to-pause control. setVideoPath only stores the path. onStart and
 * onHiddenChanged(false) pass it to the VideoView, and the prepared callback sets the seek bar
 * range to the duration, starts playback and starts mHandler's progress loop, which reposts itself
 * every second. onStop removes pending progress messages. When playback completes, the video
 * rewinds, pauses and the fragment hides itself through a fragment transaction. Because the seek
 * bar's max equals the duration in milliseconds, progress and playback position use the same
 * units.
 */
package com.mivalia.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mivalia.Jellyfish.R;
import com.mivalia.utils.CommonUtil;

/**
 * Fragment that plays a video file with a seek bar and play/pause control.
 * Use the {@link VideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "VideoFragment";
    /**
     * The only message code mHandler acts on. It is used both to post progress ticks and to cancel
     * them.
     */
    private static final int H_PROGRESS = 0x10;

    private String mParam1;
    private String mParam2;

    /**
     * Set only through setVideoPath. Every onStart and every reshow hands it to the VideoView, so
     * it must be set before the fragment starts.
     */
    private String mFilePath;

    private OnFragmentInteractionListener mListener;

    private FrameLayout mLayoutVideo;
    private VideoView mVideoView;
    private TextView mTVCurrentTime;
    private TextView mTVTotalTime;
    private SeekBar mSeekBar;
    private LinearLayout mLayoutControl;
    private ImageView mIvPlayStatus;

    // Updates the playback progress once per second.
    private Handler mHandler = new Handler() {
        // Each tick sets the seek bar to the position in milliseconds. For example, 65000 ms into
        // a 120000 ms video, the bar sits at 65000 of 120000, and the label shows that position
        // through CommonUtil.stringForTime.
        public void handleMessage(Message msg) {
            if (msg.what == H_PROGRESS) {
                int currentPosition = mVideoView.getCurrentPosition();
                mSeekBar.setProgress(currentPosition);
                mTVCurrentTime.setText(CommonUtil.stringForTime(currentPosition));
                // The loop keeps itself alive and only stops through removeMessages. While the
                // video is paused it keeps re-reading the same position.
                mHandler.sendEmptyMessageDelayed(H_PROGRESS, 1000);
            }
        }
    };

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(String param1, String param2) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "[VideoFragment] : onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-arg constructor has no arguments, so mParam1 and mParam2
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(TAG, "[VideoFragment] : onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // initView must run first, because the listener setup calls into mVideoView, which
        // initView assigns.
        initView(view);
        initMediaPlayerListener();
        Log.d(TAG, "[VideoFragment] : onCreateView");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading the path on every start runs onPrepared again, so returning from onStop
        // restarts playback and the progress loop.
        mVideoView.setVideoPath(mFilePath);
        Log.d(TAG, "[VideoFragment] : onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[VideoFragment] : onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[VideoFragment] : onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart prepares the video again, and onPrepared restarts the updates.
        mHandler.removeMessages(H_PROGRESS);
        Log.d(TAG, "[VideoFragment] : onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "[VideoFragment] : onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[VideoFragment] : onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Log.d(TAG, "[VideoFragment] : onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a fragment does not stop it, so reshowing is the other way playback restarts. It
        // reloads the path, and onPrepared then starts playback again.
        if (!hidden) {
            mVideoView.setVideoPath(mFilePath);
        }
        Log.d(TAG, "[VideoFragment] : onHiddenChanged " + hidden);
    }

    /**
     * This does nothing unless the fragment is visible, so repeated calls are harmless. commit is
     * asynchronous, so the pause below runs before the hide takes effect. Progress ticks are not
     * removed here.
     */
    public void hideVideoFragment() {
        if (isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.commit();

            if (mVideoView.isPlaying()) {
                mIvPlayStatus.setImageResource(R.drawable.play_normal);
                mVideoView.pause();
            }
        }
    }


    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void initView(View view) {
        mLayoutVideo = view.findViewById(R.id.layout_video);
        mVideoView = view.findViewById(R.id.vv_video);
        mTVCurrentTime = view.findViewById(R.id.tv_current_time);
        mTVTotalTime = view.findViewById(R.id.tv_total_time);
        mSeekBar = view.findViewById(R.id.sb_progress);
        mLayoutControl = view.findViewById(R.id.layout_bottom);
        mIvPlayStatus = view.findViewById(R.id.iv_start_pause);

        mSeekBar.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        // Tapping the video area toggles playback. The status icon is visible only while paused,
        // and it is hidden again when playback resumes.
        mLayoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mIvPlayStatus.setImageResource(R.drawable.pause);
                    mIvPlayStatus.setVisibility(View.VISIBLE);
                    mVideoView.pause();
                } else {
                    mIvPlayStatus.setVisibility(View.GONE);
                    mVideoView.start();
                }
            }
        });
    }

    private void initMediaPlayerListener() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds. Using it as the seek bar max lets
                // onProgressChanged pass progress straight to seekTo.
                int duration = mVideoView.getDuration();
                mSeekBar.setMax(duration);
                mTVTotalTime.setText(CommonUtil.stringForTime(duration));
                mVideoView.start();
                mIvPlayStatus.setVisibility(View.GONE);
                // Removing pending ticks before sending keeps a single tick chain when onPrepared
                // fires again after a restart or reshow. Otherwise the updates would repeat more
                // than once a second.
                mHandler.removeMessages(H_PROGRESS);
                mHandler.sendEmptyMessage(H_PROGRESS);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding before the pause leaves the video at its start. The video is no longer
                // playing when hideVideoFragment runs, so that method keeps the icon set here.
                mVideoView.seekTo(0);
                mVideoView.pause();
                mIvPlayStatus.setImageResource(R.drawable.pause);

                hideVideoFragment();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "MediaPlayer onError what: " + what + " extra: " + extra);
                // A server-died error is only logged, and any other error also shows a toast.
                // Returning true marks the error as handled, so the completion listener is not
                // called and the fragment does not hide itself.
                if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    Toast.makeText(getActivity(), R.string.play_video_error, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * Stores the path only. Playback of the new path begins at the next onStart or reshow.
     */
    public void setVideoPath(String videoPath) {
        mFilePath = videoPath;
    }

    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The handler's setProgress calls also arrive here. Without the fromUser check, the
            // video would seek to its own position every second.
            if (fromUser) {
                mVideoView.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When a drag ends, the bottom control bar is shown if it is INVISIBLE. A bar that is
            // GONE is left as it is.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLayoutControl.getVisibility() == View.INVISIBLE) {
                        mLayoutControl.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
