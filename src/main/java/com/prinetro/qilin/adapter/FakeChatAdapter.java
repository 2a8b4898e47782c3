/*
 * Binds a list of chat messages to list rows, picking an outgoing or incoming text layout by
 * comparing each message's client id with the id of the user read from BaseApplication's getUser_2
 * in the constructor. Before the first display and before every notifyDataSetChanged,
 * updateTimeVisiable decides which messages show a timestamp. getView builds a row and its holder
 * through getView(int) and the findView* chain, then fills it through setData and the setData*
 * chain. Avatar images are queued as tasks on the given XtomListView, keyed by row position.
 * Tapping an avatar opens PersonalHomePageActivity for the message's client id.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseUtil;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.model.ChatMsg;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.view.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 聊天信息
 */
public class FakeChatAdapter extends HemaAdapter implements View.OnClickListener {
    /**
     * Codes returned by getItemViewType; EMPTY is used when there are no messages but getCount
     * still reports one row.
     */
    private final static int EMPTY = 0;
    private final static int VIEWTYPE_TEXT_MY = 1;
    private final static int VIEWTYPE_TEXT = 2;

    /**
     * The caller's own list is held, so messages the caller adds show up once notifyDataSetChanged
     * recomputes the time flags.
     */
    private ArrayList<ChatMsg> messages;
    private XtomListView listView;

    /**
     * Read once in the constructor; getItemViewType compares each message's client id with this
     * user's id.
     */
    private User user;

    public FakeChatAdapter(Activity mContext, View parent, ArrayList<ChatMsg> messages, XtomListView listview) {
        super(mContext);
        this.messages = messages;
        this.listView = listview;
        // Rows read isTimeVisiable when bound, so the flags must exist before the list first asks
        // for views.
        updateTimeVisiable();
        BaseApplication application = BaseApplication.getInstance();
        user = application.getUser_2();
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes the flags before the rebind so newly added messages get a flag too.
        updateTimeVisiable();
        super.notifyDataSetChanged();
    }

    /**
     * Each message is compared with the last message that showed a time, not with the one right
     * before it. For example, with times 14:00:00, 14:03:00 and 14:06:00 the first is shown, the
     * second is hidden (180000 ms), and the third is shown (360000 ms after 14:00). A gap of
     * exactly 300000 ms stays hidden because the test is strictly greater.
     */
    private void updateTimeVisiable() {
        if (messages != null) {
            String lastTime = null;
            for (ChatMsg msg : messages) {
                if (lastTime == null) {
                    lastTime = msg.getRegdate();
                    msg.setTimeVisiable(true);
                } else {
                    // 时间差超过5分钟
                    if (doCha(msg.getRegdate(), lastTime) > 300000) {
                        lastTime = msg.getRegdate();
                        msg.setTimeVisiable(true);
                    } else {
                        msg.setTimeVisiable(false);
                    }
                }
            }
        }

    }

    /**
     * 获取时间差
     *
     * @param nowTime  格式2016-03-29 14:35:47
     */
    private long doCha(String nowTime, String laterTime) {
        // Both strings are parsed with this pattern; the result is the first time minus the
        // second, in milliseconds, and is positive when nowTime is later.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = df.parse(nowTime);
            date2 = df.parse(laterTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime() - date2.getTime();
    }

    @Override
    public int getCount() {
        // Never less than 1, so an empty or null list still renders a single empty-view row.
        int count = getListSize();
        if (count == 0)
            count = 1;
        return count;
    }

    private int getListSize() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public boolean isEmpty() {
        // Reports the real size, unlike getCount; getItemViewType and getView use it to choose the
        // empty row.
        return getListSize() == 0;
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
    public int getItemViewType(int position) {
        if (isEmpty())
            return EMPTY;
        ChatMsg msg = messages.get(position);
        String clientID = msg.getClient_id();
        String myID = user.getId();
        // Messages from the current user get the "my" layout; all others get the incoming layout.
        if (clientID.equals(myID))
            return VIEWTYPE_TEXT_MY;
        return VIEWTYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        //这里定义了3种ViewType
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        int viewType = getItemViewType(position);
        if (viewType == EMPTY) {
            // The empty row is always taken fresh from the inherited getEmptyView, and convertView
            // is ignored.
            convertView = getEmptyView(parent);
        } else {
            // A recycled view of this type already carries its holder under TAG_VIEWHOLDER, so it
            // only needs to be rebound.
            if (null == convertView) {
                convertView = getView(viewType);
            }
            setData(position, viewType, convertView);
        }
        return convertView;
    }

    /**
     * 根据不同的类型
     * 产生不同的HOLDER
     */

    private View getView(int viewType) {
        // Stores the holder under the TAG_VIEWHOLDER key for setData to read back. No layout is
        // built for EMPTY, which getView handles separately.
        View layout = null;
        switch (viewType) {
            case VIEWTYPE_TEXT_MY:
                layout = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text_my, null);
                ViewHolderTextMy holderTextMy = new ViewHolderTextMy();
                findViewTextMy(layout, holderTextMy);
                layout.setTag(R.id.TAG_VIEWHOLDER, holderTextMy);
                break;
            case VIEWTYPE_TEXT:
                layout = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text, null);
                ViewHolderText holderText = new ViewHolderText();
                findViewText(layout, holderText);
                layout.setTag(R.id.TAG_VIEWHOLDER, holderText);
                break;
        }
        return layout;
    }


    /**
     * The holder setup follows the class chain: text-my fills content, normal-my fills progress
     * and retry, and normal fills time and avatar.
     */
    private void findViewTextMy(View layout, ViewHolderTextMy holder) {
        findViewNormalMy(layout, holder);
        holder.content = (TextView) layout.findViewById(R.id.content);
    }

    private void findViewText(View layout, ViewHolderText holder) {
        findViewNormal(layout, holder);
        holder.content = (TextView) layout.findViewById(R.id.content);
    }

    private void findViewNormalMy(View layout, ViewHolderNormalMy holder) {
        findViewNormal(layout, holder);
        holder.progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        holder.failed = (ImageButton) layout.findViewById(R.id.failed);
    }

    private void findViewNormal(View layout, ViewHolderNormal holder) {
        holder.time = (TextView) layout.findViewById(R.id.time);
        holder.avatar = (CircleImageView) layout.findViewById(R.id.avatar);
    }

    /**
     * Each cast must match the holder that getView(int) stored for the same view type.
     */
    private void setData(int position, int viewType, View convertView) {
        //setData显示数据
        switch (viewType) {
            case VIEWTYPE_TEXT_MY:
                ViewHolderTextMy holderTextMy = (ViewHolderTextMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataTextMy(position, holderTextMy);
                break;
            case VIEWTYPE_TEXT:
                ViewHolderText holderText = (ViewHolderText) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataText(position, holderText);
                break;
        }
    }

    private void setDataTextMy(int position, ViewHolderTextMy holder) {
        ChatMsg msg = messages.get(position);
        setDataNormalMy(position, msg, holder);
        holder.content.setTag(R.id.TAG, msg);
        holder.content.setText(msg.getContent());
    }

    private void setDataText(int position, ViewHolderText holder) {
        ChatMsg msg = messages.get(position);
        setDataNormal(position, msg, holder);
        holder.content.setTag(R.id.TAG, msg);
        holder.content.setText(msg.getContent());
    }

    private void setDataNormalMy(int position, ChatMsg msg, ViewHolderNormalMy holder) {
        setDataNormal(position, msg, holder);
        // Every bind hides the progress bar and the retry button, so a recycled row never keeps
        // them showing.
        holder.progressBar.setVisibility(View.GONE);
        holder.failed.setVisibility(View.GONE);

    }

    private void setDataNormal(int position, ChatMsg msg, ViewHolderNormal holder) {
        // The time text comes from BaseUtil.transTimeChat and is shown only for messages flagged
        // by updateTimeVisiable.
        if (msg.isTimeVisiable()) {
            holder.time.setText(BaseUtil.transTimeChat(msg.getRegdate()));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        try {
            holder.avatar.setTag(msg);
            String path = msg.getAvatar();
            // If the avatar path is null or lacks a protocol, new URL throws, the bg_icon
            // placeholder is shown, and no task is queued.
            URL url = new URL(path);

            XtomImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            // The task is keyed by row position on the list view that loads it.
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageResource(R.drawable.bg_icon);
        }
        // onClick reads this keyed tag to find the message whose author's page should open.
        holder.avatar.setTag(R.id.TAG, msg);
        // The adapter is the shared listener, and onClick tells the views apart by id.
        holder.avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                ChatMsg msg = (ChatMsg) v.getTag(R.id.TAG);
                // Opens the profile of the message's author, passed as the "id" extra.
                Intent it = new Intent(mContext, PersonalHomePageActivity.class);
                it.putExtra("id", msg.getClient_id());
                mContext.startActivity(it);

                break;
            case R.id.failed:
                // A tap on the retry button only writes a log line.
                log_i("重新发送");
                break;
        }
    }

    /**
     * The holder classes mirror the layouts: each outgoing holder adds the progress and retry
     * views to the base time and avatar.
     */
    private static class ViewHolderTextMy extends ViewHolderNormalMy {
        TextView content;
    }

    private static class ViewHolderText extends ViewHolderNormal {
        TextView content;
    }

    private static class ViewHolderNormalMy extends ViewHolderNormal {
        ProgressBar progressBar;
        ImageButton failed;
    }

    private static class ViewHolderNormal {
        TextView time;
        CircleImageView avatar;
    }

    /**
     * Rounds the loaded avatar's corners with radius 15 before it is shown, and uses bg_icon both
     * before loading and when loading fails.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object context, Size size) {
            super(imageView, url, context, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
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
}
