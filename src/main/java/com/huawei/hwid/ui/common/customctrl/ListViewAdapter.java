/*
 * Shows one cs_listview_item row per ListViewItem, with the item's mName in the item_text view.
 * The list is stored as given, not copied, so a caller who changes it must tell the adapter
 * through notifyDataSetChanged.
 */
package com.huawei.hwid.ui.common.customctrl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.hwid.core.utils.ResourceLoader;

import java.util.List;

/**
 * Rows of links (register, forgot password) under the sign-in fields: one row per ListViewItem,
 * showing its name; the item's key tells the click listener what was chosen.
 */
public class ListViewAdapter extends BaseAdapter {
    private final Context mContext;

    private final List<ListViewItem> mItems;

    public ListViewAdapter(Context context, List<ListViewItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated, with no parent, and the
        // list view supplies its layout.
        View row = convertView != null ? convertView : View.inflate(mContext,
                ResourceLoader.loadLayoutResourceId(mContext, "cs_listview_item"), null);
        TextView text = (TextView) row.findViewById(ResourceLoader.loadIdResourceId(mContext, "item_text"));
        // The text is set on every call, because a recycled row still shows the item it last
        // displayed.
        text.setText(mItems.get(position).mName);
        return row;
    }
}
