/*
 * Backs the detail pager with two parallel lists, fragments and entries, where index i in both
 * describes the same page. addPage is the only way to grow them and appends to both together, so
 * they always stay the same length. getCount() reports that length, getItem(i) returns the fragment
 * and getPageTitle(i) returns the title of the entry's item.
 */
package com.symeVex.android.lspPrep.vocket;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class VocketPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<VocketPageEntry> entries = new ArrayList<>();

    VocketPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private VocketPagerAdapter.VocketPageEntry createEntry(int position, VocketItem item) {
        VocketPagerAdapter.VocketPageEntry entry = new VocketPagerAdapter.VocketPageEntry();
        entry.setPosition(position);
        entry.setItem(item);
        return entry;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        VocketItem item = entries.get(position).getItem();
        return item.getTitle();
    }

    public void addPage(Fragment fragment, int position, VocketItem item) {
        fragments.add(fragment);
        entries.add(createEntry(position, item));
    }

    int getEntryCount() {
        return entries.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public VocketPagerAdapter.VocketPageEntry getEntry(int position){
        return entries.get(position);
    }

    /**
     * Pairs a page with its VocketItem, so callers can reach the item behind page i without
     * mapping back into the list that includes headers.
     */
    class VocketPageEntry {
        private VocketItem item;

        public VocketItem getItem() {
            return item;
        }

        public void setPosition(int position) {
        }

        public void setItem(VocketItem item) {
            this.item = item;
        }
    }
}
