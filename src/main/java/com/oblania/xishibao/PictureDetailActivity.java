/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the pictures extra, opened at
 * the position given by index. init builds the top bar and a pager adapter over the still-empty
 * pictures list; initData then fills that list, so init must run first. Each page is a zoomable
 * image, and every page change rewrites the title as position over total.
 */
package com.oblania.xishibao;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.oblania.widget.ZoomImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class PictureDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

	private ViewPager pager;
	private ViewPagerAdapter adapter;
	/**
	 * Backing list for the adapter; filled once by initData and not changed afterwards.
	 */
	private List<String> pictures = new ArrayList<String>();
	private TopBar topBar;
	private PictureDetailActivity act;
	private LayoutInflater inflater;
	@Override
	protected int initLayout()
	{
		return R.layout.picture_detail_layout;
	}

	@Override
	protected void initViews()
	{
		init();
	}

	@Override
	protected void setEvent()
	{

	}

	@Override
	protected void process()
	{
		initData();
	}

	private void init()
	{
		act = this;
		inflater = LayoutInflater.from(act);
		topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTopBarClickListener(new TopBarClickListener(){

			@Override
			public void rightBtnClick()
			{
				
			}

			@Override
			public void leftBtnClick()
			{
				onBackPressed();
			}
		});
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		adapter = new ViewPagerAdapter();
		pager.setAdapter(adapter);
	}

	private void initData()
	{
		// The pictures extra must be present: a missing list makes data.size() below throw.
		List<String> data = getIntent().getStringArrayListExtra("pictures");

		System.out.println("data==========" + data.size());
		int index = getIntent().getIntExtra("index", 0);
		
		// The list is filled and the adapter notified before setCurrentItem, so the requested
		// index is within getCount; an index of 2 with 3 pictures opens the last page.
		pictures.addAll(data);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(index);
		
		setPageIndex(index);
	}



	class ViewPagerAdapter extends PagerAdapter
	{

		public ViewPagerAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return pictures == null ? 0 : pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		/**
		 * Inflates a new page for each position: a ZoomImageView limited to between 1x and 6x
		 * zoom, with the URL handed to ImageLoader. A single tap only logs.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			String pictureUrl = pictures.get(position);
			View parent = LayoutInflater.from(act).inflate(R.layout.picture_pager_item, null);
			ZoomImageView mImage = (ZoomImageView) parent.findViewById(R.id.image);
			mImage.setMaxScale(6f);  
			mImage.setMinScale(1.0f);  			
			ImageLoader.getInstance().displayImage(pictureUrl, mImage);
			mImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
				
				public void onSingleTapConfirmed() {
					Log.d("##", "##onSingleTapConfirmed");
				}
			});
			((ViewPager) container).addView(parent, 0);
			// Returning the page view itself makes it the key that isViewFromObject compares and
			// destroyItem removes.
			return parent;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{


	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int index)
	{
		setPageIndex(index);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	/**
	 * Converts the zero-based page to a one-based title, so index 0 of 5 pictures shows 1/5.
	 */
	private void setPageIndex(int index)
	{
		topBar.setTitle((index + 1) + "/" + pictures.size());
	}

}
