/*
 * Pages through pictures in a ViewPager, one inflated page per name, and lets the user delete them
 * one at a time. initViews copies the "images" extra and attaches the adapter; process then jumps
 * to the "ID" page and sets the "n/total" title, which onPageSelected keeps current. A delete
 * removes the shown name from the local list, reports it through Bimp.del and the broadcast, then
 * either closes the screen or rebuilds the pages and retitles.
 */
package com.oblania.pic;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bryant.app.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.xishibao.R;

import java.util.ArrayList;

/**
 * Shows the pictures named in the "images" extra, from the one at "ID". The right button deletes
 * the shown picture: it goes into Bimp.del and the screen that opened this one is told (broadcast
 * "update_image_adapter", action 2) to drop it.
 */
public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TopBar topBar;
	private ViewPager pager;
	private PhotoAdapter adapter;
	private ArrayList<String> images = new ArrayList<String>();

	@Override
	protected int initLayout() {
		return R.layout.photo_layout;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.photo_tbr);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		// Copies the extra into this screen's own list, so deletions change only that copy; a
		// missing extra makes addAll throw.
		images.addAll(getIntent().getStringArrayListExtra("images"));
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				delete();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void process() {
		// Defaults to 0, the first picture; for example, ID 2 with 5 pictures opens the third and
		// titles it "3/5".
		int index = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(index);
		setPageIndex(index);
	}

	private void delete() {
		// Cleared first so Bimp.del names only the picture just deleted.
		Bimp.del.clear();
		// remove(index) returns the removed name, which is what goes into Bimp.del.
		Bimp.del.add(images.remove(pager.getCurrentItem()));
		Intent intent = new Intent("update_image_adapter");
		intent.putExtra("action", 2);
		sendBroadcast(intent);
		// With no pictures left there is nothing to page, so the screen closes instead of showing
		// an empty pager.
		if (images.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
			// Retitled because the total dropped: deleting the second of four leaves index 1,
			// titled "2/3".
			setPageIndex(pager.getCurrentItem());
		}
	}

	private void setPageIndex(int index) {
		// Pager positions are 0-based and the title is 1-based.
		topBar.setTitle((index + 1) + "/" + images.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setPageIndex(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create
		 * all pages, so no page keeps showing a deleted picture.
		 */
		@Override
		public int getItemPosition(Object object) {
			// pages are made again after a delete
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching because addView below attaches it; the page itself is
			// returned as the key that isViewFromObject compares.
			View page = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.picture_pager_item, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			// the names are stored keys, shown from the picture host as the editing grids show them
			ImageLoader.getInstance().displayImage("http://images.example/" + images.get(position), image,
					ImageLoderUtil.getInstance().getoptions());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
