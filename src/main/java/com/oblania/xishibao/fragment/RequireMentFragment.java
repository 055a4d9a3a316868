/*
 * Builds the demand page as a ViewPager of child fragments under a tab strip, with a top bar whose
 * right button opens the demand screening screen. initViews fills the page titles from
 * MainActivity.isLogin, and process() then builds the matching fragment list and attaches the
 * adapter, so both must see the same isLogin value. One shared instance is handed out by
 * getInstance() until release() clears it. setIndex chooses the page shown when the pager is
 * attached for a logged-in user.
 */
package com.oblania.xishibao.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.advertising.column.ViewFlow;
import com.bryant.app.BaseFragment;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PagerSlidingTabStrip;
import com.oblania.xishibao.DemandScreeningActivity;
import com.oblania.xishibao.MainActivity;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求页，包含需求列表和（登录后）我的投标两个标签
 */
public class RequireMentFragment extends BaseFragment {	
	/** 静态的Fragment*/
	public static RequireMentFragment fragment;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TopBar topBar;
	private List<Fragment> fragments;
	private MyPagerAdapter adapter;
	private RequireMentListFragment requireMentListFragment;
	private MyRequireMentFragment myRequireMentFragment;
	private ViewFlow viewFlow;
	/**
	 * Page selected in process() for a logged-in user; it only takes effect if set before
	 * process() runs, and only positions 0 and 1 exist in that case.
	 */
	private int index = 0;
	private List<String> listTitle = new ArrayList<String>();
	public void setIndex(int index){
		this.index = index;
	}
	
	/**
	 * Returns the list fragment made in process(), or null before process() has run; each later
	 * process() call replaces it with a new instance.
	 */
	public RequireMentListFragment getRequireMentListFragment() {
		return requireMentListFragment;
	}
	
	@Override
	protected int initLayout() {
		return R.layout.requirement_fragmen;
	}

	@Override
	protected void initViews(View view) {
		
		topBar = (TopBar)view.findViewById(R.id.requirement_tbr);	
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_message);
		
		pager = (ViewPager) view.findViewById(R.id.pager_message);
		// listTitle gets one title when isLogin is 0 and two when it is 1. MyPagerAdapter takes
		// its page count from listTitle, so it must stay the same size as the fragments list built
		// in process(). Any other isLogin value leaves both lists empty. A view made again starts
		// the titles afresh.
		listTitle.clear();
		if(MainActivity.isLogin==0){
			listTitle.add(0,"需求列表");
		}else if(MainActivity.isLogin==1){
			listTitle.add(0,"需求列表");
			listTitle.add(1,"我的投标");
		}
		adapter = new MyPagerAdapter(getChildFragmentManager());
		// 4 dp converted to pixels for the current screen density, e.g. 8 px on a density of 2.0,
		// used as the gap between pages.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// The right top-bar button opens DemandScreeningActivity; the left button does
				// nothing.
				Intent intent = new Intent(ctx,DemandScreeningActivity.class);
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
			}
		});
	
	}
	
	@Override
	protected void process() {
	  // With one page there is nothing to switch between, so the tab strip is hidden and never
	  // bound to the pager, and index is not applied.
	  if(MainActivity.isLogin==0){
		fragments = new ArrayList<Fragment>();
		requireMentListFragment = new RequireMentListFragment();
		fragments.add(requireMentListFragment);
		pager.setAdapter(adapter); 
		tabs.setVisibility(View.GONE);
	 }else if(MainActivity.isLogin==1){
		fragments = new ArrayList<Fragment>();
		requireMentListFragment = new RequireMentListFragment();
		myRequireMentFragment = new MyRequireMentFragment();
		fragments.add(requireMentListFragment);
		fragments.add(myRequireMentFragment);
		pager.setAdapter(adapter);
		// The tab strip is bound after setAdapter so it can read the two titles from the adapter;
		// setCurrentItem then moves to index.
		tabs.setViewPager(pager);
		pager.setCurrentItem(index);
		System.out.println("listTitle=" + listTitle.size()+listTitle);
	     }
	}
	
	public void refresh() {
		
	}
	/**
	 * 单例Fragment
	 */
	public static RequireMentFragment getInstance() {
		// Creates the shared instance on the first call and returns the same object until
		// release() sets the field back to null; there is no locking around the null check.
		if (fragment == null)
			fragment = new RequireMentFragment();
		return fragment;
	}

	public static void release() {
		fragment = null;
	}
	
	

	/**
	 * Titles and page count come from listTitle and pages from fragments; the pager only asks
	 * getItem for positions below getCount().
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}				
		@Override
		public CharSequence getPageTitle(int position) {
			return listTitle.get(position);
		}
		@Override
		public int getCount() {
			return listTitle.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	

}
