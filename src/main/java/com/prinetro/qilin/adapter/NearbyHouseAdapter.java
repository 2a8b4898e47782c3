/*
 * Lists buildings in item_near_hourse rows, showing image, name, tag text, address and an optional
 * distance. A null or empty list yields one row from the inherited getEmptyView. Images load
 * through ImageTask objects queued on the given XtomListView by position, with bg_company_icon as
 * the placeholder.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.BuildingInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class NearbyHouseAdapter extends HemaAdapter {
    private ArrayList<BuildingInfo> buildList;
    private XtomListView listView;

    public NearbyHouseAdapter(Context mContext, ArrayList<BuildingInfo> buildList, XtomListView listView) {
        super(mContext);
        this.buildList = buildList;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Never less than 1, so an empty list still shows one empty-view row.
        int count = buildList == null ? 0 : buildList.size();
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        return (buildList == null ? 0 : buildList.size()) == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        BuildingInfo building = buildList.get(position);
        // A holder is made only for a newly inflated row; a recycled row already holds one, which
        // setData reads back from the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_near_hourse, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        setData(position, convertView, building);
        return convertView;
    }

    private void setData(int position, View view, BuildingInfo building) {
        ViewHolder holder = (ViewHolder) view.getTag();

        try {
            String path = building.getImgurl();
            // If the image path is null or malformed, this throws, the placeholder is shown, and
            // no task is queued.
            URL url = new URL(path);
            ImageTask task = new ImageTask(holder.iv_company_icon, url, mContext);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.iv_company_icon.setImageResource(R.drawable.bg_company_icon);
        }
        holder.iv_company_icon.setTag(R.id.TAG, building);
        // Name, tag and address are set on every bind, so a recycled row shows the current
        // building.
        holder.tv_company_name.setText(building.getName());
        holder.tv_company_desc.setText(building.getTag());
        holder.tv_company_location.setText(building.getAddress());

        // Distance is hidden when isNull holds; otherwise "km" is appended, so "1.2" shows as
        // "1.2km". Visibility is set on both branches so a recycled row is reset.
        if (isNull(building.getDistance())) {
            holder.tv_company_distance.setVisibility(View.GONE);
        } else {
            holder.tv_company_distance.setVisibility(View.VISIBLE);
            holder.tv_company_distance.setText(building.getDistance() + "km");
        }

    }

    /**
     * Shows bg_company_icon before loading and again if the load fails.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void beforeload() {
            imageView.setImageResource(R.drawable.bg_company_icon);
        }

        @Override
        public void failed() {
            log_w("Get image " + path + " failed!!!");
            imageView.setImageResource(R.drawable.bg_company_icon);
        }

    }

    /**
     * Looks up the five row views once per inflated row.
     */
    private class ViewHolder {
        ImageView iv_company_icon;
        TextView tv_company_name;
        TextView tv_company_desc;
        TextView tv_company_location;
        TextView tv_company_distance;

        public ViewHolder(View v) {
            iv_company_icon = (ImageView) v.findViewById(R.id.iv_company_icon);
            tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);
            tv_company_desc = (TextView) v.findViewById(R.id.tv_company_desc);
            tv_company_location = (TextView) v.findViewById(R.id.tv_company_location);
            tv_company_distance = (TextView) v.findViewById(R.id.tv_company_distance);
        }
    }
}
