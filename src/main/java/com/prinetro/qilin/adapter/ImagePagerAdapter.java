/*
 * Abstract ViewPager adapter for a carousel of ImgItem big images, with a row of dot indicators
 * built in ll_point. When there is more than one image, getCount is Integer.MAX_VALUE and each
 * position maps to an image modulo imageCount, so swiping can go on in either direction. The
 * constructor sets PosterPageChange on the pager to move the focused dot. Subclasses implement
 * onItemClick, which receives the image index rather than the pager position.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinetro.qilin.model.ImgItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public abstract class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<ImageView> points = new ArrayList<ImageView>();
    /**
     * Taken from the list size once in the constructor; getCount, instantiateItem and the dots all
     * depend on it.
     */
    private int imageCount = 0;
    private int unFocusPointId, focusPointId;
    private List<ImgItem> imagesUrl;
    private LinearLayout ll_point;

    public ImagePagerAdapter(Context mContext, ViewPager viewPager,
                             LinearLayout ll_point, List<ImgItem> imagesUrl,
                             int focusPointId, int unFocusPointId) {
        this.mContext = mContext;
        this.ll_point = ll_point;
        this.imagesUrl = imagesUrl;
        this.focusPointId = focusPointId;
        this.unFocusPointId = unFocusPointId;
        imageCount = imagesUrl.size();
        initPoints();

        viewPager.setOnPageChangeListener(new PosterPageChange());
    }

    @Override
    public int getCount() {
        // With zero or one image the real count is used, so no wrapping or modulo happens.
        return imageCount <= 1 ? imageCount : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 images, pager position 7 maps to image 1.
        final int index = position % imageCount;
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        try {
            URL url=new URL(imagesUrl.get(index).getImgurlbig());
            // Each page builds its own image worker to load the image.
            XtomImageTask imageTask=new XtomImageTask(view, url, mContext);
            XtomImageWorker imageWorker=new XtomImageWorker(mContext);
            imageWorker.loadImage(imageTask);
        } catch (MalformedURLException e) {
            // If the URL is malformed, the page is left with no bitmap.
            view.setImageBitmap(null);
        }
        view.setTag(index);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(index);
            }
        });
        // The view is both added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;

    }

    public abstract void onItemClick(int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 初始化小点
     */
    public void initPoints() {
        // Clearing first keeps repeated calls from stacking duplicate dots.
        ll_point.removeAllViews();
        points.clear();
        // A single image gets no dots; with zero images the loop below adds none.
        if (imageCount == 1) {
            return;
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // Dots are 10 dp square, with top and bottom margins equal to the dot size. The side
        // margins cast density before doubling, so at density 1.5 they are 2 px, not 3.
        int size = (int) (10 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins((int) density * 2, size, (int) density * 2, size);
        for (int i = 0; i < imageCount; i++) {
            ImageView point = new ImageView(mContext);
            // The first dot starts focused; onPageSelected moves the focus afterwards.
            if (i == 0) {
                point.setBackgroundResource(focusPointId);
            } else {
                point.setBackgroundResource(unFocusPointId);
            }
            point.setLayoutParams(lp);
            points.add(point);
            ll_point.addView(point);
        }
    }

    class PosterPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (imageCount > 1) {
                // Maps the raw pager position back to a dot index, and the next check folds a
                // negative remainder into range.
                int pointIndex = position % imageCount;
                if (pointIndex < 0) {
                    pointIndex += imageCount;
                }
                // Every dot is reset before one is focused, so exactly one stays highlighted.
                for (int i = 0; i < imageCount; i++) {
                    points.get(i).setBackgroundResource(unFocusPointId);
                }
                points.get(pointIndex).setBackgroundResource(focusPointId);
            }
        }
    }

}
