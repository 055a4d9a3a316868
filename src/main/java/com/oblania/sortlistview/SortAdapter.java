package com.oblania.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.xishibao.R;

import java.util.List;

/**
 * Rows of a list sorted by letter; the first row of each letter shows the letter above its name.
 */
public class SortAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_list_item, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.catalog);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(model.getSortLetters());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		return convertView;
	}

	/**
	 * @return the index in this adapter of the first row filed under the letter, or -1 if none is
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView letter;
		TextView name;
	}
}
