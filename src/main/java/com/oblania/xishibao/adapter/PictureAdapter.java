/*
 * Shows each address in the caller's list as an image tile, loaded through the shared ImageLoader
 * with the app's common display options. Position doubles as the item id, and getItem returns the
 * address string.
 */
package com.oblania.xishibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.xishibao.R;

import java.util.List;

/**
 * A grid of pictures, each shown from its address.
 */
public class PictureAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> urls;

	public PictureAdapter(Context context, List<String> urls) {
		inflater = LayoutInflater.from(context);
		// The list is kept, not copied, so the caller's later changes show once
		// notifyDataSetChanged is called.
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		// This is looked up on every call, recycled tiles included, since no view holder is kept.
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		ImageLoader.getInstance().displayImage(urls.get(position), image, ImageLoderUtil.getInstance().getoptions());
		return convertView;
	}
}
