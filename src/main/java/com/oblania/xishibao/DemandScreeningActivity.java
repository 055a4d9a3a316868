/*
 * Collects demand filters (trading mode, category, task amount and city) and sends them as extras
 * in an "update_require" broadcast before closing. The two checked-change listeners keep
 * currentTradedModel and currentCategory in step with the checked radio buttons. The seek bar's
 * stop handler snaps the amount and writes it to task_amount_text, and the city picker listener
 * copies the chosen city into address_text. The submit click reads those fields and text views, so
 * the broadcast carries whatever they hold at the moment of the tap.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.RadioGroup;
import com.oblania.widget.city.CityPicker;

public class DemandScreeningActivity extends BaseActivity {

	private CityPicker cityPicker;
	private TextView address_text;
	private TopBar topBar;
	private RadioButton all_bid_radiobtn;// 竞标方式--->全部
	private RadioButton bid_radiobtn;// 竞标方式--->竞标
	private RadioButton offer_radiobtn;// 竞标方式--->一口价
	private RadioButton all_radiobtn;// 类目--->全部
	private RadioButton plan_as_a_whole_radiobtn;// 类目--->整体方案
	private RadioButton wedding_design_radiobtn;// 类目--->拍摄视频
	private RadioButton makeup_radiobtn;// 类目--->婚礼化妆
	private RadioButton host_radiobtn;// 类目--->婚礼主持
	private RadioButton photography_radiobtn;// 类目--->婚礼摄影
	private RadioButton camera_radiobtn;// 类目--->拍摄录像
	private RadioButton wedding_car_radiobtn;// 类目--->婚庆车队
	private RadioButton stage_set_radiobtn;// 类目--->会场布置
	private SeekBar task_amount_seekbar;// 任务金额
	private TextView task_amount_text;
	private Button demand_screen_submit;// 提交
	/**
	 * indexTradedModel and indexCategory are scratch values set inside the listeners' switches and
	 * then copied into currentTradedModel and currentCategory. All start at 0, which is what gets
	 * sent if no button becomes checked after the listeners are attached.
	 */
	private int indexTradedModel, index, indexCategory;
	private int currentTradedModel;
	private int currentTabIndex;
	private int currentCategory;
	private RadioGroup category;
	private LinearLayout task_amount_layout;
	/**
	 * Runs on each picker selection and copies the picker's current city string into address_text,
	 * the view that submit reads.
	 */
	private CityPicker.OnSelectingListener citySelectingListener = new CityPicker.OnSelectingListener() {
		@Override
		public void selected(boolean selected) {
			address_text.setText(cityPicker.getCity_string());

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.demand_screen_submit:
				System.out.println("交易模式++: " + currentTradedModel + " 任务金额  : "
						+ task_amount_text.getText() + " 地址=====" + address_text.getText()+"类目  "+currentCategory);
				// Ints are turned into strings by appending "", and the text views' contents go in
				// as CharSequence, so receivers see text for every filter.
				Intent intent = new Intent("update_require");
				intent.putExtra("traded_model", currentTradedModel + "");
				// Only fixed-price mode (2) sends the seek bar amount, and modes 0 and 1 send "0".
				// When the seek bar sits at 4000 or more, the text, and so this extra, is "不限".
				if (currentTradedModel == 0 || currentTradedModel == 1) {
					intent.putExtra("task_amount_price", "0");
				} else {
					intent.putExtra("task_amount_price", task_amount_text.getText()
							);
				}
				// The no-city-limit text is sent as "0"; any other city text goes through
				// unchanged.
				if (address_text.getText().equals("不限城市县")) {
					intent.putExtra("address_text", "0");
				} else {
					intent.putExtra("address_text", address_text.getText());
				}
				intent.putExtra("category", currentCategory + "");
				ctx.sendBroadcast(intent);
				finish();

				break;

			default:
				break;
			}
		}
	};



	@Override
	protected int initLayout() {
		return R.layout.demand_screening;
	}

	@Override
	protected void initViews() {
		cityPicker=(CityPicker)findViewById(R.id.citypicker);
		address_text=(TextView)findViewById(R.id.address_text);
		topBar = (TopBar) findViewById(R.id.demand_screening_tbr);
		all_bid_radiobtn = (RadioButton) findViewById(R.id.all_bid_radiobtn);
		bid_radiobtn = (RadioButton) findViewById(R.id.bid_radiobtn);
		offer_radiobtn = (RadioButton) findViewById(R.id.offer_radiobtn);
		all_radiobtn = (RadioButton) findViewById(R.id.all_radiobtn);
		plan_as_a_whole_radiobtn = (RadioButton) findViewById(R.id.plan_as_a_whole_radiobtn);
		wedding_design_radiobtn = (RadioButton) findViewById(R.id.wedding_design_radiobtn);
		makeup_radiobtn = (RadioButton) findViewById(R.id.makeup_radiobtn);
		host_radiobtn = (RadioButton) findViewById(R.id.host_radiobtn);
		photography_radiobtn = (RadioButton) findViewById(R.id.photography_radiobtn);
		camera_radiobtn = (RadioButton) findViewById(R.id.camera_radiobtn);
		wedding_car_radiobtn = (RadioButton) findViewById(R.id.wedding_car_radiobtn);
		stage_set_radiobtn = (RadioButton) findViewById(R.id.stage_set_radiobtn);
		task_amount_seekbar = (SeekBar) findViewById(R.id.task_amount_seekbar);
		task_amount_text = (TextView) findViewById(R.id.task_amount_text);
		demand_screen_submit = (Button) findViewById(R.id.demand_screen_submit);
		category = (RadioGroup) findViewById(R.id.category);
		task_amount_layout = (LinearLayout) findViewById(R.id.task_amount_layout);
	

	}

	@Override
	protected void setEvent() {
		demand_screen_submit.setOnClickListener(clickListener);
		all_bid_radiobtn
				.setOnCheckedChangeListener(tradedModelcheckedChangeListener);
		bid_radiobtn
				.setOnCheckedChangeListener(tradedModelcheckedChangeListener);
		offer_radiobtn
				.setOnCheckedChangeListener(tradedModelcheckedChangeListener);
		all_radiobtn.setOnCheckedChangeListener(leimu);
		plan_as_a_whole_radiobtn.setOnCheckedChangeListener(leimu);
		wedding_design_radiobtn.setOnCheckedChangeListener(leimu);
		makeup_radiobtn.setOnCheckedChangeListener(leimu);
		host_radiobtn.setOnCheckedChangeListener(leimu);
		photography_radiobtn.setOnCheckedChangeListener(leimu);
		camera_radiobtn.setOnCheckedChangeListener(leimu);
		wedding_car_radiobtn.setOnCheckedChangeListener(leimu);
		stage_set_radiobtn.setOnCheckedChangeListener(leimu);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				// Finishes and starts a new instance with no extras, which rebuilds every widget
				// from the layout and so drops all filters chosen so far.
				finish();
             	Intent intent2 = new Intent(DemandScreeningActivity.this,DemandScreeningActivity.class);
 				startActivity(intent2);
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		  cityPicker.setOnSelectingListener(citySelectingListener);
		  // Shows the starting progress. After this the text changes only when a drag ends, since
		  // onProgressChanged does nothing.
		  task_amount_text.setText(task_amount_seekbar.getProgress()+""); 
		  task_amount_seekbar
			.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar mSeekBar) {
					// Snaps the released position to a step: e.g. 1800 becomes 2000, 3200 becomes
					// 3000 and 3700 becomes 4000. Values of 4000 or more are left as they are.
					int seekProgress = mSeekBar.getProgress();
					if (seekProgress >= 0 && seekProgress < 1500) {
						mSeekBar.setProgress(1000);
					} else if (seekProgress >= 1500 && seekProgress < 2500) {
						mSeekBar.setProgress(2000);
					} else if (seekProgress >= 2500 && seekProgress < 3500) {
						mSeekBar.setProgress(3000);
					} else if (seekProgress >= 3500 && seekProgress < 4000) {
						mSeekBar.setProgress(4000);
					} 

					// From 4000 up the amount reads "不限", and submit then sends that text as the
					// price in fixed-price mode.
					if (mSeekBar.getProgress() >= 4000) {
						task_amount_text.setText("不限");
					} else {
						task_amount_text
								.setText(mSeekBar.getProgress() + "");
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

				}
			});
	}

	@Override
	protected void process() {
		// Fills address_text from the picker when the screen starts, so the field has a value
		// before any selection is made.
		address_text.setText(cityPicker.getCity_string());
	}
	//交易模式
	private CompoundButton.OnCheckedChangeListener tradedModelcheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Acts only on a button becoming checked, so any unchecked event is ignored. An id
			// that matches no case leaves the mode unchanged.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.all_bid_radiobtn: // 竞标方式->全部选择
					indexTradedModel = 0;
					task_amount_layout.setVisibility(View.GONE);
					break;
				case R.id.bid_radiobtn: // 竞标方式->竞标
					indexTradedModel = 1;

					task_amount_layout.setVisibility(View.GONE);
					break;
				case R.id.offer_radiobtn: // 竞标方式->一口价
					
					task_amount_layout.setVisibility(View.VISIBLE);
					indexTradedModel = 2;
					break;
				}
				// If the id matches no case, indexTradedModel keeps its previous value.
				currentTradedModel = indexTradedModel;
			}
		}

		
	};
	/**
	 * Shared by all nine category buttons; maps the checked button to the code sent as "category".
	 * The codes don't follow button order: all 0, wedding_design 1, wedding_car 2, plan_as_a_whole
	 * 3, host 4, makeup 5, photography 6, stage_set 7, camera 8.
	 */
	private CompoundButton.OnCheckedChangeListener leimu = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				switch (buttonView.getId()) {

				// 类目->全部选择
				case R.id.all_radiobtn:
					indexCategory = 0;

					break;
			 // 类目->整体方案 
				case R.id.plan_as_a_whole_radiobtn: 
				
				indexCategory=3;
				break; 
				  //类目->拍摄视频 
			case R.id.wedding_design_radiobtn:
				indexCategory=1;
					break;
				case R.id.makeup_radiobtn:
				
					indexCategory=5;
					break;
				case R.id.host_radiobtn:
				
					indexCategory=4;
					break;
				
				// 类目->婚礼摄影
				case R.id.photography_radiobtn: 
					indexCategory=6;
					break;
				// 类目->拍摄录像
				case R.id.camera_radiobtn: 
					indexCategory=8;
					break;
				
				// 类目->婚庆车队
				case R.id.wedding_car_radiobtn: 
					indexCategory=2;
					break;
				// 类目->会场布置
				case R.id.stage_set_radiobtn: 
					indexCategory=7;
					break;
				
				}

				if (currentCategory != indexCategory) {
					System.out.println("currentCategory != indexCategory");
				}

				// Copied each time a button becomes checked, so submit sends the code of the last
				// checked category.
				currentCategory = indexCategory;

			}
		}
	};
	
}
