/*
 * Shows two message tabs, my messages and system messages, in a ViewPager with a tab strip.
 * initViews creates the pager adapter. process then builds both child fragments and attaches the
 * adapter, opening on the tab chosen by setIndex. A single shared instance is kept through
 * getInstance and release.
 */
package com.oblania.xishibao.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.advertising.column.ViewFlow;
import com.bryant.app.BaseFragment;
import com.oblania.widget.PagerSlidingTabStrip;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 *
 */
public class MessageFragment extends BaseFragment {

	public static MessageFragment fragment;
	private PagerSlidingTabStrip tabs;
	private ViewFlow viewFlow;
	private ViewPager pager;

	/**
	 * Index of the tab opened first: 0 for my messages, 1 for system messages. It must be set
	 * before process runs.
	 */
	private int index = 0;

	public void setIndex(int index) {
		this.index = index;
	}

	private List<Fragment> fragments;
	private MyMessageFragment myMessageFragment;
	private SystemMessageFragment systemMessageFragment;

	/**
	 * 获取系统消息
	 * @return
	 */
	public SystemMessageFragment getSystemMessageFragment(){
		// Returns null until process has created the child fragments.
		return systemMessageFragment;
	}

	@Override
	protected int initLayout() {
		return R.layout.message_fragment;
	}

	@Override
	protected void initViews(View view) {
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_message);
		pager = (ViewPager) view.findViewById(R.id.pager_message);
		// Uses the child fragment manager so the tab pages are nested inside this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		// Converts 4dp to pixels for the gap between pages; at a density of 2.0 this gives 8
		// pixels.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void process() {
		// The list is filled before setAdapter, because the pager asks getItem for pages as soon
		// as the adapter is attached.
		fragments = new ArrayList<Fragment>();
		myMessageFragment = new MyMessageFragment();
		systemMessageFragment = new SystemMessageFragment();
		fragments.add(myMessageFragment);
		fragments.add(systemMessageFragment);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		pager.setCurrentItem(index);
	}
	
	public void refresh() {
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Title order must match the order of the fragments list, since both are indexed by the
		 * same position.
		 */
		private final String[] TITLES = { "我的消息", "系统消息" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// The page count comes from the titles, so the fragments list needs at least as many
			// entries.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			
			return fragments.get(position);
		}
	}

	private MyPagerAdapter adapter;

	/**
	 * Lazily creates one shared instance; release drops it so the next call builds a new one.
	 */
	public static MessageFragment getInstance() {
		if (fragment == null) {
			fragment = new MessageFragment();
		}
		return fragment;
	}

	public static void release() {
		fragment = null;
	}

}
