package com.oblania.xishibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.bean.LogisticsBean;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息: the logistics steps (or trade-log lines) of an order, one row each with its text and
 * time, in the order the server sends them.
 */
public class InformationTrackingAdapter<T extends LogisticsBean> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> data = new ArrayList<T>();

	/**
	 * @param listView the list that shows the steps
	 */
	public InformationTrackingAdapter(Context context, ListView listView) {
		mInflater = LayoutInflater.from(context);
	}

	/** Shows these steps instead of the ones before; the caller then calls notifyDataSetChanged. */
	public void setAdapterData(List<T> data) {
		this.data.clear();
		this.data.addAll(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.information_tracking_item, parent, false);
			holder = new ViewHolder();
			holder.context = (TextView) convertView.findViewById(R.id.tracking_context);
			holder.time = (TextView) convertView.findViewById(R.id.tracking_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T bean = data.get(position);
		holder.context.setText(bean.getContext());
		holder.time.setText(bean.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView context;
		TextView time;
	}
}
