package com.belvatro.iot.presenter.modle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a fixed list of fragments. The list is copied by setPages; FragmentPagerAdapter keeps the
 * added fragments and finds them again by position, so set the pages once, before setAdapter.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages = new ArrayList<>();

    public ViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the pages (null clears them) and returns this adapter.
     */
    public ViewPageAdapter setPages(List<Fragment> fragments) {
        pages.clear();
        if (fragments != null) {
            pages.addAll(fragments);
        }
        notifyDataSetChanged();
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
