/*
 * Shows a grid of up to eight locally stored background images, followed by an add cell while
 * there are fewer than eight. getCount and getItemViewType agree that the add cell is the last
 * position, and getView inflates and binds one of two layouts to match. The add cell asks the
 * hosting AddBackGroudActivity to pick an image. Image cells load a 65dp thumbnail through the
 * host's image worker, open a large preview on tap, toggle selection only with the host's
 * approval, and delete both the file and the list entry.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.view.RoundedImageView;
import com.hemaapp.hm_FrameWork.view.ShowLargeImageView;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AddBackGroudActivity;
import com.prinetro.qilin.model.BackImg;
import com.prinetro.qilin.util.DensityUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class BackgroudImageAdapter extends HemaAdapter {

    private static final int TYPE_ADD = 0;
    private static final int TYPE_IMAGE = 1;

    /**
     * Caps the grid cells: with eight or more images there is no add cell and only the first eight
     * images are shown.
     */
    private static final int MAX_IMAGE_COUNT = 8;
    /**
     * The caller's list is used as given, so selection flags and removals made here change that
     * list.
     */
    private ArrayList<BackImg> images;
    private ShowLargeImageView mView;
    /**
     * Passed to each ShowLargeImageView that an image tap creates.
     */
    private View rootView;

    public BackgroudImageAdapter(Activity mContext, View rootView,
                                 ArrayList<BackImg> backImage) {
        super(mContext);
        this.rootView = rootView;
        images = backImage;
    }

    @Override
    public int getCount() {
        int count = 0;
        count = images == null ? 0 : images.size();
        // For example, 3 images give 4 cells with the add cell last, while 8 or 10 images give 8
        // cells.
        if (count < MAX_IMAGE_COUNT) {
            return count + 1;
        } else {
            return MAX_IMAGE_COUNT;
        }
    }

    @Override
    public boolean isEmpty() {
        int count = 0;
        count = images == null ? 0 : images.size();
        if (count == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        int count = images == null ? 0 : images.size();
        int size = getCount();
        // With 3 images, size is 4, so position 3 is the add cell and positions 0 to 2 are images.
        if (count < MAX_IMAGE_COUNT) {
            if (position == size - 1) {
                type = TYPE_ADD;
            } else {
                type = TYPE_IMAGE;
            }
        } else {
            type = TYPE_IMAGE;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so the list only hands back a recycled view of the same type, and its
        // tagged holder fits that layout.
        return 2;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_ADD: {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.griditem_image_add, null);
                    holder = new ViewHolder();
                    // Both layouts go through the same lookup, so fields whose ids are absent from
                    // a layout stay null; each type only uses its own fields.
                    findView(convertView, holder);
                    convertView.setTag(holder);
                }
                break;
                case TYPE_IMAGE: {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.griditem_backgroud_image_show, null);
                    holder = new ViewHolder();
                    findView(convertView, holder);
                    convertView.setTag(holder);
                }
                break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_ADD:
                setDataAdd(position, holder);
                break;
            case TYPE_IMAGE:
                setDataImage(position, holder);
                break;
        }

        return convertView;
    }

    private void setDataAdd(int position, ViewHolder holder) {
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When hosted by any other activity, tapping the add cell does nothing.
                if (mContext instanceof AddBackGroudActivity) {
                    AddBackGroudActivity activity = (AddBackGroudActivity) mContext;
                    activity.showImageWay();
                }
            }
        });
    }

    private void setDataImage(final int position, ViewHolder holder) {
        // Positions of the image type are always below images.size(), so this lookup stays in
        // range.
        final String path = images.get(position).getLocalPath();

        holder.imageView.setCornerRadius(5);
        // The host must be a BaseActivity, because its imageWorker loads the thumbnail.
        BaseActivity activity = (BaseActivity) mContext;
        // The image is decoded at 65dp square, converted to pixels for this screen.
        ImageTask imageTask = new ImageTask(holder.imageView, path, mContext,
                new XtomImageTask.Size(DensityUtils.dp2px(mContext, 65), DensityUtils
                        .dp2px(mContext, 65)));
        activity.imageWorker.loadImage(imageTask);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                mView = new ShowLargeImageView((Activity) mContext, rootView);
                mView.show();
                mView.setImagePath(path);
            }
        });

        holder.cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is set first and then the host is asked; if addTotal or removeTotal
                // returns false, the flag is put back, so it only changes when the host accepts.
                if (!images.get(position).isSelected()) {
                    images.get(position).setSelected(true);
                    if (!((AddBackGroudActivity) mContext).addTotal()) {
                        images.get(position).setSelected(false);
                    }
                } else {
                    images.get(position).setSelected(false);
                    if (!((AddBackGroudActivity) mContext).removeTotal()) {
                        images.get(position).setSelected(true);
                    }
                }
                // Redraws the cells so the check icon follows the new flag.
                notifyDataSetChanged();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Removing a selected image first lowers the host's total.
                if (images.get(position).isSelected()) {
                    ((AddBackGroudActivity) mContext).removeTotal();
                }
                File file = new File(path);
                file.delete();
                // Later entries shift down by one; notifyDataSetChanged rebinds the cells, so the
                // listeners pick up the new positions.
                images.remove(position);
                notifyDataSetChanged();
            }
        });
        // The icon is set on every bind, because a recycled cell still shows the icon from its
        // last image.
        if (images.get(position).isSelected()) {
            holder.cb.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.icon_c_y));
        } else {
            holder.cb.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.icon_c_n));
        }
    }

    private void findView(View view, ViewHolder holder) {
        holder.addButton = (ImageView) view.findViewById(R.id.add);
        holder.imageView = (RoundedImageView) view
                .findViewById(R.id.imageview);
        holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
        holder.cb = (ImageView) view.findViewById(R.id.cb);
    }

    /**
     * One holder per inflated cell, stored as the view's tag.
     */
    private class ViewHolder {
        RoundedImageView imageView;
        ImageView addButton;
        ImageView cb;
        ImageButton deleteButton;
    }

    /**
     * Shows a placeholder icon while the image loads and keeps it if loading fails.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object object) {
            super(imageView, url, object);
        }

        public ImageTask(ImageView imageView, String path, Object object,
                         Size size) {
            super(imageView, path, object, size);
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

}
