/*
 * Shows a company's home page, identified by the "id" extra: its details, logo, image carousel,
 * industry tags, the first few news items and a follow toggle. onCreate fires two requests,
 * company details and news; the base class's network callbacks route each reply by its
 * BaseHttpInformation type to the matching handlers. Company details fill the views through
 * setImage and showMsg and are kept in companyDetailInfo, which the location, logo and call
 * handlers read later. The follow button's state lives only in the tv_attention label: showFollow
 * writes it, and the click handler reads it back to choose the request.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.ImagePagerAdapter;
import com.prinetro.qilin.adapter.NewsListAdapter;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.AutoScrollViewPager;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.QilinListView;
import com.prinetro.qilin.view.TextDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class CompanyHomePageActivity extends BaseActivity {
    /**
     * Company id taken from the launching Intent in getExras; every request and child screen uses
     * it.
     */
    private String id;

    // title
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;

    private ImageView iv_company_icon;
    private ImageView btn_call;
    private TextView tv_company_name;
    private TextView tv_company_location;
    private TextView tv_fans_number;
    private TextView tv_company_signature;
    private TextView tv_company_profile;
    private TextView tv_more_news;
    private TextView tv_attention;

    private FlowLayout fl_company_industry;
    private QilinListView listview;

    private FrameLayout btn_attention;
    private LinearLayout ll_point;
    private LinearLayout ll_fans;
    private FrameLayout fl_more_news;

    private AutoScrollViewPager autoScrollViewPager;

    private BaseApplication application;
    private ArrayList<ImgItem> imgItems;
    private ArrayList<NewsInfo> newsList = new ArrayList<NewsInfo>();
    private NewsListAdapter adapter;
    private TextDialog textDialog;
    private CompanyDetailInfo companyDetailInfo;
    /**
     * Left null unless the loaded details carry a phone number; the call button checks for null to
     * show its "no number" message.
     */
    private String tel;
    /**
     * True when the logged-in user's company is the one shown; it hides the follow button and is
     * handed to the news adapter.
     */
    private boolean isMyCompany = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs; the code after it relies on id and
        // btn_attention already being filled by getExras and findView.
        setContentView(R.layout.activity_company_home_page);
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
        // A user with no company id skips the comparison, so isMyCompany stays false and the
        // follow button stays visible.
        if (!isNull(application.getUser_2().getCompany_id())) {
            if (application.getUser_2().getCompany_id().equals(id)) {
                btn_attention.setVisibility(View.GONE);
                isMyCompany = true;
            }
        }
        initCompanyDeail();
        getNewList();
    }

    private void getNewList() {
        // Asks for news of this company with "0" as the last argument; only the first three
        // results are kept when the reply arrives.
        getNetWorker().newsList(application.getUser_2().getToken(), id, "0");
    }

    private void initCompanyDeail() {
        User user = application.getUser_2();
        getNetWorker().companyGet(user.getToken(), id);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // The three requests this screen sends share one progress dialog, shown here and closed in
        // callAfterDataBack.
        switch (information) {
            case COMPANY_GET:
            case FOLLOW_OPERATOR:
            case NEWS_LIST:
                showProgressDialog("加载中...");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_GET:
            case FOLLOW_OPERATOR:
            case NEWS_LIST:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_GET:
                HemaArrayResult<CompanyDetailInfo> uResult = (HemaArrayResult<CompanyDetailInfo>) baseResult;
                // Only the first object in the array result is used.
                companyDetailInfo = uResult.getObjects().get(0);
                // The image step runs before showMsg, so the logo and carousel begin loading
                // before the text fields are filled.
                setImage();
                showMsg();
                break;

            case FOLLOW_OPERATOR:
                String oper = netTask.getParams().get("oper");
                // The fan count is read back from the label and changed by one locally instead of
                // being fetched again, e.g. a shown 12 becomes 13 after a follow or 11 after an
                // unfollow.
                int fansCount = Integer.parseInt(tv_fans_number.getText().toString());
                // The task's own oper parameter tells which request this reply answers; "1" was a
                // follow, so the button switches to its unfollow state.
                if (oper.equals("1")) {
                    showFollow(false);
                    showTextDialog("关注成功");
                    tv_fans_number.setText(fansCount + 1 + "");
                } else {
                    showTextDialog("取消关注成功");
                    showFollow(true);
                    tv_fans_number.setText(fansCount - 1 + "");
                }
                break;

            case NEWS_LIST:
                HemaPageArrayResult<NewsInfo> nResult = (HemaPageArrayResult<NewsInfo>) baseResult;
                ArrayList<NewsInfo> news = nResult.getObjects();
                // An empty or null page leaves the previous list and adapter untouched.
                if (news != null && news.size() > 0) {
                    newsList.clear();
                    // Keeps at most three items: a reply of 5 shows 3, a reply of 2 shows both.
                    for (int i = 0; i < Math.min(3, news.size()); i++) {
                        newsList.add(news.get(i));
                    }
                    freshData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the adapter on the first call and afterwards only refreshes it, since newsList is the
     * same list object the adapter was given.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new NewsListAdapter(mContext, listview, newsList, isMyCompany);
            adapter.setEmptyString("抱歉,不存在新闻");
            listview.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉,不存在新闻");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_GET:
                // Failures whose message contains either of these two phrases close the screen:
                // the message shows in a TextDialog after hideView, and 2000 ms later the dialog
                // is cancelled and the activity finishes; any other message shows as an ordinary
                // dialog.
                if (baseResult.getMsg().contains("即将访问的页面") || baseResult.getMsg().contains("未加入任何公司")) {
                    textDialog = new TextDialog(mContext);
                    textDialog.setContent(baseResult.getMsg());
                    textDialog.hideView();
                    textDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The dialog may already be gone by the time the delayed task runs, so
                            // it is checked before cancelling.
                            if (textDialog != null)
                                textDialog.cancel();
                            finish();
                        }
                    }, 2000);
                } else {
                    showTextDialog(baseResult.getMsg());
                }
                break;

            case FOLLOW_OPERATOR:
            case NEWS_LIST:
                showTextDialog(baseResult.getMsg());
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // Only COMPANY_GET and FOLLOW_OPERATOR get a message when the request itself fails; a
        // failed news request shows nothing beyond closing the progress dialog.
        switch (information) {
            case COMPANY_GET:
                showTextDialog("获取公司信息失败");
                break;

            case FOLLOW_OPERATOR:
                showTextDialog("操作失败");
                break;

            default:
                break;
        }
    }

    /**
     * Copies the loaded company details into the views. Signature, profile and tags are set only
     * when present, so an empty field keeps its layout default.
     */
    private void showMsg() {
        text_title.setText(companyDetailInfo.getName());
        if (!isNull(companyDetailInfo.getTel())) {
            tel = companyDetailInfo.getTel();
        }
        tv_company_name.setText(companyDetailInfo.getName());
        tv_company_location.setText(companyDetailInfo.getAddress());
        tv_fans_number.setText(companyDetailInfo.getFans_count());
        if (!isNull(companyDetailInfo.getSelfsign())) {
            tv_company_signature.setText(companyDetailInfo.getSelfsign());
        }
        if (!isNull(companyDetailInfo.getContent())) {
            tv_company_profile.setText(companyDetailInfo.getContent());
        }
        if (!isNull(companyDetailInfo.getTaglist())) {
            // The tag list is comma-separated, e.g. "a,b,c" gives three tag chips.
            String[] tags = companyDetailInfo.getTaglist().split(",");
            if (tags != null) {
                AddTag(tags);
            }
        }
        // An is_follow of 0 means not following yet, so the button offers to follow.
        if (companyDetailInfo.getIs_follow() == 0) {
            showFollow(true);
        } else {
            showFollow(false);
        }

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        iv_company_icon = (ImageView) findViewById(R.id.iv_company_icon);
        btn_call = (ImageView) findViewById(R.id.btn_call);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_company_location = (TextView) findViewById(R.id.tv_company_location);
        tv_fans_number = (TextView) findViewById(R.id.tv_fans_number);
        tv_company_signature = (TextView) findViewById(R.id.tv_company_signature);
        tv_company_profile = (TextView) findViewById(R.id.tv_company_profile);
        tv_more_news = (TextView) findViewById(R.id.tv_more_news);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        fl_company_industry = (FlowLayout) findViewById(R.id.fl_company_industry);
        listview = (QilinListView) findViewById(R.id.listview);
        btn_attention = (FrameLayout) findViewById(R.id.btn_attention);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
        fl_more_news = (FrameLayout) findViewById(R.id.fl_more_news);
        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        // Marks the logo view with tag "2" so ImageTask shows the logo placeholder instead of the
        // general company background.
        iv_company_icon.setTag("2");
    }

    @Override
    protected void getExras() {
        id = mIntent.getStringExtra("id");
    }

    @Override
    protected void setListener() {
        text_title.setText("公司主页");
        button_title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_title_right.setVisibility(View.GONE);
        btn_call.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // tel is set only when the details held a number, so this also covers a press
                // before the details have loaded.
                if (tel == null) {
                    showTextDialog("该公司未保留电话号码");
                    return;
                }
                ButtonDialog dialog = new ButtonDialog(mContext);
                dialog.setText(tel);
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("拨打");
                dialog.setButtonTextColor(0xff1091e2);
                dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

                    @Override
                    public void onRightButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                        // ACTION_CALL dials straight away instead of opening the dialer.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }

                    @Override
                    public void onLeftButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                    }
                });

            }
        });

        ll_fans.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the fans list only for the user's own company; on other companies' pages
                // the tap does nothing.
                if (isNull(application.getUser_2().getCompany_id()))
                    return;
                if (application.getUser_2().getCompany_id().equals(id)) {
                    startActivity(new Intent(mContext, FansListActivity.class));
                }
            }
        });

        fl_more_news.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The full news list opens in another screen, given the same company id.
                Intent it = new Intent(mContext, CompanyNewsListActivity.class);
                it.putExtra("id", id);
                startActivity(it);
            }
        });

        btn_attention.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                User user = application.getUser_2();
                // The label text decides the request: "关注" is the text showFollow(true) sets, so a
                // match sends a follow and anything else an unfollow. The success handler tells
                // the two apart by the task's oper parameter being "1".
                if (tv_attention.getText().toString().equals("关注")) {
                    getNetWorker().followOperator(user.getToken(), "2", id, "1");
                } else {
                    getNetWorker().followOperator(user.getToken(), "2", id, "2");
                }
            }
        });

        tv_company_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Until details arrive there are no coordinates to send, so the map screen is not
                // opened.
                if (companyDetailInfo == null) {
                    showTextDialog("获取地址失败");
                    return;
                }
                Intent it = new Intent(mContext, CompanyAddrActivity.class);
                it.putExtra("name", companyDetailInfo.getName());
                it.putExtra("lat", companyDetailInfo.getLat());
                it.putExtra("lng", companyDetailInfo.getLng());
                startActivity(it);
            }
        });

        iv_company_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when there is no large logo URL or no details yet.
                if (companyDetailInfo == null || isNull(companyDetailInfo.getLogobig()))
                    return;
                else {
                    showLargePic();
                }

            }
        });


    }

    /**
     * Rebuilds the tag area from scratch, removing earlier chips first so a second load does not
     * duplicate them. Each tag gets its own inflated item with a 5 dp margin on all sides,
     * converted to pixels for the device.
     */
    public void AddTag(String[] tag) {
        fl_company_industry.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < tag.length; i++) {
            View view = inflater.inflate(R.layout.item_tag, null);
            TextView mTag = (TextView) view.findViewById(R.id.tv);
            mTag.setText(tag[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5));
            fl_company_industry.addView(view, i, params);
        }
    }

    /**
     * A carousel is set up only when the company has images; the logo loads on its own path.
     */
    private void setImage() {
        String iconImage = companyDetailInfo.getLogo();
        imgItems = companyDetailInfo.getImgItems();
        if (imgItems != null && imgItems.size() > 0) {
            initAD();
        }
        try {
            URL url = new URL(iconImage);
            imageWorker.loadImage(new ImageTask(iv_company_icon, url, mContext));
        } catch (MalformedURLException e) {
            // A logo string that does not parse as a URL gets the default icon without a network
            // request.
            iv_company_icon.setImageResource(R.drawable.bg_company_icon);
        }
    }

    /**
     * True shows the follow text and icon, false the unfollow ones. This is the state the
     * attention click handler reads back.
     */
    private void showFollow(boolean offerFollow) {
        if (offerFollow) {
            tv_attention.setText("关注");
            tv_attention.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_follow), null, null, null);
        } else {
            tv_attention.setText("取消关注");
            tv_attention.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_unfollow), null, null, null);
        }
    }

    /**
     * Image loader for this screen; it picks a placeholder by the target view's tag, the logo icon
     * for "2" and the company background otherwise.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void beforeload() {
            // The same placeholder is shown before loading and after a failure, so a failed load
            // never leaves the view empty.
            String type = (String) imageView.getTag();
            if (type != null && type.equals("2")) {
                imageView.setImageResource(R.drawable.bg_company_icon);
            } else {
                imageView.setImageResource(R.drawable.company_bg);
            }
        }

        @Override
        public void failed() {
            log_w("Get image " + path + " failed!!!");
            String type = (String) imageView.getTag();
            if (type != null && type.equals("2")) {
                imageView.setImageResource(R.drawable.bg_company_icon);
            } else {
                imageView.setImageResource(R.drawable.company_bg);
            }
        }
    }

    private void initAD() {
        autoScrollViewPager.setAdapter(new ImagePagerAdapter(mContext, autoScrollViewPager, ll_point, imgItems, R.drawable.indicator_focus, R.drawable.indicator_unfocus) {
            @Override
            public void onItemClick(int position) {
                // The gallery gets framework Image objects converted from ImgItem, together with
                // the tapped position.
                ArrayList<Image> images = copyToImage(imgItems);
                Intent sIt = new Intent(mContext, ShowLargePicActivity.class);
                sIt.putExtra("position", position);
                sIt.putExtra("images", images);
                mContext.startActivity(sIt);
            }
        });
        // Starts the pager at a multiple of the image count, e.g. 4 images start at item 400.
        autoScrollViewPager.setCurrentItem(imgItems.size() * 100);
    }

    /**
     * Copies each ImgItem field by field into the framework Image type, passing an empty string as
     * the third argument; order and count match the input.
     */
    protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
        ArrayList<Image> images = new ArrayList<Image>();
        for (int i = 0; i < imgItems.size(); i++) {
            Image image = new Image(imgItems.get(i).getId(), imgItems.get(i).getClient_id(), "", imgItems.get(i).getContent(), imgItems.get(i).getImgurl(), imgItems.get(i).getImgurlbig(), imgItems.get(i).getOrderby());
            images.add(image);
        }
        return images;
    }

    /**
     * Opens the large-image viewer on a single-item list holding the big logo, through the
     * "imagelist" extra, unlike the carousel, which sends Image objects under "images".
     */
    private void showLargePic() {
        ArrayList<String> urllist = new ArrayList<String>();
        urllist.add(companyDetailInfo.getLogobig());
        Intent sIt = new Intent(mContext, ShowLargePicActivity.class);
        sIt.putExtra("position", 0);
        sIt.putStringArrayListExtra("imagelist", urllist);
        mContext.startActivity(sIt);
    }
}
