package com.torsavik.cosmetology.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen (devices page and my page). The list is fixed for the life of the
 * activity, so the pages are kept in memory and only detached when off screen.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mList;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
