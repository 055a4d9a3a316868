/*
 * Shows a read-only profile of another user, loaded once when the screen opens. initViews reads
 * "emp_user_id" from the intent and, if it is non-empty, getCustomer posts one request. On success
 * the parsed CustomerBean is stored in customerBean, and initTextView copies its fields into the
 * views. Nothing is loaded when the extra is missing or empty, and process() does no work.
 */
package com.oblania.xishibao;

import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CustomerBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomerHomePageActivity extends BaseActivity{
	private CircleImageView avater;
	private RatingBar emp_level;
	private RatingBar level;
	private RatingBar ser_level;
	private TextView user_name;
	private TextView order_num;
	private TextView niceevalpercent;
	private TextView stores_back;
	
	private CustomerBean customerBean;
	private String emp_user_id;
	
	/**
	 * Non-null while a request runs; getCustomer does nothing until onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	
	private void getCustomer(){
		if(networkTask == null){
			// Posts type "33" with the profile's user id, plus the signed-in user's id as
			// ser_user_id, so JobnewApplication.user must be set.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "33").appendBody("emp_user_id", emp_user_id).appendBody("ser_user_id", JobnewApplication.user.getUser_id());
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					// Only code 100 fills the views; any other code shows the server's message and
					// leaves the layout defaults.
					SingleDataResponse<CustomerBean> rs = SingleDataResponse.parse(result, CustomerBean.class);
					if(rs.code == 100) {
						customerBean = rs.data;
						initTextView();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					networkTask = null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});
		}
	}
	
	@Override
	protected int initLayout() {
		return R.layout.customer_home_page;
	}

	@Override
	protected void initViews() {
		avater = (CircleImageView) findViewById(R.id.avater);
		user_name = (TextView) findViewById(R.id.user_name);
		emp_level = (RatingBar) findViewById(R.id.emp_level);
		level = (RatingBar) findViewById(R.id.level);
		ser_level = (RatingBar) findViewById(R.id.ser_level);
		order_num = (TextView) findViewById(R.id.order_num);
		niceevalpercent = (TextView) findViewById(R.id.niceevalpercent);
		stores_back = (TextView) findViewById(R.id.stores_back);
		
		// A missing or empty extra skips the request, so the screen keeps its layout defaults.
		emp_user_id = getIntent().getStringExtra("emp_user_id");
		if(!TextUtils.isEmpty(emp_user_id)){
			getCustomer();
		}
	}

	@Override
	protected void setEvent() {
		stores_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTextView(){
		// An empty header URL falls back to the bundled default avatar; otherwise ImageLoader
		// loads the URL into the view.
		if(TextUtils.isEmpty(customerBean.getHeader_url()))
			avater.setImageResource(R.drawable.default_avatar);
		else 
			ImageLoader.getInstance().displayImage(customerBean.getHeader_url(), avater);
		if(TextUtils.isEmpty(customerBean.getUser_name()))
			user_name.setText("无名称");
		else
			user_name.setText(customerBean.getUser_name());
		
		// Each rating is applied, and its bar disabled, only when the value is above 0. A value of
		// 0 or below leaves the layout's default rating and keeps the bar enabled.
		if(customerBean.getEmp_level() > 0) {
			emp_level.setRating(customerBean.getEmp_level());
			emp_level.setEnabled(false);
		}
		if(customerBean.getLevel() > 0) {
			level.setRating(customerBean.getLevel());
			level.setEnabled(false);
		}
		if(customerBean.getSer_level() > 0) {
			ser_level.setRating(customerBean.getSer_level());
			ser_level.setEnabled(false);
		}
		// An order count of 0 is still shown; only a negative count leaves the text unchanged.
		if(customerBean.getOrder_num() >= 0)
			order_num.setText(customerBean.getOrder_num() + "");
		if(!TextUtils.isEmpty(customerBean.getNiceevalpercent()))
			niceevalpercent.setText(customerBean.getNiceevalpercent());
	}
	
	@Override
	protected void process() {
		
	}
}
