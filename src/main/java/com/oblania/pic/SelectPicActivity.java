/*
 * Queries the media store for image paths in process, shows them in a grid with a checkbox each,
 * and toggles a pick on each tap. Picks live only in picked until the right button copies them
 * into Bimp.selectList and broadcasts, so the left button leaves Bimp.selectList untouched. The
 * limit is read from Bimp.canSelectCount at every tap, so the opening screen must set it before
 * starting this one.
 */
package com.oblania.pic;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images, newest first, at most Bimp.canSelectCount of them.
 * "完成" puts the picked paths into Bimp.selectList and tells the screen that opened this one
 * (broadcast "update_image_adapter", action 1) to upload them.
 */
public class SelectPicActivity extends BaseActivity {

	private TopBar topBar;
	private GridView gridView;
	private PicAdapter adapter;
	/**
	 * paths holds every image path from the query, newest first; picked holds the chosen subset in
	 * tap order, which is the order handed on.
	 */
	private List<String> paths = new ArrayList<String>();
	private List<String> picked = new ArrayList<String>();

	@Override
	protected int initLayout() {
		return R.layout.select_pic_layout;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.select_pic_tbr);
		gridView = (GridView) findViewById(R.id.select_pic_grid);
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				// Cleared then filled so Bimp.selectList holds only this visit's picks; an empty
				// pick still sends the broadcast.
				Bimp.selectList.clear();
				Bimp.selectList.addAll(picked);
				Intent intent = new Intent("update_image_adapter");
				intent.putExtra("action", 1);
				sendBroadcast(intent);
				finish();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A tap on a picked path always unpicks it, even at the limit; a new pick at the
				// limit only toasts. With canSelectCount 3 and three picked, tapping a fourth
				// leaves picked at 3.
				if (picked.contains(path)) {
					picked.remove(path);
				} else if (picked.size() >= Bimp.canSelectCount) {
					UIUtils.toast(ctx, "最多只能选择" + Bimp.canSelectCount + "张图片", Toast.LENGTH_SHORT);
				} else {
					picked.add(path);
				}
				// Redraws every cell so each checkbox follows picked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void process() {
		// Asks only for the DATA column, the file path, sorted by DATE_ADDED descending; the query
		// can return null, hence the check.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 0 is DATA, the only column requested.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Refreshes the grid once all paths are loaded; with no cursor or no rows it stays empty.
		adapter.notifyDataSetChanged();
	}

	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so the image and checkbox below are set on every call, not only
			// when a cell is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.select_pic_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.select_pic_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.select_pic_check);
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), image,
					ImageLoderUtil.getInstance().getoptions());
			check.setChecked(picked.contains(paths.get(position)));
			return convertView;
		}
	}
}
