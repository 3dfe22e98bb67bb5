/*
 * Supplies two pager pages: position 0 gets a new AppLockFragment and the other position gets a
 * new RecommendFragment, both made through their newInstance factories.
 */
package com.ralsadex.applock.module.launch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsadex.applock.module.launch.fragment.AppLockFragment;
import com.ralsadex.applock.module.launch.fragment.RecommendFragment;

public class LaunchPagerAdapter extends FragmentPagerAdapter {
    public LaunchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position yet. Later visits reuse the attached fragment.
        Fragment fragment = null;
        if(position == 0) {
            fragment = AppLockFragment.newInstance();
        } else {
            fragment = RecommendFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // getItem(int) maps every position except 0 to RecommendFragment, so raising this count repeats
        // that page.
        return 2;
    }
}
