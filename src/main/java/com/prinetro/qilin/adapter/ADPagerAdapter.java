/*
 * Supplies ad images to a ViewPager that can be swiped without end, and keeps a row of dot
 * indicators in step with the page on screen. The constructor takes a snapshot of the ad count,
 * builds one dot per ad in ll_point and registers PosterPageChange on the pager. With two or more
 * ads, getCount reports Integer.MAX_VALUE, and both instantiateItem and onPageSelected fold the
 * pager position back to an ad index with modulo. A tap on a page is passed to the subclass's
 * onItemClick as that ad index.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinetro.qilin.model.ADinfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * 这是一个适配器，负责把PagerView和下面表示当前位置的点点关联起来。
 */
public abstract class ADPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<ImageView> points = new ArrayList<ImageView>();
    private LinearLayout ll_point;
    /**
     * Set only in the constructor, so later changes to the ad list do not change the page count,
     * the dots or the modulo math.
     */
    private int imageCount = 0;
    private List<ADinfo> imagesUrl;
    private int focusPointId;
    private int unFocusPointId;

    public ADPagerAdapter(Context context, ViewPager vp, LinearLayout ll_point, List<ADinfo> imagesUrl, int focusPointId, int unFocusPointId) {
        super();
        this.mContext = context;
        this.ll_point = ll_point;
        this.imagesUrl = imagesUrl;
        this.focusPointId = focusPointId;
        this.unFocusPointId = unFocusPointId;
        imageCount = imagesUrl.size();
        initPoints();
        // setOnPageChangeListener keeps a single listener, so this replaces any listener already
        // set on the pager.
        vp.setOnPageChangeListener(new PosterPageChange());
    }

    /**
     * 图片总数量
     */
    @Override
    public int getCount() {
        // No ads gives zero pages and one ad gives a single page with no wrap. Otherwise positions
        // keep growing: with 3 ads, page 7 shows ad 7 % 3 = 1.
        return imageCount <= 1 ? imageCount : Integer.MAX_VALUE;
    }

    /**
     * 初始化某个位置的视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // For example, position 5 with 3 ads gives image 2. When imageCount is 0, getCount is 0,
        // so this is not reached.
        int realPosition = position % imageCount;// 实际的位置
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        try {
            // A URL that does not parse leaves the page blank instead of failing.
            URL url = new URL(imagesUrl.get(realPosition).getImgurl());
            XtomImageTask imageTask = new XtomImageTask(view, url, mContext);
            XtomImageWorker imageWorker = new XtomImageWorker(mContext);
            imageWorker.loadImage(imageTask);
        } catch (MalformedURLException e) {
            view.setImageBitmap(null);
        }
        view.setTag(realPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callers index their ad list with it, so it gets the image index, not the pager
                // position.
                onItemClick(realPosition);
            }
        });
        // The view itself is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem removes.
        container.addView(view);
        return view;
    }

    /**
     * 移除某个位置的视图
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 判断视图是否对应该对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 用来初始化点点的方法
     */
    public void initPoints() {
        // Clearing first lets initPoints run again without doubling the dots.
        ll_point.removeAllViews();
        points.clear();
        // One ad shows no dots, and with no ads the loop below adds none either.
        if (imageCount == 1) {
            return;
        }
        float dp = mContext.getResources().getDisplayMetrics().density;
        int pointSize = (int) (10 * dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
        // Density is cut to an int before doubling, so density 1.5 gives 2px side margins. Top and
        // bottom margins equal the dot size, for example 20px at density 2.
        lp.setMargins((int) dp * 2, pointSize, (int) dp * 2, pointSize);
        for (int i = 0; i < imageCount; i++) {
            ImageView point = new ImageView(mContext);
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

    /**
     * 页面切换时更新点点的状态
     */
    class PosterPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // This guard is needed because with a single ad the points list is empty and indexing
            // it would throw.
            if (imageCount > 1) {
                int realPosition = position % imageCount;
                if (realPosition < 0) {
                    realPosition += imageCount;
                }
                // Every dot is reset before the current one is focused, so exactly one dot is lit.
                for (int i = 0; i < imageCount; i++) {
                    points.get(i).setBackgroundResource(unFocusPointId);
                }
                points.get(realPosition).setBackgroundResource(focusPointId);
            }
        }

    }

    /**
     * Receives the ad index, from 0 to imageCount - 1.
     */
    public abstract void onItemClick(int position);
}
