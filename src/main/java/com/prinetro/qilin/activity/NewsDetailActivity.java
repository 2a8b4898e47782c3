/*
 * Fetches one news item from the server by the id passed in the launching Intent, then shows its
 * date, title, text and an image carousel, and offers a delete action when opened with the
 * isMyCompany flag. Both the fetch and the delete are sent through getNetWorker(), and the
 * base-class callbacks route each reply by its BaseHttpInformation type: a progress dialog opens
 * before the request, closes after it, and success, server failure or transport failure each get
 * their own handling. The loaded NewsInfo is kept in a field so the display methods and the image
 * click handler can read it later.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.ImagePagerAdapter;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.view.AutoScrollViewPager;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;

/**
 * 新闻详情页面
 *
 */
public class NewsDetailActivity extends BaseActivity {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title, tv_news_time, tv_delete, tv_news_title,
            tv_news_content;
    /**
     * Request key sent with both the fetch and the delete request.
     */
    private String id;
    /**
     * Defaults to false when the extra is absent, which keeps the delete view hidden.
     */
    private boolean isMyCompany;
    /**
     * Holds the first object of the NEWS_GET reply; it stays null until that reply succeeds.
     */
    private NewsInfo news;
    private FrameLayout fl_ad;
    private AutoScrollViewPager autoScrollViewPager;
    private LinearLayout llPoint;
    /**
     * Kept as a field so the delayed Runnable can close the same dialog it opened.
     */
    private TextDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and isMyCompany and tv_delete are read right
        // after it, so both must already be set by then.
        setContentView(R.layout.activity_news_detail);
        super.onCreate(savedInstanceState);
        if (isMyCompany) {
            tv_delete.setVisibility(View.VISIBLE);
        }
        // Sends the fetch with the current user's token; the result comes back through the
        // callbacks below, not as a return value.
        getNetWorker().newsGet(
                BaseApplication.getInstance().getUser_2().getToken(), id);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Every callback switches on the request type to tell the fetch apart from the delete.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_GET:
                showProgressDialog("加载中...");
                break;
            case NEWS_REMOVE:
                showProgressDialog("新闻删除中");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_GET:
                // Pairs with the dialog opened in callBeforeDataBack for either request type.
                cancelProgressDialog();
                break;
            case NEWS_REMOVE:
                cancelProgressDialog();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_GET:
                HemaArrayResult<NewsInfo> nResult = (HemaArrayResult<NewsInfo>) baseResult;
                // Only the first returned object is used, even if the reply carries more.
                news = nResult.getObjects().get(0);
                // Both display methods read the news field, so it must be assigned first.
                showNews();
                showImgs();
                break;
            case NEWS_REMOVE:
                // After a successful delete, a confirmation is shown for 2000 ms, and then the
                // page closes.
                dialog = new TextDialog(mContext);
                dialog.setContent("新闻删除成功！");
                dialog.hideView();
                dialog.show();
                // A Handler built on the UI thread runs the Runnable there, so it can close the
                // dialog and finish the activity.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        finish();
                    }
                }, 2000);
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_GET:
            case NEWS_REMOVE:
                // Shows the server's own message for either request type.
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_GET:
            case NEWS_REMOVE:
                // Covers requests that never got a server result; failedType is not inspected, so
                // every such failure shows the same text.
                showTextDialog("操作失败");
                break;
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        tv_news_time = (TextView) findViewById(R.id.tv_news_time);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_news_title = (TextView) findViewById(R.id.tv_news_title);
        tv_news_content = (TextView) findViewById(R.id.tv_news_content);
        fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        llPoint = (LinearLayout) findViewById(R.id.ll_point);
    }

    @Override
    protected void getExras() {
        id = mIntent.getStringExtra("id");
        // Both values come from the Intent that started this page.
        isMyCompany = mIntent.getBooleanExtra("isMyCompany", false);
    }

    @Override
    protected void setListener() {
        text_title.setText("新闻详情");
        // The right title button is not used on this page, so it is hidden.
        button_title_right.setVisibility(View.GONE);
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete as soon as the view is tapped, with no confirmation step; the
                // outcome arrives under NEWS_REMOVE.
                getNetWorker().newsRemove(
                        BaseApplication.getInstance().getUser_2().getToken(),
                        id);
            }
        });
    }

    private void showNews() {
        tv_news_time.setText(news.getRegdate());
        tv_news_title.setText(news.getName());
        tv_news_content.setText(news.getContent());
    }

    private void showImgs() {
        // A null or empty image list hides the whole carousel frame. Otherwise the adapter gets
        // the list, llPoint and two drawables, presumably for the indicator.
        if (news.getImgItems() == null || news.getImgItems().size() <= 0) {
            fl_ad.setVisibility(View.GONE);
        } else {
            fl_ad.setVisibility(View.VISIBLE);
            autoScrollViewPager
                    .setAdapter(new ImagePagerAdapter(NewsDetailActivity.this,
                            autoScrollViewPager, llPoint, news.getImgItems(),
                            R.drawable.icon_focus_b,
                            R.drawable.indicator_unfocus) {

                        @Override
                        public void onItemClick(int position) {
                            // Passes the whole list plus the tapped index to the large-picture
                            // viewer. For example, tapping the third image sends position 2
                            // together with all images.
                            ArrayList<Image> images = copyToImage(news.getImgItems());
                            Intent sIt = new Intent(mContext,
                                    ShowLargePicActivity.class);
                            sIt.putExtra("position", position);// 当前显示图片位置
                            sIt.putExtra("images", images);
                            mContext.startActivity(sIt);
                        }
                    });
        }
    }

    /**
     * Builds one Image per ImgItem in the same order, passing an empty string as the third
     * constructor argument. An empty input gives an empty list.
     */
    protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
        ArrayList<Image> images = new ArrayList<Image>();
        for (int i = 0; i < imgItems.size(); i++) {
            Image image = new Image(imgItems.get(i).getId(), imgItems.get(i)
                    .getClient_id(), "", imgItems.get(i).getContent(),
                    imgItems.get(i).getImgurl(), imgItems.get(i).getImgurlbig(),
                    imgItems.get(i).getOrderby());
            images.add(image);
        }
        return images;
    }
}
