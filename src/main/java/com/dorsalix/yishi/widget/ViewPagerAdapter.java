/*
 * Serves pages from a fragment list and their titles from a parallel list at the same index, for a
 * tab strip that calls getPageTitle.
 */
package com.dorsalix.yishi.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** 带标题的碎片适配器，标题给 TabLayout 用 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    /**
     * Must be at least as long as mFragments, because getPageTitle indexes it by page position;
     * both lists are kept by reference, so the caller's later changes show here.
     */
    private final List<String> mTitles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
