/*
 * Binds ordered goods from data into commodity_details_item rows with picture, title, price and
 * quantity. initOrder is fixed at construction and picks the extra layout. For 2, a lease order,
 * each row also shows the price label, the deposit and the rental period. Any other value leaves
 * those views as the layout inflated them. Rows are reused through a ViewHolder stored in the view
 * tag.
 */
package com.oblania.xishibao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.bean.CommodityBean;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.xishibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单商品列表
 */
public class OrderCommodityAdapter extends BaseAdapter {
	public List<CommodityBean> data = new ArrayList<CommodityBean>();
	private Context context;
	private LayoutInflater mInflater;
	// 传入的状态
	private int index = 0;
	// 初始化的状态
	private int initOrder = 0;

	/**
	 * initOrder is read in every getView call; the value 2 turns on the lease fields.
	 */
	public OrderCommodityAdapter(Context context, int index,int initOrder) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.index = index;
		this.initOrder = initOrder;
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
		CommodityBean bean = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.commodity_details_item, parent, false);
			holder = new ViewHolder();
			holder.pictur_img = (ImageView) convertView
					.findViewById(R.id.pictur_img);
			holder.theme_title = (TextView) convertView
					.findViewById(R.id.theme_title);
			holder.price_title = (TextView) convertView
					.findViewById(R.id.price_title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.data_number = (TextView) convertView.findViewById(R.id.data_number);
			holder.deposit_layout = (RelativeLayout) convertView.findViewById(R.id.deposit_layout);
			holder.lease_date_layout = (RelativeLayout) convertView.findViewById(R.id.lease_date_layout);
			holder.order_deposit_text = (TextView) convertView.findViewById(R.id.order_deposit_text);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 填充数据
		if (TextUtils.isEmpty(bean.getProduce_picurl())) {
			// An empty picture path shows default_img; otherwise the relative path is prefixed
			// with the image host and loaded asynchronously by ImageLoader.
			holder.pictur_img.setImageResource(R.drawable.default_img);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://img.example/"
							+ bean.getProduce_picurl(), holder.pictur_img,
					ImageLoderUtil.getInstance().getoptions());
		}
		if (!TextUtils.isEmpty(bean.getTitle())) {
			holder.theme_title.setText(bean.getTitle());
		}
		if(!TextUtils.isEmpty(bean.getPrice())) {
			// Price gets a yuan sign and quantity an X prefix, e.g. price "30" and num "2" show
			// "￥30" and "X2".
			holder.price.setText("￥"+bean.getPrice());
		} 
		if(!TextUtils.isEmpty(bean.getProduce_num())) {
			holder.number.setText("X"+bean.getProduce_num());
		} 
		
		// Only case 2 touches visibility, and since initOrder is fixed for the adapter, every row
		// takes the same branch.
		switch (initOrder) {
		// 租赁
		case 2:
			holder.price_title.setVisibility(View.VISIBLE);
			// number is already filled above; case 2 only makes it visible.
			holder.number.setVisibility(View.VISIBLE);
			holder.deposit_layout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(bean.getDeposit())) {
				holder.order_deposit_text.setText("￥" + bean.getDeposit());
			}
			holder.lease_date_layout.setVisibility(View.VISIBLE);
			// The period shows only when both ends are present, joined by 至, so start "A" and end
			// "B" give "A至B".
			if(!TextUtils.isEmpty(bean.getStart_time()) && !TextUtils.isEmpty(bean.getEnd_time())) {
			holder.time.setText(bean.getStart_time()+"至"+bean.getEnd_time());
			}
			
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView pictur_img;
		TextView theme_title;
		TextView price_title;
		TextView price;
		TextView number;
		TextView data_number;
		TextView order_deposit_text;
		TextView time;
		RelativeLayout deposit_layout;
		RelativeLayout lease_date_layout;
		
	}
}
