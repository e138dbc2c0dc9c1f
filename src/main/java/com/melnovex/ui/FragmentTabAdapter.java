/*
 * Supplies a view pager with a fragment list given after construction; until setFragments is
 * called the count is zero.
 */
package com.melnovex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = null;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the list by reference and calls notifyDataSetChanged so the pager re-reads getCount
     * after the swap.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        } else {
            return fragments.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // This guard pairs with getCount returning 0 when no list is set.
        if (fragments == null) {
            return null;
        }
        return fragments.get(position);
    }
}
