/*
 * Shows a text description and a list of pictures, both taken from the launching intent's "detail"
 * and "picList" extras. initViews reads the extras, setEvent fills the text and attaches the
 * picture adapter, and the adapter reads the shared list field for every row.
 */
package com.oblania.xishibao;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.bean.CommodityDetailBean;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailDescriptionActivity extends BaseActivity {


	private TopBar topBar;
	private TextView detail;
	private CommodityDetailBean commodityBean;
	private ExpandableHeightListView ptr_pic_list;
	private DataAdapter adapter;
	/**
	 * Replaced in initViews by the "picList" extra, which may be null. The adapter is attached
	 * only when that list is non-null and non-empty, so getCount never reads a null list.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private LayoutInflater inflater;
	private String detailStr;

	@Override
	protected int initLayout() {
		return R.layout.detail_description;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.detail_description_topBar);
		detail = (TextView) findViewById(R.id.detail);
		ptr_pic_list = (ExpandableHeightListView) findViewById(R.id.ptr_pic_list);
		ptr_pic_list.setExpanded(true);
		list = getIntent().getStringArrayListExtra("picList");
		detailStr = getIntent().getStringExtra("detail");
	}

	@Override
	protected void setEvent() {
		// An empty or missing detail leaves the layout's own text in place.
		if (!TextUtils.isEmpty(detailStr)) {
			detail.setText(detailStr);
		}
		if (list != null && list.size() != 0) {
			adapter = new DataAdapter();
			ptr_pic_list.setAdapter(adapter);
		}
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void process() {

	}

	private class DataAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given, and keeps its ImageView in a
			// holder set as the view's tag so that reused rows skip findViewById.
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.detail_description_piclist,
						parent, false);
				holder = new ViewHolder();
				holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty or null URL shows default_img. Otherwise the image loader loads the URL
			// into the row with the shared display options.
			if (TextUtils.isEmpty(list.get(position))) {
				holder.pictur_img.setImageResource(R.drawable.default_img);
			} else {
				ImageLoader.getInstance().displayImage(list.get(position),
						holder.pictur_img, ImageLoderUtil.getInstance().getoptions());
			}

			return convertView;
		}

		class ViewHolder {
			ImageView pictur_img;

		}
	}
}
