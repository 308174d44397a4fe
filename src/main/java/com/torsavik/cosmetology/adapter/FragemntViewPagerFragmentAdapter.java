package com.torsavik.cosmetology.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per saved device on the devices page. DevicesFragment builds a new list of new page
 * fragments and a new adapter each time the devices change, so the old pages are removed from the
 * fragment manager rather than detached (a detached page would be found again by its position
 * and shown instead of the new one), and every page counts as changed on a data-set change.
 */
public class FragemntViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mList;

    public FragemntViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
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

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
