/*
 * Displays the commodities of one order as list rows, loading each row's picture and title and
 * then either its purchase details or its rental details. Callers fill the public data list
 * directly. getView inflates a row once, keeps its child views in a ViewHolder stored as the row's
 * tag, and reuses them when the list recycles that row. The initOrder value passed to the
 * constructor picks the same branch for every row.
 */
package com.oblania.xishibao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.bean.OrderInCommodityDetailBean;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.xishibao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsInCommodityAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    private Context context;
    private int index=0;
    /**
     * Selects the row branch in getView: 1 fills the purchase section, 2 fills the rental section,
     * and any other value leaves only the picture and title filled.
     */
    private int initOrder=0;
    /**
     * getCount and getView read this list on every pass, so callers that change it must call
     * notifyDataSetChanged afterwards.
     */
    public List<OrderInCommodityDetailBean> data = new ArrayList<OrderInCommodityDetailBean>();
    public OrderDetailsInCommodityAdapter(Context context,int index,int initOrder) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.index=index;
        this.initOrder=initOrder;
    }
    public int getCount( ) {
        return data.size();
    }
 
    public Object getItem(int position) {
        return data.get(position);
    }
 
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list keeps its order.
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
    	final OrderInCommodityDetailBean bean=data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_details_in_commodity_item, parent,false);
            holder = new ViewHolder();
            holder.commodity_layout=(LinearLayout) convertView.findViewById(R.id.commodity_layout);
            holder.pictur_img=(ImageView) convertView.findViewById(R.id.pictur_img);
            holder.theme_title=(TextView) convertView.findViewById(R.id.theme_title);
            holder.color_title=(TextView) convertView.findViewById(R.id.color_title);
            holder.buy_price=(TextView) convertView.findViewById(R.id.buy_price);
            holder.package_type_title=(TextView) convertView.findViewById(R.id.package_type_title);
            holder.buy_number=(TextView) convertView.findViewById(R.id.buy_number);
            
            holder.rent_layout=(LinearLayout) convertView.findViewById(R.id.rent_layout);
            holder.price_title=(TextView) convertView.findViewById(R.id.price_title);
            holder.price=(TextView) convertView.findViewById(R.id.price);
            holder.number=(TextView) convertView.findViewById(R.id.number);
            holder.order_deposit_text=(TextView) convertView.findViewById(R.id.order_deposit_text);
            holder.time=(TextView) convertView.findViewById(R.id.time);
            
            holder.deposit_layout=(RelativeLayout) convertView.findViewById(R.id.deposit_layout);
            holder.lease_date_layout=(RelativeLayout) convertView.findViewById(R.id.lease_date_layout);
            // Storing the holder as the tag lets the recycled-row branch below skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        System.out.println("??????????=图片="+bean.getProduce_picurl());
        //图片
        if (TextUtils.isEmpty(bean.getProduce_picurl())) {
        	 // An empty picture path shows the bundled default image instead of starting a load.
        	 holder.pictur_img.setImageResource(R.drawable.default_img);
        } else {
        	
        	// The bean holds a relative path, which is appended to a fixed image-server prefix and
        	// loaded asynchronously with the shared display options.
        	ImageLoader.getInstance().displayImage("http://images.example/" + bean.getProduce_picurl(),  holder.pictur_img, ImageLoderUtil.getInstance(). getoptions());
        }
        
        // Text is set only when a value is present, so an empty value leaves whatever text the
        // view already had, including text from the item a recycled row last showed.
        if (!TextUtils.isEmpty(bean.getTitle())) {
        	holder.theme_title.setText(bean.getTitle());
		}
        
        
        switch (initOrder) {
        case 1:
        	
        	holder.commodity_layout.setVisibility(View.VISIBLE);
        	
        	// The first specification becomes "name:first child name" in color_title; for example
        	// a spec named Color whose first child is Red gives "Color:Red".
        	if (bean.getProduceTypeList()!= null && bean.getProduceTypeList().size()!= 0) {
            	if (!TextUtils.isEmpty(bean.getProduceTypeList().get(0).getProduce_type_name()) && !TextUtils.isEmpty(bean.getProduceTypeList().get(0).getProduce_type_name())) {
            		SpecificationsBean spec=bean.getProduceTypeList().get(0);
                	holder.color_title.setText(spec.getProduce_type_name()+":"+ spec.getChildrenlist().get(0).getProduce_type_children_name());
    			}
            	// The second specification is shown only when the list holds exactly two entries,
            	// so a list of three shows just the first.
            	if (bean.getProduceTypeList().size()==2) {
            		
            		if (!TextUtils.isEmpty(bean.getProduceTypeList().get(1).getProduce_type_name()) && !TextUtils.isEmpty(bean.getProduceTypeList().get(1).getProduce_type_name())) {
                		SpecificationsBean spec=bean.getProduceTypeList().get(1);
                		holder.package_type_title.setText(spec.getProduce_type_name()+":"+ spec.getChildrenlist().get(0).getProduce_type_children_name());
    				}				
				}
			}
        
        	
        	 if (!TextUtils.isEmpty(bean.getPrice())) {
             	// The price is prefixed with the yuan sign, so "25" shows as "￥25", and a count of
             	// "3" shows as "X3".
             	holder.buy_price.setText("￥"+bean.getPrice());
 			 }
             
             if (!TextUtils.isEmpty(bean.getProduce_num())) {
            	holder.buy_number.setText("X"+bean.getProduce_num());
 			 }
        	break;
			case 2:
				// Every rental part is made visible; nothing in this method hides it again, and
				// both branches rely on the same initOrder value for all rows.
				holder.rent_layout.setVisibility(View.VISIBLE);
				holder.price_title.setVisibility(View.VISIBLE);
				holder.deposit_layout.setVisibility(View.VISIBLE);
				holder.lease_date_layout.setVisibility(View.VISIBLE);
				 if (!TextUtils.isEmpty(bean.getPrice())) {
			        	holder.price.setText("￥"+bean.getPrice());
					}
				if (!TextUtils.isEmpty(bean.getProduce_num())) {
					holder.number.setText("X"+bean.getProduce_num());
				}
				 if (!TextUtils.isEmpty(bean.getDeposit())) {
		        	holder.order_deposit_text.setText("￥"+bean.getDeposit());
				 }	
				 
				 // The period is shown only when both ends are present, as start time, 至, end
				 // time.
				 if (!TextUtils.isEmpty(bean.getStart_time()) && !TextUtils.isEmpty(bean.getEnd_time())) {
					holder.time.setText(bean.getStart_time()+"至"+bean.getEnd_time());
				 }
				break;
	
			default:
				break;
			}    
        
       
        
        return convertView;
    }
    
    
    class ViewHolder {
		
    	LinearLayout commodity_layout;
		ImageView pictur_img;
		TextView  theme_title;//买卖主题标题
		TextView  color_title;
		TextView  buy_price;//买卖价格
		TextView  package_type_title;
		TextView  buy_number;//买卖个数
		
		//租赁布局
		LinearLayout rent_layout;
		TextView price_title;//租赁子主题
		TextView price;  //租赁价格
		TextView number; //租赁数量
		TextView order_deposit_text; //押金
		TextView  time;    //购买/租赁时间
		
		RelativeLayout deposit_layout;
		RelativeLayout lease_date_layout; //租赁时间显示布局
		
    }

}
