package com.ralmelor.helpers.RecycleViewHelpers;

import android.app.Activity;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * Sets up how the home pager turns its pages: a short drag of a page turns it, and a fling moves
 * it on by about one page.
 */
public class RecycleViewController {

    public RecycleViewController(RecyclerViewPager pager, Activity activity) {
        pager.setTriggerOffset(0.15f);
        pager.setFlingFactor(0.25f);
    }
}
