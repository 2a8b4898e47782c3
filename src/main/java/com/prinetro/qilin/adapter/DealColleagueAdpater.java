/*
 * Lists ClientInfo entries as rows with avatar, nickname and job position, and uses a single
 * getEmptyView row when the list is null or empty. getView inflates item_deal_colleague only for
 * views without a holder tag, then setData binds the entry and queues an avatar ImageTask on the
 * XtomListView. The task shows bg_icon before loading and on failure, and the same drawable is set
 * at once when the avatar string is not a parseable URL.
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
import com.prinetro.qilin.model.ClientInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class DealColleagueAdpater extends HemaAdapter {
    private List<ClientInfo> clientList;
    /**
     * Receives avatar tasks, keyed by row position.
     */
    private XtomListView listView;

    public DealColleagueAdpater(Context mContext, List<ClientInfo> clientList, XtomListView listView) {
        super(mContext);
        this.clientList = clientList;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        int count = clientList == null ? 0 : clientList.size();
        // 0 entries give 1 row, the empty-state row; 3 entries give 3 rows.
        return count == 0 ? 1 : clientList.size();
    }

    @Override
    public boolean isEmpty() {
        int count = clientList == null ? 0 : clientList.size();
        return count == 0;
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

        ViewHolder vh = null;
        // Every inflated row gets a holder in its tag, and the cast below relies on that for new
        // and reused rows alike.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deal_colleague, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
        setData(position, vh);

        return convertView;
    }

    private void setData(int position, ViewHolder vh) {
        try {
            String path = clientList.get(position).getAvatar();
            URL url = new URL(path);
            ImageTask task = new ImageTask(vh.iv_head_icon, url, mContext);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            vh.iv_head_icon.setImageResource(R.drawable.bg_icon);
        }
        // The bound ClientInfo is kept on the avatar view under the R.id.TAG key.
        vh.iv_head_icon.setTag(R.id.TAG, clientList.get(position));

        // Both texts are set on every bind, which overwrites what a recycled row showed before.
        vh.tv_name.setText(clientList.get(position).getNickname());
        vh.tv_position.setText(clientList.get(position).getJobposition());
    }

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
     * Holds the three child views, found once per inflated row, so later binds skip the lookups.
     */
    class ViewHolder {
        ImageView iv_head_icon;
        TextView tv_name;
        TextView tv_position;

        public ViewHolder(View view) {
            this.iv_head_icon = (ImageView) view.findViewById(R.id.tv_head_icon);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_position = (TextView) view.findViewById(R.id.tv_position);
        }
    }
}
