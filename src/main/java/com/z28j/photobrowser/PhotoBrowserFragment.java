/*
 * Full-screen image pager on a black background, with one FIT_CENTER ImageView a page, loaded
 * through ImageUtil. createContentView builds the pager while urls is still empty, so it starts
 * with zero pages. onContentReady then fills urls from the saved arguments, refreshes the adapter
 * and jumps to the start page. Page changes rewrite the title as position/total.
 */
package com.z28j.photobrowser;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmebex.frame.PageFragment;
import com.z28j.mango.util.ImageUtil;

/**
 * The image viewer, opened through the page router: the images of the "urls" argument (or the
 * one of "url"), starting at "index", one a page to swipe through; the title counts them.
 */
public class PhotoBrowserFragment extends PageFragment {
    private ViewPager pager;
    /**
     * Starts empty, not null, so getCount and the title text work before onContentReady runs.
     */
    private String[] urls = new String[0];

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(getSafeActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read live from the field, so replacing urls followed by notifyDataSetChanged
                // changes the page count.
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a plain
                // identity check matches a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtil.displayImage(urls[position], imageView);
                // -1, -1 is MATCH_PARENT for width and height, so each image fills its page.
                parent.addView(imageView, -1, -1);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                // Pages are dropped when they move out of range and rebuilt with a new image load
                // when they come back.
                parent.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows a one-based position: page index 2 of 5 images reads "3/5".
                setTitleText((position + 1) + "/" + urls.length);
            }
        });
        return pager;
    }

    @Override
    protected String getPageName() {
        return "PhotoBrowserFragment";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // With no arguments the pager stays empty and the title is never set.
        Bundle args = getSavedArgs();
        if (args == null) {
            return;
        }
        urls = args.getStringArray("urls");
        if (urls == null) {
            // A single "url" gives a one-page array; if that key is also missing, the one entry is
            // null.
            urls = new String[]{args.getString("url")};
        }
        // The adapter has to report the new count before setCurrentItem, since the pager clamps
        // the index to the page count.
        pager.getAdapter().notifyDataSetChanged();
        int index = args.getInt("index", 0);
        // false jumps straight to the page without the scroll animation.
        pager.setCurrentItem(index, false);
        // The title is also set here directly, because onPageSelected is reported only when the
        // page changes.
        setTitleText((index + 1) + "/" + urls.length);
    }
}
