package me.relex.photodraweeview.sample;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Full-screen viewer for several pictures, one per page: URLs from IMAGE_MANY, first page from
 * IMAGE_INDEX (clamped into range). Back closes it.
 */
public class ViewPagerActivity extends Activity {

    public static final String IMAGE_MANY = "sample.iot.many";
    public static final String IMAGE_INDEX = "sample.iot.index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        String[] pics = getIntent().getStringArrayExtra(IMAGE_MANY);
        if (pics == null || pics.length == 0) {
            finish();
            return;
        }
        int index = getIntent().getIntExtra(IMAGE_INDEX, 0);
        index = Math.max(0, Math.min(index, pics.length - 1));

        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new PicsAdapter(pics));
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Builds a PhotoDraweeView per page when the pager asks for it and drops it when the page
     * leaves the pager's window.
     */
    static class PicsAdapter extends PagerAdapter {
        private final String[] pics;

        PicsAdapter(String[] pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            container.addView(photoDraweeView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SingleActivity.loadImage(photoDraweeView, pics[position]);
            return photoDraweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
