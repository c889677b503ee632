/*
 * Once its views are bound, this dialog fragment builds a two-tab pager for search results. The
 * news list fragment and the community fragment both get arguments flagging a search request. A
 * small adapter subclass holds them, taking its tab titles from a local two-entry array. The
 * TabLayout is linked to the ViewPager only after the adapter is set.
 */
package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.modle.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_result)
public class SearchResultFragment extends DialogFragment {

    @ViewById(R.id.tltabs)
    TabLayout tltabs;
    @ViewById(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Runs after the annotated views are injected, so tltabs and viewpager are usable here.
     */
    @AfterViews
    void setupViews() {
        tltabs.setTabGravity(TabLayout.GRAVITY_FILL);
        //搜索到信息的时候
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_search_request", true);
//        关键词搜索的fragment
        NewsListFragment_ newsListFragment = new NewsListFragment_();
        newsListFragment.setArguments(bundle);
        CommunityFragment_ communityFragment = new CommunityFragment_();
        // Both fragments get the same Bundle instance as their arguments.
        communityFragment.setArguments(bundle);

        List<Fragment> basefragments = new ArrayList<>();
        basefragments.add(newsListFragment);
        basefragments.add(communityFragment);
        ViewPageAdapter viewPageAdapter = new ViewPageAdapter(getChildFragmentManager()) {

            String[] titles = new String[]{"资讯", "分享"};

            @Override
            public CharSequence getPageTitle(int position) {
                // The position is wrapped by the adapter's page count before indexing the two
                // titles; with two pages, position 1 gives 1 % 2 = 1, the second title.
                return titles[position % getCount()];
            }
        };
        viewPageAdapter.setPages(basefragments);
        viewpager.setAdapter(viewPageAdapter);
        // This comes after setAdapter so the tabs are built from the adapter's pages and their
        // getPageTitle text.
        tltabs.setupWithViewPager(viewpager);
    }

}
