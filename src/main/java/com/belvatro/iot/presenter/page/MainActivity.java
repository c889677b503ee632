/*
 * Main screen with three swipeable pages (the news list, the community list and the day's
 * statistics), kept in step with a three-button tab bar. onCreate sets the toolbar as the action
 * bar, finds the views, builds the pages and starts an Umeng update check. Back must be pressed
 * twice within 500 ms to exit the app. showImage opens one reused PhoneFragment_ dialog for a
 * given image.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvatro.iot.Application_;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.presenter.modle.ViewPageAdapter;
import com.belvatro.iot.presenter.page.statistics.TodayFragment;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements IShowImage {

    private Toolbar toolbar;
    private ViewPager viewpager;
    private PagerAdapter adapter;

    RadioGroup rgtabs;
    RadioButton[] rbs = new RadioButton[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();

        setupViews();

        checkUpdate();

    }

    private void checkUpdate() {
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.update(this);
    }

    private void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        rgtabs = (RadioGroup) findViewById(R.id.rgtabs);
        int[] res = {R.id.rbone, R.id.rbtwo, R.id.rbthree};
        for (int i = 0; i < rbs.length; i++) {
            rbs[i] = (RadioButton) findViewById(res[i]);
        }
    }


    void gotoSearch() {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity_.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    private void setupViews() {

        List<Fragment> fragments = new ArrayList<>();

        Bundle argument = new Bundle();
        // The same Bundle goes to both list fragments, so both get auto_loading and
        // iot.handle.menu set to true; TodayFragment gets no arguments.
        argument.putBoolean("auto_loading", true);
        argument.putBoolean("iot.handle.menu", true);

        NewsListFragment_ newsListFragment = new NewsListFragment_();
        newsListFragment.setArguments(argument);
        CommunityFragment_ communityFragment = new CommunityFragment_();
        communityFragment.setArguments(argument);

        fragments.add(newsListFragment);
        fragments.add(communityFragment);
        fragments.add(new TodayFragment());
        adapter = new ViewPageAdapter(getSupportFragmentManager()).setPages(fragments);

        viewpager.setAdapter(adapter);
        // A limit of 4 with three pages keeps every page alive while swiping.
        viewpager.setOffscreenPageLimit(4);
        // Pager and tabs update each other, and the checks in setChecked and setSelectPage stop
        // the loop. Swiping to page 2 checks rbs[2], whose listener calls setSelectPage(2), which
        // finds the pager already there. Tapping the third tab calls setCurrentItem(2), whose
        // onPageSelected finds rbs[2] already checked.
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setChecked(position);
            }
        });

        rgtabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < rbs.length; i++) {
                    if (Check.notNull(rbs[i]) && rbs[i].getId() == checkedId) {
                        setSelectPage(i);
                        break;
                    }
                }
            }
        });
    }

    private void setChecked(int i) {
        // Positions outside the three buttons are ignored.
        if (i >= 0 && i < rbs.length && !rbs[i].isChecked()) {
            rbs[i].setChecked(true);
        }
    }

    private void setSelectPage(int i) {
        if (viewpager.getCurrentItem() != i) {
            viewpager.setCurrentItem(i, true);
        }
    }


    long lastPress = 0;

    @Override
    public void onBackPressed() {
        // Example: presses at 1000 and 1300 ms exit the app. Presses at 1000 and 1700 ms show the
        // prompt again and restart the 500 ms window from 1700.
        long now = System.currentTimeMillis();
        if (now - lastPress > 500) {
            lastPress = now;
            Show.msg("再按一次退出");
        } else {
            super.onBackPressed();
            Application_.getInstance().exit();
        }
    }

    PhoneFragment_ phoneFragment = null;

    @Override
    public void showImage(String image) {
        // One dialog instance is created lazily and reused. Each call replaces its arguments with
        // the new image under "sample.iot.single".
        if (!Check.notNull(phoneFragment)) {
            phoneFragment = new PhoneFragment_();
        }
        Bundle argument = new Bundle();
        argument.putString("sample.iot.single", image);
        phoneFragment.setArguments(argument);
        phoneFragment.show(getSupportFragmentManager(), "photo");
    }
}
