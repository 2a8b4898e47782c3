/*
 * Shows a list of followers in item_person rows, with avatar, nickname, company and job position,
 * and opens PersonalHomePageActivity for a follower when the row is tapped. A null or empty list
 * yields one row from the inherited getEmptyView. Avatars are loaded by ImageTask objects queued
 * on the given XtomListView by position.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.model.FollowInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class FansListAdapter extends HemaAdapter {
    private ArrayList<FollowInfo> followList;

    private XtomListView listView;

    public FansListAdapter(Context context, ArrayList<FollowInfo> followList, XtomListView listView) {
        super(context);
        this.listView = listView;
        this.followList = followList;
    }


    @Override
    public int getCount() {
        // Never less than 1, so an empty list still produces the single empty-view row.
        int count = followList == null ? 0 : followList.size();
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        return (followList == null ? 0 : followList.size()) == 0;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            return getEmptyView(parent);
        }

        ViewHolder viewHolder;

        // A recycled view with no tag, such as an empty-view row, is replaced by a freshly
        // inflated row with its own holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_person, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setData(position, viewHolder);

        // A new listener is set on every bind and captures this position, so a recycled row opens
        // the follower it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, PersonalHomePageActivity.class);
                it.putExtra("id", followList.get(position).getId());
                mContext.startActivity(it);

            }
        });

        return convertView;
    }


    private void setData(int position, ViewHolder viewHolder) {

        // Passes 0 as the task argument to XtomListView.addTask, as the other adapters do.
        downImg(position, 0, viewHolder.tv_head_icon);

        // When isNull holds for a field, its text view is cleared, so a reused row shows nothing
        // of the follower it showed before.
        if (!isNull(followList.get(position).getNickname()))
            viewHolder.tv_name.setText(followList.get(position).getNickname());
        else
            viewHolder.tv_name.setText("");

        if (!isNull(followList.get(position).getCompany_name()))
            viewHolder.tv_company.setText(followList.get(position).getCompany_name());
        else
            viewHolder.tv_company.setText("");

        if (!isNull(followList.get(position).getJobposition()))
            viewHolder.tv_position.setText(followList.get(position).getJobposition());
        else
            viewHolder.tv_position.setText("");
    }

    /**
     * Tags the image with its FollowInfo; if the avatar path is null or malformed, it shows
     * bg_icon and queues no task.
     */
    private void downImg(int position, int maxtask, ImageView img) {
        try {
            img.setTag(R.id.TAG, followList.get(position));
            String path = followList.get(position).getAvatar();
            URL url = new URL(path);
            ImageTask task = new ImageTask(img, url, mContext);
            listView.addTask(position, maxtask, task);
        } catch (MalformedURLException e) {
            img.setImageResource(R.drawable.bg_icon);
        }
    }

    /**
     * Shows bg_icon while the image loads and again if the load fails.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void beforeload() {
            imageView.setImageResource(R.drawable.bg_icon);
        }

        @Override
        public void failed() {
            log_w("Get image " + path + " failed!!!");
            imageView.setImageResource(R.drawable.bg_icon);
        }

    }

    /**
     * Each inflated row looks its views up once; later binds reuse them through the tag.
     */
    class ViewHolder {
        ImageView tv_head_icon;
        TextView tv_name;
        TextView tv_company;
        TextView tv_position;

        public ViewHolder(View convertView) {
            tv_head_icon = (ImageView) convertView.findViewById(R.id.tv_head_icon);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            tv_position = (TextView) convertView.findViewById(R.id.tv_position);
        }

    }
}
