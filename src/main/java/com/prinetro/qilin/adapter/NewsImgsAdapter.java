/*
 * Shows each ImgItem's big image in a news_img_show row and loads it through the imageWorker field
 * of the hosting activity, which is cast to BaseActivity. Unlike the other list adapters, getCount
 * returns 0 for a null or empty list, so no empty-view row appears.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.view.FitImageView;
import com.prinetro.qilin.view.QilinListView;

import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class NewsImgsAdapter extends HemaAdapter {
    private ArrayList<ImgItem> imgItems;
    private QilinListView listView;

    public NewsImgsAdapter(Activity mContext, QilinListView listView, ArrayList<ImgItem> imgItems) {
        super(mContext);
        this.listView = listView;
        this.imgItems = imgItems;
    }

    @Override
    public int getCount() {
        return imgItems == null ? 0 : imgItems.size();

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
        // The row for position 0 is always freshly inflated; other positions reuse the given
        // convertView.
        if (convertView == null || position == 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_img_show, null);
            convertView.setTag(new ViewHolder(convertView));

        }
        downImg(position,0,((ViewHolder)convertView.getTag()).iv);
        return convertView;
    }



    /**
     * Any exception, whether a bad URL or a context that isn't a BaseActivity, leaves the
     * company_bg placeholder in place.
     */
    private void downImg(int position, int maxtask, ImageView img) {
        try {
            URL url = new URL(imgItems.get(position).getImgurlbig());
            ImageTask task = new ImageTask(img, url, mContext);
            ((BaseActivity) mContext).imageWorker.loadImage(task);
        } catch (Exception e) {
            img.setImageResource(R.drawable.company_bg);
        }

    }

    /**
     * Uses company_bg as the placeholder before loading and on failure.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, String path, Object object) {
            super(imageView, path, object);
        }

        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void beforeload() {
            imageView.setImageResource(R.drawable.company_bg);
        }

        @Override
        public void failed() {
            log_w("Get image " + path + " failed!!!");
            imageView.setImageResource(R.drawable.company_bg);
        }

    }

    /**
     * Holds the FitImageView looked up once per inflated row.
     */
    private class ViewHolder {
        FitImageView iv;

        public ViewHolder(View convertView) {
            iv = (FitImageView) convertView.findViewById(R.id.iv);
        }
    }
}
