/*
 * Supplies one list fragment per page title; the page count equals the number of titles.
 */
package com.dralatro.famousteachervideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatro.famousteachervideo.fragment.OnLineVideoListFragment;

public class VideoPageAdapter extends FragmentStatePagerAdapter {

	private String[] PAGE_TITLE;

	public VideoPageAdapter(FragmentManager fm, String[] title) {
		super(fm);
		PAGE_TITLE = title;
	}

	@Override
	public Fragment getItem(int position) {

		// Page 1 lists local videos; every other page lists online ones.
		return OnLineVideoListFragment.newInstance(position == 1 ? "local" : "online");
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return PAGE_TITLE[position];
    }

	@Override
	public int getCount() {
		// A null title array gives no pages.
		return PAGE_TITLE != null ? PAGE_TITLE.length : 0;
	}
}
