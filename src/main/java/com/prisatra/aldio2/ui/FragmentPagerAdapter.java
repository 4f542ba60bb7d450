/*
 * Feeds a view pager from a list of fragments and optional titles: getCount gives the page count,
 * getItem the fragment at each position, and getPageTitle its label.
 */
package com.prisatra.aldio2.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    /*
     * This class is FragmentStatePagerAdapter. It gets data with two lists,
     * fragments and titles.<br>
     * This requires that the total number of fragments and titles match.
     */

    private List<Fragment> fragments;
    private List<String> titiles;

    public FragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList, List<String> _titiles) {
        // Off-screen fragments stay STARTED and only the visible page is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = fragmentList;
        titiles = _titiles;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < fragments.size())
            return fragments.get(position);
        else return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titiles list, position 0 is labelled "PAGE 1".
        if (titiles == null) return "PAGE " + (position + 1);
        else return titiles.get(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no saved adapter state to restore.
        return null;
    }
}
