/*
 * Shows a list of picture URLs full screen, one swipeable page each. onCreate builds one
 * PhoneFragment_ per URL from the IMAGE_MANY extra, each with its URL under
 * PhoneFragment.IMAGE_SINGLE. It sets a code-built ViewPager as the content view, gives it those
 * pages through ViewPageAdapter, and opens at the IMAGE_INDEX page.
 */
package me.relex.photodraweeview.sample;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.modle.ViewPageAdapter;
import com.belvatro.iot.presenter.page.PhoneFragment;
import com.belvatro.iot.presenter.page.PhoneFragment_;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for several pictures, a PhoneFragment per page: URLs from IMAGE_MANY, the
 * first page shown from IMAGE_INDEX. Back closes it.
 */
public class ViewPagerActivity extends FragmentActivity {

    public static final String IMAGE_MANY = "sample.iot.many";
    public static final String IMAGE_INDEX = "sample.iot.index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Fragment> pages = new ArrayList<>();
        // The IMAGE_MANY extra is required: without it getStringArrayExtra returns null and the
        // loop throws. An empty array gives a pager with no pages.
        for (String pic : getIntent().getStringArrayExtra(IMAGE_MANY)) {
            Bundle args = new Bundle();
            args.putString(PhoneFragment.IMAGE_SINGLE, pic);
            Fragment page = new PhoneFragment_();
            page.setArguments(args);
            pages.add(page);
        }
        ViewPager viewPager = new ViewPager(this);
        // A pager made in code has no id, and fragments placed in it are found by container id, so
        // it gets one before the adapter is set.
        viewPager.setId(R.id.viewpager);
        setContentView(viewPager);
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()).setPages(pages));
        // The index defaults to 0, and false jumps without a scroll animation. For example,
        // IMAGE_INDEX 1 with two URLs opens straight on the second picture.
        viewPager.setCurrentItem(getIntent().getIntExtra(IMAGE_INDEX, 0), false);
    }
}
