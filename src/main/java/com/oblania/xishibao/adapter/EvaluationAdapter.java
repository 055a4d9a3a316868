/*
 * Binds review items from data into rows that show the reviewer name, a read-only star rating, a
 * month-day date, the text and a grid of pictures. getView reuses rows through ViewHolder and
 * rebuilds each row's picture URL list from its own review. A tap on a picture opens
 * PictureDetailActivity with that list and the tapped index. data is public and read directly by
 * getView.
 */
package com.oblania.xishibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblania.bean.EvalBean;
import com.oblania.widget.ExpandGridView;
import com.oblania.xishibao.PictureDetailActivity;
import com.oblania.xishibao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	/**
	 * Rows shown by the list; getView reads it directly, so whoever changes it must call
	 * notifyDataSetChanged.
	 */
	public List<EvalBean> data = new ArrayList<EvalBean>();
	private Context context;
	private LayoutInflater mInflater;
	 private ArrayList<String> pictureUrls = new ArrayList<String>();
	 /**
	  * Replaced on each bound row that has pictures, so it holds the adapter of the row bound
	  * last.
	  */
	 private PictureAdapter picAdapter;
	private List<Integer> flagList;

	public EvaluationAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EvalBean bean = data.get(position);
		ViewHolder holder = null;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse it.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.service_evaluation_item, parent, false);
			holder = new ViewHolder();
			holder.evaluation_photo = (ExpandGridView) convertView
					.findViewById(R.id.evaluation_photo);
			holder.eval_user_name = (TextView) convertView
					.findViewById(R.id.eval_user_name);
			holder.create_time = (TextView) convertView
					.findViewById(R.id.create_time);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.evalua_rating_bar);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 填充数据
		if (Integer.parseInt(bean.getLevel())>0) {
			// Level is parsed as an integer, so a non-numeric level throws. Only a level above 0
			// sets the stars, and the bar is disabled so it cannot be changed.
			holder.ratingBar.setRating(Integer.parseInt(bean.getLevel()));
			holder.ratingBar.setEnabled(false);
		}
		if (!TextUtils.isEmpty(bean.getEval_user_name())) {
			holder.eval_user_name.setText(bean.getEval_user_name());
		}
		
		if (!TextUtils.isEmpty(bean.getCreate_time())) {
			 try {
				// Parsing and formatting with the same MM-dd pattern keeps the leading month-day,
				// e.g. "05-12 10:30" shows "05-12"; a ParseException leaves the view's current
				// text.
				Date date = new SimpleDateFormat("MM-dd").parse(bean.getCreate_time());
			 	String createTime = new SimpleDateFormat("MM-dd").format(date);
			 	holder.create_time.setText(createTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(bean.getContent())) {
			holder.content.setText(bean.getContent());
		}
		
		if(bean.getPicList() != null && bean.getPicList().size() != 0) {
			 // 图片地址取自该行当前的评价: a refresh puts another review at the position, so the
			 // list is built from the row's review each time. rese() runs on each picture before
			 // its cut URL is read.
			 final ArrayList<String> urls = new ArrayList<String>();
			 for (int i=0;i<bean.getPicList().size();i++) {
				 bean.getPicList().get(i).rese();
				 urls.add(bean.getPicList().get(i).getCut_url());
			 }
			 picAdapter = new PictureAdapter(context, urls);
			 holder.evaluation_photo.setAdapter(picAdapter);
				// The listener passes this row's URL list and the tapped index to
				// PictureDetailActivity.
				holder.evaluation_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						Intent intent = new Intent(context, PictureDetailActivity.class);
						intent.putStringArrayListExtra("pictures", urls);
						intent.putExtra("index", index);
						context.startActivity(intent);
						
					}
				});
		} else {
			// a reused row drops the pictures of the review it showed before
			holder.evaluation_photo.setAdapter(null);
		}
			return convertView;
	}

	class ViewHolder {
		ExpandGridView evaluation_photo;
		TextView eval_user_name;
		TextView create_time;
		TextView content;
		RatingBar ratingBar;
		
	}
}
