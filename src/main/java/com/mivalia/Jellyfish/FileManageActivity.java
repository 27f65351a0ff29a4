/*
 * Shows the media files found under Constant.MEDIA_PATH as a paged thumbnail grid with a preview
 * pane, and lets the user filter by type, select several files, delete them and share them. A
 * background thread scans the folder into mMediaDataList and copies the first page into
 * mShowDataList, which is the list the grid adapter holds. It then splits the entries into video
 * and picture lists and starts BgTask to read video durations. Tab clicks, scrolling to the bottom
 * and deletions all rebuild mShowDataList from one of the three source lists, and a selection is
 * kept as positions in mShowDataList. Deleting waits until the duration task has finished, and
 * sharing checks the selection mix and the network before the share dialog hands off to ShareUtil.
 */
package com.mivalia.Jellyfish;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivalia.bean.FileInfo;
import com.mivalia.ui.DeleteDialog;
import com.mivalia.ui.GridItemAdapter;
import com.mivalia.ui.PhotoGridView;
import com.mivalia.ui.PictureFragment;
import com.mivalia.ui.ShareDialog;
import com.mivalia.ui.VideoFragment;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.FileUtil;
import com.mivalia.utils.NetUtil;
import com.mivalia.utils.ShareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as the click listener for the tab labels and the toolbar icons, and onClick
 * dispatches those clicks by view id.
 */
public class FileManageActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "FMA";

    /**
     * Page size: mShowDataList grows in steps of this many entries, and each tab switch shows at
     * most this many entries at first.
     */
    private final static int Page_Num = 20;
    /**
     * Values of mShowMediaType; addMoreData uses them to choose mMediaDataList, mVideoDataList or
     * mPictureDataList as the source, and changeTabView sets them.
     */
    private final static int Show_Type_Video_And_Picture = 0;
    private final static int Show_Type_Video = 1;
    private final static int Show_Type_Picture = 2;
    /**
     * Share target codes that the share dialog listener stores in mShareType and
     * handleOnSharePlatform compares; Share_WX and Share_WxCircle reach the same ShareUtil calls,
     * told apart by a last argument of 0 or 1.
     */
    private final static int Share_WX = 16;
    private final static int Share_WxCircle = 17;
    private final static int Share_Weibo = 18;
    private final static int Share_Douyin = 19;
    private final static int Share_More = 20;
    private ScrollView mScrollView;
    private PhotoGridView mGridView;
    private TextView mTVSelect;//选择多个文件，或取消
    private TextView mTVAll;//显示全部文件
    private View mViewAll;//全部文件显示标志
    private TextView mTVPic;//显示图片文件
    private View mViewPic;//显示图片文件标志
    private TextView mTVVideo;//显示视频文件
    private View mViewVideo;//显示视频文件标志
    private ImageView mIVBack;//返回，退出文件管理
    private ImageView mIVDelete;//删除选中文件
    private ImageView mIVShare;//分享选中文件
    private FrameLayout mLayoutShowMedia;
    /**
     * Fragment now shown in layout_show_media; showFragment hides it before it shows another.
     */
    private Fragment mCurrentFragment;
    private VideoFragment mVideoFragment;
    private PictureFragment mPictureFragment;
    private GridItemAdapter mGridAdapter;
    /**
     * Null means no item has been clicked since the grid was last reset, and handleOnItemClick
     * then treats the first grid child as the highlighted one.
     */
    private View mViewItemLastChick;//用于判断当前点击的是不是最新点击的，用于图片和视频的切换
    private boolean mMultiSelectModel = false;//是否开启多选模式
    /**
     * Holds every scanned file and is filled by the load thread; the video and picture lists are
     * filled with these same FileInfo objects, so a flag set through one list is seen through all
     * of them.
     */
    private final ArrayList<FileInfo> mMediaDataList = new ArrayList<>(50);
    private ArrayList<FileInfo> mPictureDataList = new ArrayList<>(50);
    private ArrayList<FileInfo> mVideoDataList = new ArrayList<>(50);
    private DeleteDialog mDeleteDialog;
    private ShareDialog mShareDialog;
    /**
     * Positions in mShowDataList, not indexes into the source lists; every rebuild of
     * mShowDataList is followed by clearing this set.
     */
    private HashSet<Integer> mMediaDataSelectedSet = new HashSet<>(10);
    /**
     * The grid adapter holds this same list object, so it is always cleared and refilled in place
     * and never replaced.
     */
    private ArrayList<FileInfo> mShowDataList = new ArrayList<>(50);
    private int mShareType;
    private int mShowMediaType = Show_Type_Video_And_Picture;
    /**
     * Set once a network check passes, so later shares skip NetUtil.isOnline; onStop clears it, so
     * the check runs again after the activity comes back.
     */
    private boolean mOnLine;
    /**
     * Created by the load thread only after the scan has found files; it stays null otherwise, and
     * handleOnDeleteView treats null as loading still in progress.
     */
    private BgTask mBgTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar through the window flag, then asks for immersive sticky mode with
        // the navigation bar hidden and the layout drawn behind both bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final int finalUiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);

        // When the system reports visibility 0, the bars are showing again, so the same flags are
        // applied once more to hide them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Note that system bars will only be "visible" if none of the
                        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                        if (visibility == 0)
                            getWindow().getDecorView().setSystemUiVisibility(finalUiOptions);
                    }
                });
        // The content view must exist before initView looks up views. initGridView needs those
        // views, and initData comes last because its UI callback notifies the adapter.
        setContentView(R.layout.activity_file_manage);
        initView();
        initGridView();
        initData();
        Log.d(TAG, "[FileManageActivity] : onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "[FileManageActivity] : onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[FileManageActivity] : onResume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "[FileManageActivity] : onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOnLine = false;
        Log.d(TAG, "[FileManageActivity] : onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops BgTask's duration loop before the next file and makes onPostExecute skip the UI
        // refresh; the task is not cancelled, so it still returns normally.
        if (mBgTask != null)
            mBgTask.running = false;
        Log.d(TAG, "[FileManageActivity] : onDestroy");
    }

    /**
     * Binds the views, sends every click to onClick and puts PictureFragment into the preview
     * area; VideoFragment is only handed to the picture fragment and is not added here.
     */
    private void initView() {
        mScrollView = findViewById(R.id.sv_media);
        mGridView = findViewById(R.id.gv_media);
        mTVSelect = findViewById(R.id.tv_select);
        mTVAll = findViewById(R.id.tv_all);
        mViewAll = findViewById(R.id.v_all);
        mTVPic = findViewById(R.id.tv_picture);
        mViewPic = findViewById(R.id.v_picture);
        mTVVideo = findViewById(R.id.tv_video);
        mViewVideo = findViewById(R.id.v_video);
        mIVBack = findViewById(R.id.iv_back);
        mIVDelete = findViewById(R.id.iv_delete);
        mIVShare = findViewById(R.id.iv_share);
        mLayoutShowMedia = findViewById(R.id.layout_show_media);

        mTVAll.setOnClickListener(this);
        mTVPic.setOnClickListener(this);
        mTVVideo.setOnClickListener(this);
        mTVSelect.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mIVDelete.setOnClickListener(this);
        mIVShare.setOnClickListener(this);

        //在播放区域显示图片或视频
        mVideoFragment = new VideoFragment();//播放视频
        mPictureFragment = new PictureFragment();//播放图片
        mPictureFragment.setVideoFragment(mVideoFragment);
        // The picture fragment starts as the current fragment, so showFragment has something to
        // hide on the first switch.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(R.id.layout_show_media, mPictureFragment);
        mCurrentFragment = mPictureFragment;
        trans.commit();
    }

    //显示fragment
    private void showFragment(Fragment f) {
        // Hides the current fragment, then adds f under its class name on first use or shows it on
        // later calls; f becomes current, so only one fragment at a time is visible in the preview
        // area.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        if (!f.isAdded()) {
            trans.hide(mCurrentFragment).add(R.id.layout_show_media,
                    f, f.getClass().getName());
        } else {
            trans.hide(mCurrentFragment).show(f);
        }
        mCurrentFragment = f;
        trans.commit();
    }

    /**
     * The adapter receives mShowDataList itself, which is why later code edits that list and then
     * calls notifyDataSetChanged.
     */
    private void initGridView() {
        mGridAdapter = new GridItemAdapter(this, mShowDataList);
        mGridView.setAdapter(mGridAdapter);
        //设置item监听器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleOnItemClick(view, position);
            }
        });

        //设置触摸监听器
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Loads the next page when a touch ends with the scroll view at its bottom, that
                // is, scrollY equal to grid height minus viewport height. For example, a 3000 px
                // grid in a 1200 px viewport triggers at scrollY 1800. The up event is consumed
                // only when data is added; other touches return false, so the scroll view keeps
                // handling them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastY = mScrollView.getScrollY();
                    if (lastY == mGridView.getHeight() - mScrollView.getHeight()) {
                        //加载更多数据
                        addMoreData();
                        mGridAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    private void initData() {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The load runs off the UI thread.
                mMediaDataList.clear();
                mShowDataList.clear();
                // Passes the .jpg and .mp4 suffixes to the scan that fills mMediaDataList.
                FileUtil.scanMediaFile(Constant.MEDIA_PATH, mMediaDataList, new String[]{".jpg", ".mp4"});
                // With nothing found the thread ends here: the grid stays empty and mBgTask stays
                // null.
                if (mMediaDataList.size() == 0)
                    return;

                // Only the first page, at most Page_Num entries, is shown at the start.
                for (int i = 0; i < mMediaDataList.size() && i < Page_Num; i++) {
                    mShowDataList.add(mMediaDataList.get(i));
                }

                // If the activity was destroyed during the scan, the UI update, the type split and
                // the duration task are all skipped. A stopped one still gets them for its return.
                if (isDestroyed())
                    return;
                // The adapter and fragment calls have to run on the UI thread; the list is
                // non-empty at this point, so get(0) exists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //显示可用页面
                        mGridAdapter.notifyDataSetChanged();
                        // Removes the empty-state background now that there are files to show.
                        mScrollView.setBackground(null);
                        //显示第一张图片
                        mPictureFragment.setFileInfo(mShowDataList.get(0));
                    }
                });

                //按类型分为视频(2)和图片(1)
                for (FileInfo fileInfo : mMediaDataList) {
                    // Type 2 is video and 1 is picture, and entries of any other type stay only in
                    // mMediaDataList.
                    if (fileInfo.getFileType() == 2) {
                        mVideoDataList.add(fileInfo);
                    } else if (fileInfo.getFileType() == 1) {
                        mPictureDataList.add(fileInfo);
                    }
                }

                // The duration task starts only after the split, and its working flag decides when
                // deletion is allowed.
                mBgTask = new BgTask();
                mBgTask.execute();
                Log.d(TAG, "Media size=" + mMediaDataList.size() + " video size:" + mVideoDataList.size()
                        + " picture size:" + mPictureDataList.size());

            }
        });

        loadThread.start();
    }

    //加载更多数据
    private void addMoreData() {
        // Refills mShowDataList from index 0 with a longer prefix of the source list for the
        // current tab; the caller must notify the adapter afterwards.
        List<FileInfo> listData = mMediaDataList;
        switch (mShowMediaType) {
            case Show_Type_Video_And_Picture:
                listData = mMediaDataList;
                break;
            case Show_Type_Video:
                listData = mVideoDataList;
                break;
            case Show_Type_Picture:
                listData = mPictureDataList;
                break;
        }
        // Equal sizes mean the whole source is already shown, so only the bottom-of-data toast
        // appears.
        if (mShowDataList.size() == listData.size()) {
            //到达数据底部
            CommonUtil.showToastShort(this, R.string.toast_bottom_line);
            return;
        }

        CommonUtil.showToastShort(this, R.string.toast_loading_data);
        // Page count is the number of full pages shown, plus one if more than 10 entries of a
        // partial page are shown, plus one. For example, 20 shown gives 1+1, so 40 entries; 25
        // gives 1+1, so 40; 35 gives 1+1+1, so 60; 4 gives 0+1, so 20.
        int page = mShowDataList.size() / Page_Num;
        int last = mShowDataList.size() % Page_Num;
        if (last > 10) {
            page++;
        }
        page++;
        // The list is rebuilt rather than appended to, so afterwards it is always a prefix of the
        // source list.
        mShowDataList.clear();
        for (int i = 0; i < listData.size() && i < page * Page_Num; i++) {
            mShowDataList.add(listData.get(i));
        }
    }

    /**
     * Turns multi-select on, clearing any earlier selection, or turns it off; turning it off also
     * removes the check mark, the half alpha and the selected flag from every selected position.
     */
    private void changeSelectView(boolean mulSelect) {
        if (mulSelect) {
            mTVSelect.setText(R.string.select_cancel);
            mMultiSelectModel = true;
            mMediaDataSelectedSet.clear();
        } else {
            mTVSelect.setText(R.string.select);
            mMultiSelectModel = false;
            for (Integer i : mMediaDataSelectedSet) {
                //清除标志
                mGridView.getChildAt(i - mGridView.getFirstVisiblePosition()).findViewById(R.id.iv_check).setVisibility(View.GONE);
                mGridView.getChildAt(i - mGridView.getFirstVisiblePosition()).findViewById(R.id.iv_item).setAlpha(1);
                mShowDataList.get(i).setSelected(false);
            }
            mMediaDataSelectedSet.clear();
        }
    }

    /**
     * Resets select mode after the grid is rebuilt. It clears the flag on every scanned entry,
     * which covers all three lists because they share objects, but it does not touch any item
     * views.
     */
    private void clearSelectedFlag() {
        mTVSelect.setTextColor(getResources().getColor(R.color.colorBlue));
        mTVSelect.setText(R.string.select);
        mMultiSelectModel = false;
        for (FileInfo fileInfo : mMediaDataList) {
            fileInfo.setSelected(false);
        }
        mMediaDataSelectedSet.clear();
    }

    //根据点击视频或图片来改变tabview样式
    private void changeTabView(int tabId) {
        // Acts only when the tapped tab differs from the current one, so a repeated tap does
        // nothing. Each branch highlights its label and bar, shows the first page of its list or a
        // placeholder, resets the grid and clears the selection.
        switch (tabId) {
            case R.id.tv_all:
                if (mShowMediaType != Show_Type_Video_And_Picture) {
                    mTVAll.setTextColor(getResources().getColor(R.color.colorWhite));
                    mViewAll.setVisibility(View.VISIBLE);
                    mTVPic.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewPic.setVisibility(View.INVISIBLE);
                    mTVVideo.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewVideo.setVisibility(View.INVISIBLE);

                    mShowMediaType = Show_Type_Video_And_Picture;
                    mShowDataList.clear();
                    // With no entries, a placeholder FileInfo with a null path and the picture
                    // type goes to the preview, and the scroll view gets its empty background.
                    if (mMediaDataList.size() == 0) {
                        mScrollView.setBackgroundResource(R.drawable.sv_bg);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilePath(null);
                        fileInfo.setFileType(1);//显示默认图片
                        mPictureFragment.setFileInfo(fileInfo);
                    } else {
                        mScrollView.setBackground(null);
                        for (int i = 0; i < mMediaDataList.size() && i < Page_Num; i++) {
                            mShowDataList.add(mMediaDataList.get(i));
                        }

                        //显示第一张图片
                        mPictureFragment.setFileInfo(mShowDataList.get(0));
                    }
                    // Clearing the adapter's first location and setting the adapter again resets
                    // the grid, so the remembered clicked view is dropped as well.
                    mGridAdapter.clearFirstLoc();
                    mGridView.setAdapter(mGridAdapter);
                    mGridAdapter.notifyDataSetChanged();
                    mViewItemLastChick = null;

                    //恢复选择栏未选择状态
                    clearSelectedFlag();
                }
                break;
            // Same steps as the all tab, using mPictureDataList.
            case R.id.tv_picture:
                if (mShowMediaType != Show_Type_Picture) {
                    mTVAll.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewAll.setVisibility(View.INVISIBLE);
                    mTVPic.setTextColor(getResources().getColor(R.color.colorWhite));
                    mViewPic.setVisibility(View.VISIBLE);
                    mTVVideo.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewVideo.setVisibility(View.INVISIBLE);

                    mShowMediaType = Show_Type_Picture;
                    mShowDataList.clear();
                    if (mPictureDataList.size() == 0) {
                        mScrollView.setBackgroundResource(R.drawable.sv_bg);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilePath(null);
                        fileInfo.setFileType(1);//显示默认图片
                        mPictureFragment.setFileInfo(fileInfo);
                    } else {
                        mScrollView.setBackground(null);
                        for (int i = 0; i < mPictureDataList.size() && i < Page_Num; i++) {
                            mShowDataList.add(mPictureDataList.get(i));
                        }

                        //显示第一张图片
                        mPictureFragment.setFileInfo(mShowDataList.get(0));
                    }
                    mGridAdapter.clearFirstLoc();
                    mGridView.setAdapter(mGridAdapter);
                    mGridAdapter.notifyDataSetChanged();
                    mViewItemLastChick = null;

                    //恢复选择栏未选择状态
                    clearSelectedFlag();

                }
                break;
            // Same steps as the all tab, using mVideoDataList.
            case R.id.tv_video:
                if (mShowMediaType != Show_Type_Video) {
                    mTVAll.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewAll.setVisibility(View.INVISIBLE);
                    mTVPic.setTextColor(getResources().getColor(R.color.colorGray117));
                    mViewPic.setVisibility(View.INVISIBLE);
                    mTVVideo.setTextColor(getResources().getColor(R.color.colorWhite));
                    mViewVideo.setVisibility(View.VISIBLE);

                    mShowMediaType = Show_Type_Video;
                    mShowDataList.clear();
                    if (mVideoDataList.size() == 0) {
                        mScrollView.setBackgroundResource(R.drawable.sv_bg);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilePath(null);
                        fileInfo.setFileType(1);//显示默认图片
                        mPictureFragment.setFileInfo(fileInfo);
                    } else {
                        mScrollView.setBackground(null);
                        for (int i = 0; i < mVideoDataList.size() && i < Page_Num; i++) {
                            mShowDataList.add(mVideoDataList.get(i));
                        }

                        //显示第一张图片
                        mPictureFragment.setFileInfo(mShowDataList.get(0));
                    }
                    mGridAdapter.clearFirstLoc();
                    mGridView.setAdapter(mGridAdapter);
                    mGridAdapter.notifyDataSetChanged();
                    mViewItemLastChick = null;

                    //恢复选择栏未选择状态
                    clearSelectedFlag();
                }
                break;
            default:

                break;
        }
    }

    /**
     * In multi-select mode a click toggles the entry's selected flag, its check mark, its alpha
     * and its position in mMediaDataSelectedSet. Otherwise the click moves the highlight border to
     * the clicked view and previews that entry.
     */
    private void handleOnItemClick(View view, int position) {
        ArrayList<FileInfo> listData = mShowDataList;
        if (mMultiSelectModel) {
            FileInfo fileInfo = listData.get(position);
            if (fileInfo.isSeletected()) {
                //清除已选择标志
                fileInfo.setSelected(false);
                view.findViewById(R.id.iv_check).setVisibility(View.GONE);
                view.findViewById(R.id.iv_item).setAlpha(1);
                mMediaDataSelectedSet.remove(position);
            } else {
                //设置选择标志
                fileInfo.setSelected(true);
                view.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_item).setAlpha(0.5f);
                // The stored position is what delete and share later use to look up the entry in
                // mShowDataList.
                mMediaDataSelectedSet.add(position);
            }
        } else {
            // After a reset, the first grid child is taken as the one highlighted before, which
            // matches the preview of the first entry.
            if (mViewItemLastChick == null)
                mViewItemLastChick = mGridView.getChildAt(0);

            // Clicking the view that is already highlighted does not reload the preview.
            if (mViewItemLastChick == view)
                return;

            mViewItemLastChick.findViewById(R.id.iv_item_border).setVisibility(View.GONE);
            view.findViewById(R.id.iv_item_border).setVisibility(View.VISIBLE);
            mViewItemLastChick = view;
            mPictureFragment.setFileInfo(listData.get(position));

            //如果当前播放视频时，首先需要将视频Fragment隐藏
            mVideoFragment.hideVideoFragment();
        }
    }

    /**
     * Needs a selection and a finished duration task before it shows the delete dialog; a press
     * while the dialog is visible dismisses it instead.
     */
    private void handleOnDeleteView() {
        if (mMediaDataSelectedSet.size() <= 0) {
            CommonUtil.showToastShort(this, R.string.no_select_notice);
        } else {
            // Until the duration task exists, the load is still going on.
            if (mBgTask == null || mBgTask.working) {
                CommonUtil.showToastShort(this, R.string.toast_wait_loading_data);
            } else {
                if (mDeleteDialog == null) {
                    mDeleteDialog = new DeleteDialog();
                    mDeleteDialog.setOnClickListener(mDeleteListener);
                }

                if (!mDeleteDialog.isVisible()) {
                    // The count shown is the number of selected positions.
                    mDeleteDialog.setDeleteFileNum(mMediaDataSelectedSet.size());
                    mDeleteDialog.show(getFragmentManager(), "DeleteDialog");
                } else {
                    mDeleteDialog.dismiss();
                }
            }
        }
    }

    //删除对话框点击事件
    DeleteDialog.OnClickListener mDeleteListener = new DeleteDialog.OnClickListener() {
        @Override
        public void onClickListener(int viewId) {
            switch (viewId) {
                case R.id.tv_delete_file:
                    handleOnDeleteConfirmed();
                    break;
                case R.id.tv_cancel_delete:
                    mDeleteDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Deletes the selected files from storage and drops their entries from the shown list and the
     * source lists. It then refills the grid, resets the grid and preview, and leaves multi-select
     * mode.
     */
    private void handleOnDeleteConfirmed() {
        CommonUtil.showToastShort(this, R.string.toast_delete_file);
        if (mShowMediaType == Show_Type_Video_And_Picture) {
            // Entries are collected first and removed with removeAll afterwards, because removing
            // by index inside the loop would shift the positions still waiting in the set.
            ArrayList<FileInfo> deleteList = new ArrayList<>(10);
            for (Integer id : mMediaDataSelectedSet) {
                FileInfo fileInfo = mShowDataList.get(id);
                //执行删除操作
                FileUtil.deleteFile(fileInfo.getFilePath());
                deleteList.add(fileInfo);
            }
            mShowDataList.removeAll(deleteList);
            mMediaDataList.removeAll(deleteList);
            // In the all tab, the type lists are rebuilt from what remains in mMediaDataList
            // instead of being edited entry by entry.
            mVideoDataList.clear();
            mPictureDataList.clear();

            for (FileInfo fileInfo : mMediaDataList) {
                if (fileInfo.getFileType() == 2) {
                    mVideoDataList.add(fileInfo);
                } else if (fileInfo.getFileType() == 1) {
                    mPictureDataList.add(fileInfo);
                }
            }
        } else if (mShowMediaType == Show_Type_Video) {
            // In a type tab the shown entries all came from that type's list, so only that list
            // and mMediaDataList need the removal.
            ArrayList<FileInfo> deleteList = new ArrayList<>(10);
            for (Integer id : mMediaDataSelectedSet) {
                FileInfo fileInfo = mShowDataList.get(id);
                //执行删除操作
                deleteList.add(fileInfo);
                FileUtil.deleteFile(fileInfo.getFilePath());
            }
            mShowDataList.removeAll(deleteList);
            mVideoDataList.removeAll(deleteList);
            mMediaDataList.removeAll(deleteList);
        } else if (mShowMediaType == Show_Type_Picture) {
            ArrayList<FileInfo> deleteList = new ArrayList<>(10);
            for (Integer id : mMediaDataSelectedSet) {
                FileInfo fileInfo = mShowDataList.get(id);
                //执行删除操作
                deleteList.add(fileInfo);
                FileUtil.deleteFile(fileInfo.getFilePath());
            }
            mShowDataList.removeAll(deleteList);
            mPictureDataList.removeAll(deleteList);
            mMediaDataList.removeAll(deleteList);
        }
        // Refills when fewer than 6 entries remain. For example, 20 shown minus 16 deleted leaves
        // 4, and addMoreData then computes page 0+1 and copies up to 20 entries.
        if (mShowDataList.size() < 6) {
            //可显示的数据不足6个时自动填补数据
            addMoreData();
        }
        // The grid is reset the same way as on a tab switch.
        mGridAdapter.clearFirstLoc();
        mGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mViewItemLastChick = null;
        // Previews the first remaining entry, or the placeholder when nothing is left.
        if (mShowDataList.size() > 0) {
            mPictureFragment.setFileInfo(mShowDataList.get(0));
        } else {
            FileInfo info = new FileInfo();
            info.setFilePath(null);
            info.setFileType(1);
            mPictureFragment.setFileInfo(info);
        }

        //恢复选择栏未选择状态
        mTVSelect.setTextColor(getResources().getColor(R.color.colorBlue));
        // Leaves multi-select mode; the item views are redrawn by the adapter reset above, so they
        // are not cleared one by one here.
        mTVSelect.setText(R.string.select);
        mMultiSelectModel = false;
        mMediaDataSelectedSet.clear();
    }

    /**
     * Checks the selection and then the network before it opens the share dialog; the dialog
     * listener does the sharing itself through handleOnSharePlatform.
     */
    private void handleOnShareView() {
        if (mMediaDataSelectedSet.size() <= 0) {
            CommonUtil.showToast(this, getString(R.string.no_select_notice));
        } else {
            ArrayList<String> imagePths = new ArrayList<>(10);
            ArrayList<String> videoPths = new ArrayList<>(10);
            FileInfo fileInfo;
            for (Integer id : mMediaDataSelectedSet) {
                fileInfo = mShowDataList.get(id);
                if (fileInfo.getFileType() == 1) {
                    imagePths.add(fileInfo.getFilePath());
                } else if (fileInfo.getFileType() == 2) {
                    videoPths.add(fileInfo.getFilePath());
                }
            }
            // Rejects a mix of pictures and videos, or more than one video. For example, 3
            // pictures pass, while 1 picture plus 1 video, or 2 videos, are rejected. Entries of
            // other types are not counted.
            if (imagePths.size() > 0 && videoPths.size() > 0 || videoPths.size() > 1) {
                //不支持多个视频与图片混合，或者多个视频文件分享
                CommonUtil.showToastLong(this, R.string.toast_share_file9);
                return;
            }

            // A cached true skips the check; a failed check also clears the cache and stops here.
            if (mOnLine || NetUtil.isOnline(this)) {
                mOnLine = true;
            } else {
                mOnLine = false;
                CommonUtil.showToastShort(this, R.string.toast_network_unconnect);
                return;

            }

            if (mShareDialog == null) {
                mShareDialog = new ShareDialog();
                mShareDialog.setOnClickListener(mShareOnClickListener);
            }

            // A press while the dialog is visible closes it.
            if (!mShareDialog.isVisible()) {
                mShareDialog.show(getFragmentManager(), "ShareDialog");
            } else {
                mShareDialog.dismiss();
            }

        }
    }

    //分享视图点击事件
    ShareDialog.OnClickListener mShareOnClickListener = new ShareDialog.OnClickListener() {
        @Override
        public void onClickListener(int viewId) {
            switch (viewId) {
                case R.id.iv_wechat:
                    // mShareType is stored before the client check so that handleOnSharePlatform
                    // knows the target. Share_More skips the check and goes straight to sharing.
                    mShareType = Share_WX;
                    if (CommonUtil.isWechatExist(FileManageActivity.this))
                        handleOnSharePlatform();
                    else
                        CommonUtil.showToast(FileManageActivity.this, "请先安装微信客户端！");
                    break;
                case R.id.iv_wxcircle:
                    mShareType = Share_WxCircle;
                    if (CommonUtil.isWechatExist(FileManageActivity.this))
                        handleOnSharePlatform();
                    else
                        CommonUtil.showToast(FileManageActivity.this, "请先安装微信客户端！");
                    break;
                case R.id.iv_weibo:
                    mShareType = Share_Weibo;
                    if (CommonUtil.isWeiboExist(FileManageActivity.this))
                        handleOnSharePlatform();
                    else
                        CommonUtil.showToast(FileManageActivity.this, "请先安装微博客户端！");
                    break;
                case R.id.iv_douyin:
                    mShareType = Share_Douyin;
                    if (CommonUtil.isDouyinExist(FileManageActivity.this))
                        handleOnSharePlatform();
                    else
                        CommonUtil.showToast(FileManageActivity.this, "请先安装抖音客户端！");
                    break;
                case R.id.iv_more:
                    mShareType = Share_More;
                    handleOnSharePlatform();
                    break;
            }
        }
    };

    //按文件类型和分享平台分别进行分享
    private void handleOnSharePlatform() {
        // Rebuilds the picture and video path lists from the selection, then calls the ShareUtil
        // method that matches the content and mShareType. Afterwards it always leaves multi-select
        // mode, whichever branch ran.
        ArrayList<String> imagePths = new ArrayList<>(10);
        ArrayList<String> videoPths = new ArrayList<>(10);
        FileInfo fileInfo;
        for (Integer id : mMediaDataSelectedSet) {
            fileInfo = mShowDataList.get(id);
            if (fileInfo.getFileType() == 1) {
                imagePths.add(fileInfo.getFilePath());
            } else if (fileInfo.getFileType() == 2) {
                videoPths.add(fileInfo.getFilePath());
            }
        }
        // The same rule as in handleOnShareView, checked again because this runs from the dialog.
        if (imagePths.size() > 0 && videoPths.size() > 0 || videoPths.size() > 1) {
            //不支持多个视频与图片混合，或者多个视频文件分享
            CommonUtil.showToastLong(this, R.string.toast_share_file9);
        } else if (imagePths.size() == 1) {//分享单张图片
            if (mShareType == Share_WxCircle || mShareType == Share_WX) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_wechat);
                // The last argument is 0 for Share_WX and 1 for Share_WxCircle; the video and
                // multi-picture calls below follow the same rule.
                ShareUtil.shareSingleImgWX(FileManageActivity.this,
                        imagePths.get(0), getString(R.string.sharing), mShareType == Share_WX ? 0 : 1);
            } else if (mShareType == Share_Weibo) {

                CommonUtil.showToastShort(this, R.string.toast_share_to_weibo);
                ShareUtil.shareSingleImgWeibo(FileManageActivity.this,
                        imagePths.get(0), getString(R.string.sharing));
            } else if (mShareType == Share_Douyin) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_douyin);
                ShareUtil.shareSingleImgDouyin(FileManageActivity.this,
                        imagePths.get(0), getString(R.string.sharing));
            } else if (mShareType == Share_More) {
                ShareUtil.shareImg(FileManageActivity.this,
                        imagePths.get(0), getString(R.string.sharing));
            }
        } else if (videoPths.size() == 1) {//分享单个视频
            if (mShareType == Share_WxCircle || mShareType == Share_WX) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_wechat);
                ShareUtil.shareSingleVideoWX(FileManageActivity.this,
                        videoPths.get(0), getString(R.string.sharing), mShareType == Share_WX ? 0 : 1);
            } else if (mShareType == Share_Weibo) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_weibo);
                ShareUtil.shareSingleVideoWeibo(FileManageActivity.this,
                        videoPths.get(0), getString(R.string.sharing));
            } else if (mShareType == Share_Douyin) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_douyin);
                ShareUtil.shareSingleVideoDouyin(FileManageActivity.this,
                        videoPths.get(0), getString(R.string.sharing));
            } else if (mShareType == Share_More) {
                ShareUtil.shareVideo(FileManageActivity.this,
                        videoPths.get(0), getString(R.string.sharing));
            }
        } else if (imagePths.size() >= 1) {//分享多张图片
            // Reached only with two or more pictures, since a single picture is handled by the
            // branch above.
            if (mShareType == Share_WxCircle || mShareType == Share_WX) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_wechat);
                ShareUtil.shareMultiImgWX(FileManageActivity.this,
                        imagePths, getString(R.string.sharing), mShareType == Share_WX ? 0 : 1);
            } else if (mShareType == Share_Weibo) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_weibo);
                ShareUtil.shareMultiImgWeibo(FileManageActivity.this,
                        imagePths, getString(R.string.sharing));
            } else if (mShareType == Share_Douyin) {
                CommonUtil.showToastShort(this, R.string.toast_share_to_douyin);
                // For Share_Douyin only the first picture path is passed, through the
                // single-picture call.
                ShareUtil.shareSingleImgDouyin(FileManageActivity.this,
                        imagePths.get(0), getString(R.string.sharing));
            } else if (mShareType == Share_More) {
                ShareUtil.shareMultiImg(FileManageActivity.this,
                        imagePths, getString(R.string.sharing));
            }
        }

        //调整选择模式
        changeSelectView(false);
    }

    @Override
    public void onClick(View v) {
        // Handles the views that initView registered; tab ids go to changeTabView, which ignores
        // the tab that is already active.
        switch (v.getId()) {
            case R.id.tv_all:
            case R.id.tv_picture:
            case R.id.tv_video:
                //切换选择方式
                changeTabView(v.getId());
                break;
            case R.id.tv_select:
                // Toggles multi-select, and changeSelectView updates the label text to match.
                changeSelectView(!mMultiSelectModel);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                handleOnDeleteView();
                break;
            case R.id.iv_share:
                handleOnShareView();
                break;
        }
    }


    /**
     * Reads each video's duration into its FileInfo on a background thread, then refreshes the
     * grid and asks the preview fragment to show durations.
     */
    private class BgTask extends AsyncTask<Void, Integer, Integer> {
        MediaMetadataRetriever retriever;
        boolean running;
        /**
         * True only while doInBackground's loop runs; handleOnDeleteView refuses to delete while
         * it is set, so mMediaDataList is not edited while the loop walks it.
         */
        boolean working = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that calls execute, so the retriever exists and
            // running is true before the loop starts.
            retriever = new MediaMetadataRetriever();
            running = true;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Log.d(TAG, "BgTask doInBackground retriver video duration +");
            working = true;
            for (FileInfo fileInfo : mMediaDataList) {
                // Checked for each file, so onDestroy can stop the loop between two files.
                if (!running)
                    break;
                if (fileInfo.getFileType() == 2) {
                    try {
                        retriever.setDataSource(fileInfo.getFilePath());
                        // METADATA_KEY_DURATION is returned as a string of milliseconds; a failed
                        // read or parse sets the duration to 1.
                        fileInfo.setDuration(Integer.valueOf(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileInfo.setDuration(1);
                    }
                }
            }
            working = false;
            try {
                // The retriever is released after the loop, also when the loop stopped early.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "BgTask doInBackground retriver video duration -");
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Skipped once onDestroy has cleared running, so views of a destroyed activity are not
            // updated.
            if (running) {
                mGridAdapter.notifyDataSetChanged();
                mPictureFragment.showDuration();
                Log.d(TAG, "BgTask onPostExecute ");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
