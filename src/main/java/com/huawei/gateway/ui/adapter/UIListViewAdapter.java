/*
 * Adapts a ListView to one callback object. Every BaseAdapter query goes to UIAdapterInterface
 * along with the type string fixed at construction, so one implementer can serve several lists and
 * tell them apart by that string.
 */
package com.huawei.gateway.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class UIListViewAdapter extends BaseAdapter {
    /**
     * Callback contract. Each method gets the adapter's type string as its last argument, so the
     * implementer can branch per list.
     */
    public interface UIAdapterInterface {
        
        public int getCount(String type);
        public Object getItem(int position, String type);
        public long getItemId(int position, String type);
        
        public View getView(int position, View convertView, ViewGroup parent, String type);
        
    }
    
    private String mType;
    private UIAdapterInterface mUIAdapterInterface;
    
    /**
     * Passes an empty string as the type, for callers that drive only one list.
     */
    public UIListViewAdapter(UIAdapterInterface ui){
        this(ui, "");
    }
    
    public UIListViewAdapter(UIAdapterInterface ui, String type){
        this.mType = type;
        this.mUIAdapterInterface = ui;
    }
    
    @Override
    public int getCount() {
        return mUIAdapterInterface.getCount(mType);
    }

    @Override
    public Object getItem(int position) {
        return mUIAdapterInterface.getItem(position, mType);
    }

    @Override
    public long getItemId(int position) {
        return mUIAdapterInterface.getItemId(position, mType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mUIAdapterInterface.getView(position, convertView, parent, mType);
    }

}
