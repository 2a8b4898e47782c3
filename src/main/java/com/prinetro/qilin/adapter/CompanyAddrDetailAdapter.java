/*
 * Shows a list of strings, one per row in a text view, and falls back to a single empty-state row
 * when the list is null or empty.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;

import java.util.List;

public class CompanyAddrDetailAdapter extends HemaAdapter {
    private List<String> infos;

    public CompanyAddrDetailAdapter(Activity mContext, List<String> infos) {
        super(mContext);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // An empty or null list still reports 1, so the list view asks for one row, which getView
        // answers with getEmptyView; isEmpty reports the real emptiness.
        int count = infos == null ? 0 : infos.size();
        return count == 0 ? 1 : infos.size();
    }

    @Override
    public boolean isEmpty() {
        int count = infos == null ? 0 : infos.size();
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
        // A passed-in view is reused only if it carries a holder; one without a tag is replaced by
        // a freshly inflated row.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_addr_detail, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        vh.btn.setText(infos.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView btn;

        public ViewHolder(final View view) {
            btn = (TextView) view.findViewById(R.id.btn);
        }
    }
}
