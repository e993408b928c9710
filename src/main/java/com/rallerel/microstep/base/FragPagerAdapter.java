/*
 * Hands the pager the fragment instances from the array it was given. The array is held by
 * reference and its length sets the page count.
 */
package com.rallerel.microstep.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of pages.
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

    private BaseFragment[] fragments;

    public FragPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance is returned for a position every time; an out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
