/*
 * Builds one AppwallTabFragment per tab and tells each its category. When the host is an
 * AppwallActivity, it also passes the placement id and config and takes tab titles from that
 * activity. Positions map to categories through categoryAt, so fragment arguments and titles
 * always agree.
 */
package com.bralavo.ad.appwall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralavo.core.utils.LayoutDirectionUtil;

/**
 * The three tabs of the app wall: all (category 0), apps (1) and games (2), in reverse order for
 * right-to-left languages.
 */
public class AppwallPagerAdapter extends FragmentStatePagerAdapter {
	private static final int TAB_COUNT = 3;

	private final FragmentActivity activity;

	public AppwallPagerAdapter(FragmentActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	/**
	 * Mirrors the order under right-to-left: position 0 gives category 2, 1 gives 1, and 2 gives
	 * 0. The direction is read again on every call.
	 */
	private int categoryAt(int position) {
		return LayoutDirectionUtil.isRtl() ? TAB_COUNT - 1 - position : position;
	}

	@Override
	public Fragment getItem(int position) {
		AppwallTabFragment fragment = new AppwallTabFragment();
		Bundle args = new Bundle();
		if (activity instanceof AppwallActivity) {
			AppwallActivity wall = (AppwallActivity) activity;
			args.putString("placement_id", wall.placementId);
			if (wall.config != null) {
				args.putParcelable("appwall_config", wall.config);
			}
		}
		args.putInt("category", categoryAt(position));
		fragment.setArguments(args);
		fragment.setActivity(activity);
		return fragment;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// tabTitles is indexed by category, not by position; the title is null when the host is
		// another activity or has no titles.
		if (activity instanceof AppwallActivity && ((AppwallActivity) activity).tabTitles != null) {
			return ((AppwallActivity) activity).tabTitles.get(categoryAt(position));
		}
		return null;
	}
}
