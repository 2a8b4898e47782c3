/*
 * Shows a paged, pull-to-refresh list of blog posts with an auto-scrolling ad banner above it, and
 * lets the user like posts, reply to them, delete their own replies and share a post. onCreate
 * sends the ad request and the first page request. Each reply comes back through the
 * callBefore/After/Success/Failed hooks, which switch on the request type, update blogList and
 * then redraw through freshData. The public methods showSend, follow and replyRemove store a list
 * position in fields, and the matching success branch reads that field later. So each of these
 * calls must come before its server reply, and a second call made before that reply replaces the
 * stored position.
 */
package com.prinetro.qilin.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AdvertActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.adapter.ADPagerAdapter;
import com.prinetro.qilin.adapter.TonglouDynamicListAdapter;
import com.prinetro.qilin.model.ADinfo;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.AutoScrollViewPager;
import com.prinetro.qilin.view.ButtonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 
 * 查看 同楼更多-论坛动态
 *
 */
public class LTonglouFragment extends BaseFragment {

    /**
     * Held for the current user's token, id and nickname and for the system settings (page size,
     * plugins base path) used throughout.
     */
    private BaseApplication application;
    /**
     * Created lazily by freshData on the first list result. Until then it is null, and the
     * REPLY_REMOVE branch relies on it already existing.
     */
    private TonglouDynamicListAdapter adapter;

    /**
     * Page number sent with the next list request. A refresh resets it to 0 and every successful
     * list reply adds 1, so a refresh followed by one load-more sends pages 0 then 1 and leaves it
     * at 2.
     */
    private int pageIndex = 0;

    /**
     * Backing list shared with the adapter, so every change must be followed by freshData or
     * notifyDataSetChanged.
     */
    private List<BlogInfo> blogList = new ArrayList<BlogInfo>();
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;
    /**
     * Post position and reply index of the reply being deleted. They are set only when the delete
     * is confirmed and read in the REPLY_REMOVE success branch.
     */
    private int removePosition;
    private int removeIndex;
    private LinearLayout ll_send;
    private EditText et_reply;
    private Button btn_send;
    /**
     * Trimmed reply text captured by the send button and sent by replyAdd.
     */
    private String content;
    /**
     * List position, post id and parent id set by showSend. replyAdd sends the id and parentId,
     * and the BLOG_GET result replaces blogList at position.
     */
    private int position;
    private String id;
    private String parentId;
    /**
     * List position of the post whose like state is being changed, read in the FOLLOW_OPERATOR
     * success branch.
     */
    private int follow;
    // 广告
    private FrameLayout fl_ad;
    private LinearLayout ll_point;
    private AutoScrollViewPager autoScrollViewPager;
    /**
     * Ads from the last INDEXAD_LIST reply. The banner's click handler indexes into this list.
     */
    private ArrayList<ADinfo> aDInfos;
    private ImageView iv_advert_close;
    /**
     * Guards the "end of list" toast so it appears only while this fragment is visible.
     */
    private boolean isShowing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_l_tonglou);
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
        getNetWorker().indexadList("1", "0");
        blogList();
    }

    private void blogList() {
        // The page argument is pageIndex, which callBackForServerSuccess compares with "0" to
        // choose between replacing the list and appending to it.
        getNetWorker().blogList(application.getUser_2().getToken(), "1", "0", "1", pageIndex);
    }

    @Override
    public void onStop() {
        // Closes the reply bar and keyboard so they are not left open when the fragment returns.
        hideSend();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // isShowing starts true, as the fragment is shown when made, and follows hide/show here.
        isShowing = !hidden;
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // The two list-type requests show the inline progress bar, while the reply operations
        // block the screen with a progress dialog. The ad and list requests sent together in
        // onCreate share one bar, which the first of them to return hides.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BOLG_LIST:
            case INDEXAD_LIST:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case REPLY_ADD:
                showProgressDialog("评论回复中");
                break;
            case BLOG_GET:
                showProgressDialog("评论刷新中");
                break;
            case REPLY_REMOVE:
                showProgressDialog("评论删除中");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BOLG_LIST:
            case INDEXAD_LIST:
                progressBar.setVisibility(View.GONE);
                break;
            case REPLY_ADD:
            case BLOG_GET:
            case REPLY_REMOVE:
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
            case FOLLOW_OPERATOR:
                // oper "1" adds a like: the flag becomes 1, the count goes up by one (4 becomes 5)
                // and the current user is appended to the liker list, which is created first if it
                // is null. Any other oper reverses all three steps.
                if (netTask.getParams().get("oper").equals("1")) {
                    if (blogList.get(follow).getGoodItems() == null) {
                        blogList.get(follow).setGoodItems(new ArrayList<GoodInfo>());
                    }
                    blogList.get(follow).setGoodflag(1);
                    blogList.get(follow).setGoodcount(blogList.get(follow).getGoodcount() + 1);
                    blogList.get(follow).getGoodItems()
                            .add(new GoodInfo(application.getUser_2().getNickname(), application.getUser_2().getId()));
                } else {
                    blogList.get(follow).setGoodflag(0);
                    blogList.get(follow).setGoodcount(blogList.get(follow).getGoodcount() - 1);
                    blogList.get(follow).removeGoodInfo(application.getUser_2().getId());
                }
                freshData();
                break;
            case BOLG_LIST:
                // Advanced on every successful list reply, including an empty load-more, so the
                // next load-more asks for the following page.
                pageIndex++;
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<BlogInfo> nResult = (HemaPageArrayResult<BlogInfo>) baseResult;
                ArrayList<BlogInfo> blogs = nResult.getObjects();
                // Page "0" is a refresh: the list is replaced, and load-more is enabled only if
                // the page was full. For example, with a system page size of 10, a first page of 7
                // posts turns load-more off.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    blogList.clear();
                    blogList.addAll(blogs);
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (blogs.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    // loadmore
                    layout.loadmoreSuccess();
                    // An empty load-more page marks the end of the list and turns load-more off.
                    if (blogs.size() > 0) {
                        blogList.addAll(blogs);
                    } else {
                        layout.setLoadmoreable(false);
                        if (isShowing)
                            XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
                    }
                }
                freshData();
                break;
            case REPLY_ADD:
                // After a reply is added, the whole post is fetched again by the id saved in
                // showSend so that its reply list reflects the server.
                getNetWorker().blogGet(application.getUser_2().getToken(), id);
                break;
            case BLOG_GET:
                HemaArrayResult<BlogInfo> bResult = (HemaArrayResult<BlogInfo>) baseResult;
                // Only the first returned post is used, and it overwrites the entry at the
                // position saved by showSend.
                BlogInfo blog = bResult.getObjects().get(0);
                if (blog != null) {
                    blogList.set(position, blog);
                    freshData();
                }
                break;
            case INDEXAD_LIST:
                HemaPageArrayResult<ADinfo> adResult = (HemaPageArrayResult<ADinfo>) baseResult;
                aDInfos = adResult.getObjects();
                // The banner frame is shown and filled only when at least one ad came back.
                // Otherwise it keeps its layout visibility.
                if (aDInfos != null && aDInfos.size() > 0) {
                    fl_ad.setVisibility(View.VISIBLE);
                    initAD();
                }
                break;
            case REPLY_REMOVE:
                // Removes the reply locally instead of reloading the post, using the indices
                // stored when the delete was confirmed.
                blogList.get(removePosition).getReplayItems().remove(removeIndex);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    private void freshData() {
        // The first call builds the adapter over blogList and attaches it. Later calls only notify
        // it, since it reads the same list.
        if (adapter == null) {
            adapter = new TonglouDynamicListAdapter(getActivity(), listView, blogList, this);
            adapter.setEmptyString("不存在同楼信息");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("不存在同楼信息");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        showTextDialog(baseResult.getMsg());
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BOLG_LIST:
                // Both refresh and load-more states are ended, because the failure does not say
                // which one started the request. This stops the pull indicator either way.
                if (layout != null) {
                    layout.refreshSuccess();
                    layout.loadmoreSuccess();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        showTextDialog("操作失败");
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BOLG_LIST:
                // Same reset as for server failures, here after the request itself failed.
                if (layout != null) {
                    layout.refreshSuccess();
                    layout.loadmoreSuccess();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void findView() {
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        et_reply = (EditText) findViewById(R.id.et_reply);
        btn_send = (Button) findViewById(R.id.btn_send);
        fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        iv_advert_close = (ImageView) findViewById(R.id.iv_advert_close);
    }

    @Override
    protected void setListener() {
        layout.setOnStartListener(new StartListener());
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected before any request is sent.
                content = et_reply.getText().toString().trim();
                if (isNull(content)) {
                    showTextDialog("输入内容不能为空");
                } else {
                    replyAdd();
                }

            }
        });

        iv_advert_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fl_ad.setVisibility(View.GONE);
            }
        });
    }

    private void replyAdd() {
        // The bar and keyboard close before the request is sent, and the fields saved by showSend
        // stay in place for the REPLY_ADD and BLOG_GET replies.
        hideSend();
        getNetWorker().replyAdd(application.getUser_2().getToken(), "2", id, content, parentId);
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by MainActivity. It gives
     * the bottom bar back and closes the keyboard.
     */
    public void hideSend() {
        ((MainActivity) getActivity()).showBottomVisibility(true);
        ll_send.setVisibility(View.GONE);
        ToolsUtils.hideSoftInput(getActivity(), et_reply);
    }

    public void showSend(int position, String nickname, String id, String parentId, String client_id) {
        // 自己发布的信息，不能回复
        if (!BaseApplication.getInstance().getUser_2().getId().equals(client_id)) {// 需要回复
            // Toggles the reply bar: a tap while it is open closes it without changing the saved
            // target. Otherwise it opens the bar, focuses the input, scrolls to the post and
            // records the reply target.
            if (ll_send.getVisibility() == View.VISIBLE) {
                hideSend();
            } else {
                ll_send.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).showBottomVisibility(false);
                et_reply.setFocusable(true);
                et_reply.setFocusableInTouchMode(true);
                et_reply.requestFocus();
                et_reply.requestFocusFromTouch();
                ToolsUtils.showSoftInput(getActivity(), et_reply);
                listView.setSelection(position);
                this.position = position;
                this.id = id;
                this.parentId = parentId;
                // Clears any text left from an earlier reply target.
                et_reply.setText("");
            }
        }
    }

    public void follow(String id, String oper, int position) {
        // The position is saved before the request so that the success branch can update the right
        // post.
        follow = position;
        getNetWorker().followOperator(application.getUser_2().getToken(), "3", id, oper);
    }

    public void showShare(int position) {
        OnekeyShare oks = new OnekeyShare();
        // The share text is the post content. The preview image is the post's first image if that
        // image exists in the local image cache, otherwise the app icon from getLogoImagePath,
        // which may be null.
        BlogInfo info = blogList.get(position);
        oks.setTitle("企邻" + info.getNickname() + "发布动态");
        String path = BaseApplication.getInstance().getSysInitInfo().getSys_plugins() + "share/sdk.php?id=" + info.getId();
        String text = info.getContent();
        oks.setText(text);
        oks.setTitleUrl("http://www.baidu.com");
        String imgUrl = null;
        if (info.getImgItems() != null && info.getImgItems().size() > 0) {
            imgUrl = info.getImgItems().get(0).getImgurl();
        }
        if (!isNull(imgUrl)) {
            imgUrl = XtomImageCache.getInstance(getActivity()).getPathAtLoacal(imgUrl);
            File file = new File(imgUrl);
            if (file.exists()) {
                oks.setImagePath(imgUrl);
            } else {
                imgUrl = getLogoImagePath();
                oks.setImagePath(imgUrl);
            }
        } else {
            imgUrl = getLogoImagePath();
            oks.setImagePath(imgUrl);
        }
        // Both the share link and the title link point to the plugin share page for this post,
        // built as sys_plugins + "share/sdk.php?id=" + post id.
        oks.setUrl(path);
        oks.setTitleUrl(path);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                XtomToastUtil.showShortToast(getActivity(), "分享失败");
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                XtomToastUtil.showShortToast(getActivity(), "分享成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                XtomToastUtil.showShortToast(getActivity(), "分享取消");
            }
        });
        oks.show(getActivity());
    }

    private String getLogoImagePath() {
        String imagePath = null;
        try {
            // The icon is written once to images/icon.png in the cache directory and reused
            // afterwards. Any error, such as a failed write, makes the method return null.
            String cachePath_internal = XtomFileUtil.getCacheDir(getActivity()) + "/images/";
            File dirFile = new File(cachePath_internal);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            imagePath = cachePath_internal + "icon.png";
            File file = new File(imagePath);
            if (!file.exists()) {
                file.createNewFile();
                // The launcher icon is decoded from resources and saved as a full-quality PNG into
                // the newly created file.
                Bitmap pic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            imagePath = null;
        }
        log_i("imagePath=" + imagePath);
        return imagePath;
    }

    /** 轮播广告 */
    private void initAD() {
        // The adapter receives the dot container and the focus and unfocus drawables for the page
        // indicator. A click opens AdvertActivity with the ad's url, or its id if the url is
        // empty, plus its name.
        autoScrollViewPager.setAdapter(new ADPagerAdapter(getActivity(), autoScrollViewPager, ll_point, aDInfos,
                R.drawable.indicator_focus, R.drawable.indicator_unfocus) {

            @Override
            public void onItemClick(int position) {
                Intent it = new Intent(getActivity(), AdvertActivity.class);
                if (!isNull(aDInfos.get(position).getUrl())) {
                    it.putExtra("url", aDInfos.get(position).getUrl());
                } else if (!isNull(aDInfos.get(position).getId())) {
                    it.putExtra("id", aDInfos.get(position).getId());
                }
                it.putExtra("name", aDInfos.get(position).getName());
                startActivity(it);
            }
        });
        // Starts on a high item that is a multiple of the ad count. With 3 ads this is item 300.
        autoScrollViewPager.setCurrentItem(aDInfos.size() * 100);
    }

    /** 删除回复 */
    public void replyRemove(String id, String client_id, final int position, final int index) {
        // Only replies whose client_id matches the current user get a confirmation dialog; any
        // other reply is ignored.
        if (client_id.equals(application.getUser_2().getId())) {
            ButtonDialog dialog = new ButtonDialog(getActivity());
            dialog.setText("确定删除评论?");
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setButtonTextColor(0xff1091e2);
            dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

                @Override
                public void onRightButtonClick(ButtonDialog dialog) {
                    // The indices are stored only on confirm, so cancelling leaves the previous
                    // values untouched.
                    removeIndex = index;
                    removePosition = position;
                    getNetWorker().replyRemove(application.getUser_2().getToken(), id);
                    dialog.cancel();
                }

                @Override
                public void onLeftButtonClick(ButtonDialog dialog) {
                    dialog.cancel();
                }
            });
        }
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // A refresh restarts at page 0, so the success branch replaces blogList instead of
            // appending to it.
            pageIndex = 0;
            blogList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // Load-more sends the current pageIndex, which is already one past the last page
            // received.
            blogList();
        }
    }
}
