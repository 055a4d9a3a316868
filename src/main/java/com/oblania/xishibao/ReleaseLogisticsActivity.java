/*
 * Lets the user pick a courier company from a drop-down picker and enter a tracking number for an
 * order, then posts both to the server. initViews reads the order ids and flags from the launching
 * intent, builds the picker popup and requests the company list. Only after that list arrives, and
 * only when editOrder is 1, is the order's existing logistics requested to prefill the company and
 * number. The picker's change listener, its touch listener and the delayed handler share the move
 * and pickerValueChanged flags to decide whether a tap closes the popup. A successful submit
 * broadcasts refresh intents and finishes the activity.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.bean.ExpressBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 发货页面 */
public class ReleaseLogisticsActivity extends BaseActivity {

	private String orderId ;
	private String empUserId ;
	/**
	 * Shared by the company-list request and the submit request; while it is non-null, a new
	 * request of either kind is skipped until onTaskDone clears it.
	 */
	private NetworkTask networkTask;
	/**
	 * Held apart from networkTask, so the null check for the prefill lookup does not depend on
	 * whether the company-list request has finished.
	 */
	private NetworkTask editNetworkTask;
	private TextView courier_company ;
	private EditText courierNumber;

	private RelativeLayout nickname_layout;
	private LayoutInflater inflater;
	private PopupWindow guideActionPop;
	private ImageButton img;
	private NumberPicker releasePicker;
	/**
	 * Empty until the company list loads, so setData() does nothing before then.
	 */
	private List<ExpressBean> list = new ArrayList<ExpressBean>();
	/**
	 * Filled in the same order as the picker's displayed names, so a picker value is a direct
	 * index into this array.
	 */
	private ExpressBean[] bean = null;
	/**
	 * The chosen company; null until the picker changes or the prefill finds a match, and
	 * checkData refuses to submit while it is null.
	 */
	private ExpressBean expressBean;
	/**
	 * 1 means an existing shipment is being edited, which triggers the prefill; 0, the default,
	 * also adds the "update_order_number" broadcast after submit.
	 */
	private int editOrder;
	private int orderDetail;
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Touch-down position, compared on touch-up to tell a tap from a drag.
	 */
	private float x;
	private float y;
	/**
	 * False only when the last gesture moved 15 px or less on both axes; a value change then
	 * closes the popup.
	 */
	private boolean move = true;

	//判断值是否发生变化
	private boolean pickerValueChanged;


	@Override
	protected int initLayout() {	
		return R.layout.release_logistic;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		courier_company = (TextView) findViewById(R.id.courier_company);
		topBar = (TopBar) findViewById(R.id.release_logistics_tbr);
		nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
		courierNumber = (EditText) findViewById(R.id.courier_number);
		img = (ImageButton) findViewById(R.id.img);
		// Creates releasePicker and guideActionPop, which setData() and setEvent use.
		createPopMenu();
		if(progressDialog==null){
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
		orderId = getIntent().getStringExtra("order_id");
		empUserId = getIntent().getStringExtra("emp_user_id");
		// Missing extras default to 0, meaning a new shipment with no detail-page broadcast.
		editOrder = getIntent().getIntExtra("editOrder", 0);
		orderDetail = getIntent().getIntExtra("orderDetail", 0);
		// Runs after the extras are read, because its success callback uses editOrder and orderId.
		getExpress();
	}
	/** 快递公司 */
	public void clickCourierCompany(View v){	
       setData();				
	}
    /** 显示或关闭快递公司选择框 */
	private void setData() {
		// Until the company list has loaded, the click does nothing.
		if(list!=null&&list.size()>0){
			// bean[i] and strings[i] describe the same company, which is what lets onValueChange
			// map newVal back to a company.
			bean = new ExpressBean[list.size()];
			String[] strings = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {				
				bean[i]=list.get(i);
				strings[i]=list.get(i).getCom_name();	
			}	
			releasePicker.setDisplayedValues(strings);
			releasePicker.setMinValue(0);
			releasePicker.setMaxValue(strings.length - 1);
			// setValue does not fire the change listener, so opening the picker leaves expressBean
			// as it was.
			releasePicker.setValue(4);
			if (guideActionPop.isShowing()) {
				guideActionPop.dismiss();
			} else {
				// Arrow shows "up" while open; the dismiss listener in createPopMenu switches it
				// back.
				img.setImageResource(R.drawable.jiantoutop);
				guideActionPop.showAsDropDown(nickname_layout, 0, 0);
			}
		}
	}
	/** 获取编辑时的物流信息 */
	private void getLogistics(String orderId) {
		System.out.println("修改发货时--编辑物流信息=="+orderId);
		// A second call while a lookup is pending is ignored; onTaskDone clears the field.
		if(editNetworkTask==null){
			editNetworkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "75")
					.appendBody("order_id", orderId);
			editNetworkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					SingleDataResponse<ExpressBean> rs = SingleDataResponse.parse(result,
							ExpressBean.class);
					if (rs.code==100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();	
						if(rs.data!=null){
							System.out.println("orderId="+orderId);
							// Goes to the setData(ExpressBean) overload, which fills the form, not
							// the popup toggle.
							setData(rs.data);
						}

					}else{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error================="+error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {	
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}					
					editNetworkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}
	/** 显示编辑时的物流信息 */
	private void setData(ExpressBean data) {
		System.out.println("编辑前的物流内容data="+data);
		// Matches the saved company by its com code against the loaded list; with no match the
		// label and expressBean stay unchanged but the tracking number is still filled. With an
		// empty list nothing is filled.
		if(list!=null&&list.size()!=0){
			for (ExpressBean eb : list) {				
				if (eb.getCom().equals(data.getCom())) {
					System.out.println("b.getCom_name()"+eb.getCom_name());
					courier_company.setText(eb.getCom_name());
					// Setting the selection here lets checkData accept the prefilled company
					// without the user opening the picker.
					expressBean = eb;
					System.out.println("expressBean="+expressBean);
					break;
				}				
			}	
			courierNumber.setText(data.getAwb_num());
		}
	}
	private void createPopMenu() {
		View popWindow = inflater.inflate(R.layout.release_logistics_layout, null, false);
		releasePicker = (NumberPicker) popWindow.findViewById(R.id.releasePicker);
		//设置分割线的颜色值
		setDatePickerDividerColor(releasePicker ,new ColorDrawable(getResources().getColor(R.color.grey)));
		// Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
		// instead of typing.
		releasePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 
		guideActionPop = new PopupWindow(popWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A non-null background together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		guideActionPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		guideActionPop.setOutsideTouchable(true);
		guideActionPop.setAnimationStyle(R.style.action_bar_animation_style);		
		guideActionPop.setOnDismissListener(new PopupWindow.OnDismissListener() { 
			@Override 
			public void onDismiss() {
				// Runs on every dismissal, whether from a toggle, an outside touch or a tap on a
				// value.
				img.setImageResource(R.drawable.jiantoub);
			} 
		}); 
	}
	/** 设置分割线的颜色值*/
	private void setDatePickerDividerColor(NumberPicker datePicker,Drawable drawable) {
		// Divider changing:
		// 获取 mSelectionDivider 的值
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		// Looks up NumberPicker's private mSelectionDivider field by name and replaces it with the
		// given drawable; if the field is not found, the default divider stays.
		for (Field pf : pickerFields) {
			// 设置属性值为 mSelectionDivider
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					// 进行替换为 color值
					pf.set(datePicker, drawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Stops after the first field with that name, whether or not the assignment
				// succeeded.
				break;
			}
		}
	}
    /*** 
     * 获取快递公司
     */
	private void getExpress() {
		// 需要先判断有没无网络连接
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			// Without a network only a toast is shown and no retry is made, so the picker can
			// never open.
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			// Asks for a single page of up to 1000 companies.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "72").appendBody("page", "1")
					.appendBody("size", "1000");
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					ListDataResponse<ExpressBean> rs = ListDataResponse.parse(result, ExpressBean.class);
					// 根据返回code判断是否成功
					if (rs.code == 100) {
						if (rs.data == null) {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();				
							// The edit prefill is chained here so the company list exists when the
							// saved company is matched.
							list=rs.data.list;
							if(editOrder==1){
								System.out.println("有编辑信息=============");
								getLogistics(orderId);
							}				
						}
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
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {			
			@Override
			public void rightBtnClick() {
				checkData();				
			}

			@Override
			public void leftBtnClick() {
				ReleaseLogisticsActivity.this.finish();
			}
		});
		releasePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Tells the delayed handler that this gesture changed the value, so it must not
				// close the popup again.
				pickerValueChanged=true;
				System.out.println("oldVal"+oldVal+"newVal"+newVal);
				expressBean = bean[newVal];
				courier_company.setText(expressBean.getCom_name());	
				// A tap that changes the value closes the popup at once; a drag or fling leaves it
				// open for further scrolling.
				if(!move){
					guideActionPop.dismiss();
				}
			}
		});
		releasePicker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					move=true;
					x = event.getX();
					y = event.getY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					// Example: down at x=100 and up at x=110 with the same y differ by 10, a tap,
					// so move is false; up at x=120 differs by 20, so move is true.
					if (event.getX() - x > 15 || event.getX() - x < -15){
						move = true;
					}else if (event.getY() - y > 15 || event.getY() - y < -15){
						move = true;
					}else{
						move = false;
					}
					// After 200 ms the handler closes the popup if no value change happened in
					// that window, as when tapping the value already selected.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(0);
						}
					}, 200);
				}
				// Returning false lets NumberPicker still handle the touch itself.
				return false;
			}
		});
	}
	/**
	 * 判断数据是否填写
	 */
	private void checkData() {
		if(expressBean==null){
			UIUtils.toast(act, "请选择快递公司!", Toast.LENGTH_SHORT);
		}else{
			String courierCompany = expressBean.getCom();
			if(TextUtils.isEmpty(courierCompany)){
				UIUtils.toast(act, "请选择快递公司!", Toast.LENGTH_SHORT);
			}else{
				// Trimmed, so a number made only of spaces counts as empty.
				String courierNumberStr = courierNumber.getText().toString().trim();
				if(TextUtils.isEmpty(courierNumberStr)){
					Toast.makeText(ctx, "请填写快递单号", Toast.LENGTH_SHORT).show();
				}else{
					System.out.println("courierCompany="+courierCompany+"courierNumberStr="+courierNumberStr);
					addRelease(courierCompany,courierNumberStr);
				}
			}
		}
	}
	/**
	 * 填写完数据后,提交发货信息
	 * @param courierCompany
	 * @param awbNum
	 */
	private void addRelease(String courierCompany, String awbNum) {
		// If the company-list request is still running, the submit tap is skipped.
		if(networkTask==null){
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "71")
					.appendBody("order_id", orderId).appendBody("com", courierCompany)
					.appendBody("awb_num", awbNum).appendBody("emp_user_id", empUserId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs = Response.parse(result);
					if (rs.code==100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						// Sent after every successful submit; the next two broadcasts depend on
						// editOrder and orderDetail.
						Intent intent = new Intent("details_update_order");
						sendBroadcast(intent);
						if(editOrder==0){
							Intent intent1 = new Intent("update_order_number");
							ctx.sendBroadcast(intent1);
						}
						if(orderDetail==1){
							Intent intent2 = new Intent("finish_order");
							sendBroadcast(intent2);
						}
						// Only a code of 100 closes the page; any other code leaves the form
						// filled in so the user can submit again.
						finish();									
					}
					else{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error================="+error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {	
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}		
					// Frees networkTask so a later submit can start.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}
	@Override
	protected void process() {}

	/**
	 * Receives the empty message posted 200 ms after each touch-up.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!pickerValueChanged){
				guideActionPop.dismiss();
			}
			// Cleared after every check so the next gesture starts without a recorded change.
			pickerValueChanged=false;
		};
	};
}
