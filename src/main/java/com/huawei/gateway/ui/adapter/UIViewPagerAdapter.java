/*
 * Lets an outside callback supply a ViewPager's pages. Page count, creation and removal go to
 * UIPagerAdapterInterface, while matching a page to its object stays here.
 */
package com.huawei.gateway.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class UIViewPagerAdapter extends PagerAdapter {
    private UIPagerAdapterInterface mInterface;

    public interface UIPagerAdapterInterface {
        public int getCount();

        public Object instantiateItem(ViewGroup container, int position);

        public void destroyItem(ViewGroup container, int position, Object object);
    }

    public UIViewPagerAdapter(UIPagerAdapterInterface inter) {
        this.mInterface = inter;
    }

    @Override
    public int getCount() {
        return mInterface.getCount();
    }

    /**
     * Matches pages by identity, so instantiateItem implementations must return the page View
     * itself, not a key or wrapper.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mInterface.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mInterface.instantiateItem(container, position);
    }
}
