package com.mivalia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalia.Jellyfish.R;
import com.mivalia.bean.FileInfo;
import com.mivalia.utils.CommonUtil;

import java.util.ArrayList;

/**
 * One grid cell per file of the list: its thumbnail, the check mark while selected and a video's
 * duration once known. The first cell gets the preview border when first shown; after that the
 * activity moves the border on clicks, and clearFirstLoc hands it back to the first cell.
 */
public class GridItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FileInfo> mDataList;
    private boolean mFirstLoc = true;
    private RequestOptions requestOptions = new RequestOptions().centerCrop().error(R.drawable.bad_thumbnail);

    public GridItemAdapter(Context context, ArrayList<FileInfo> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void clearFirstLoc() {
        mFirstLoc = true;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_media, parent, false);
            holder = new ViewHolder();
            holder.ivItem = convertView.findViewById(R.id.iv_item);
            holder.ivCheck = convertView.findViewById(R.id.iv_check);
            holder.ivBorder = convertView.findViewById(R.id.iv_item_border);
            holder.tvDuration = convertView.findViewById(R.id.tv_item_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileInfo fileInfo = mDataList.get(position);
        Glide.with(mContext).load(fileInfo.getFilePath()).apply(requestOptions).into(holder.ivItem);

        if (fileInfo.isSeletected()) {
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.ivItem.setAlpha(0.5f);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
            holder.ivItem.setAlpha(1f);
        }

        // The first cell is the previewed one until the activity moves the border.
        if (position == 0 && mFirstLoc) {
            holder.ivBorder.setVisibility(View.VISIBLE);
            mFirstLoc = false;
        }

        if (fileInfo.getFileType() == 2 && fileInfo.getDuration() > 0) {
            holder.tvDuration.setText(CommonUtil.stringForTime(fileInfo.getDuration()));
            holder.tvDuration.setVisibility(View.VISIBLE);
        } else {
            holder.tvDuration.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivItem;
        ImageView ivCheck;
        ImageView ivBorder;
        TextView tvDuration;
    }
}
