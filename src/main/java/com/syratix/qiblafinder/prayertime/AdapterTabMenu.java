/*
 * Collects the pager's pages and their tab titles in two parallel lists, so a page and its title
 * always share an index; the pager reads them back through getItem, getCount and getPageTitle.
 */
package com.syratix.qiblafinder.prayertime;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of MainActivity's view pager, in the order they are added; each title becomes its
 * tab's text.
 */
public class AdapterTabMenu extends FragmentPagerAdapter {

    /**
     * Filled only by addFragment, together with titles, so both lists always have the same length;
     * a position at or past the count throws from get.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public AdapterTabMenu(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
