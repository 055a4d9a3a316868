/*
 * Lets the user view and change the bank card linked to the account. initViews fetches the saved
 * card (request type 104) and fills the four fields, builds the bank-picker popup, and fetches the
 * list of banks (type 102) into list. Tapping the bank row calls setData, which copies that list
 * into banks and into the picker's names and toggles the popup; picking a value puts the chosen
 * bank's name into bankName. onSubmit checks the fields, URL-encodes them and posts them with type
 * 103, closing the screen on success. The saved-card query and the submit share networkTask, so
 * only one of them runs at a time.
 */
package com.oblania.xishibao;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BankBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定银行卡
 */
public class BoundBankCardActivity extends BaseActivity {
	private TopBar topBar;
	private TextView bankName;//银行名称
	private ImageButton img;//箭头
	private EditText cardnumber;//卡号
	private EditText cardUserName;//卡名(持卡人的名字)
	private EditText openBank;//开户行名字
	private RelativeLayout add_bank_layout;
	private NetworkTask networkTask;
	private NetworkTask bankListTask;
	private LayoutInflater inflater;
	private PopupWindow guideActionPop;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Saved card from the type 104 query. It stays null until the query returns, and checkData
	 * compares the form fields against it to detect an unchanged form.
	 */
	private BankBean bankBean;//查询到的银行卡信息
	/**
	 * Bank list from the type 102 query. Until it returns the list is empty, and setData then does
	 * not open the picker.
	 */
	private List<BankBean> list=new ArrayList<BankBean>();
	private NumberPicker releasePicker;
	/**
	 * setData fills this in the same order as the picker's displayed names, so a picker value
	 * indexes straight into it.
	 */
	private BankBean[] banks=null;//存储银行有用信息
	private BankBean selectedBank;//选中的银行
	@Override
	protected int initLayout() {
		return R.layout.bound_bank_card;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.bound_bank_tbr);
		bankName = (TextView) findViewById(R.id.bank_name);
		img = (ImageButton) findViewById(R.id.img);
		cardnumber = (EditText) findViewById(R.id.card_number);
		cardUserName = (EditText) findViewById(R.id.card_username);
		openBank = (EditText) findViewById(R.id.open_bank);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// The saved-card query and the bank-list query both start in initViews and can run at the
		// same time, because they use separate task fields.
		selectBank();
        // releasePicker is created here and setEvent attaches its listener, so initViews must run
        // before setEvent.
        createPopMenu();//创建选择银行 
		add_bank_layout = (RelativeLayout) findViewById(R.id.add_bank_layout);
		getBank();
	}
	/**
	 * 展示查询到的数据
	 * @param bean
	 */
	private void initDeta(BankBean bean) {
		bankName.setText(bean.getBank());//银行名字
		cardnumber.setText(bean.getCard_number());//卡号
		cardUserName.setText(bean.getCard_username());//卡名(持卡人名字)
		openBank.setText(bean.getOpen_bank());//开户行
	}
	/**
	 * 查询银行卡信息
	 */
	private void selectBank() {
		// Without a connection, the query is not sent and the fields stay empty.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Skipped while networkTask is in flight, including a submit started by addBank;
			// onTaskDone clears it.
			if (networkTask == null) {

				networkTask = NetworkTask
						.create(Constant.Url.BASE_URL)
						.appendBody("type", "104")
						.appendBody("user_id", JobnewApplication.user.getUser_id());
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						SingleDataResponse<BankBean> rs = SingleDataResponse.parse(result, BankBean.class);
						
						if (rs.code == 100) {
							// A success with no data means no card is saved, so bankBean stays
							// null and any filled form counts as a change in checkData.
							if (rs.data == null) {
								Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
							} else {
								System.out.println("查询银行信息=" +rs.message);
								bankBean=rs.data;
								initDeta(rs.data);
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
	}
	
	public void clickBank(View v){
		setData();
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		releasePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				System.out.println("oldVal" + oldVal + "newVal" + newVal);
				// newVal indexes into banks, whose order matches the displayed names set in
				// setData.
				selectedBank = banks[newVal];
				// Shows getBank_name, while the saved card filled bankName from getBank. checkData
				// compares bankName with getBank, so a picked bank counts as unchanged only when
				// the two names match.
				bankName.setText(selectedBank.getBank_name());
			}
		});

	}

	@Override
	protected void process() {
		
	}
	/**
	 * 创建银行选择
	 */
	private void createPopMenu() {
		View popWindow = inflater.inflate(
				R.layout.release_logistics_layout, null, false);
		releasePicker = (NumberPicker) popWindow
				.findViewById(R.id.releasePicker);
		// Replaces the picker's selection divider with the grey color through reflection.
		setPickerDividerColor(releasePicker, new ColorDrawable(
				getResources().getColor(R.color.grey)));
		// Blocks focus on the picker's child views, so its inner text field cannot take focus and
		// the names cannot be typed over.
		releasePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// A focusable popup that spans the screen width and wraps its content height.
		guideActionPop = new PopupWindow(popWindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A non-null background, even an empty one, together with setOutsideTouchable lets the
		// popup close when the user touches outside it.
		guideActionPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		guideActionPop.setOutsideTouchable(true);
		guideActionPop.setAnimationStyle(R.style.action_bar_animation_style);
		guideActionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// When the popup closes for any reason, the arrow returns to its collapsed image;
				// setData sets the expanded image when opening.
				img.setImageResource(R.drawable.jiantoub);
			}
		});
	}
	/**
	 * 设置银行分割线
	 * @param picker
	 * @param drawable
	 */
	private void setPickerDividerColor(NumberPicker picker,
			Drawable drawable) {
		// Looks up NumberPicker's private mSelectionDivider field by name and sets it to the
		// drawable, stopping at the first match. If no field has that name nothing changes, and a
		// failed set is only logged.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, drawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	/**
	 * 银行名字分割
	 */
	private void setData() {

		System.out.println("setData银行=" +list);
				// With no bank list loaded yet, a tap on the bank row does nothing.
				if (list != null && list.size() > 0) {
					String[] strings;
					 banks = new BankBean[list.size()];
					 strings = new String[list.size()];

					// Copies each bank and its name at the same index. For example, a list of 3
					// banks gives banks[0..2] and strings[0..2].
					for (int i = 0; i < list.size(); i++) {
						banks[i] = list.get(i);
						strings[i] = list.get(i).getBank_name();
					}
					
					releasePicker.setDisplayedValues(strings);
					releasePicker.setMinValue(0);
					// The range 0..n-1 matches the indexes of banks and strings, so n names give
					// values 0 to n-1.
					releasePicker.setMaxValue(strings.length - 1);
					releasePicker.setValue(4);

					// Each tap toggles the popup: it closes if open; otherwise it shows below the
					// bank row with the arrow pointing up.
					if(guideActionPop.isShowing()){
						guideActionPop.dismiss();
					}else{
						img.setImageResource(R.drawable.jiantoutop);
						guideActionPop.showAsDropDown(
								add_bank_layout, 0, 0);
					}
				}
	}

	/**
	 * 获取银行信息
	 */
	private void getBank() {

		System.out.println("进入------getBank");
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Skipped while a list request is in flight; onTaskDone clears bankListTask.
			if (bankListTask == null) {

				bankListTask = NetworkTask
						.create(Constant.Url.BASE_URL)
						.appendBody("type", "102");
							bankListTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						SpecialListDataResponse<BankBean> rs = SpecialListDataResponse.parse(result, BankBean.class);
						
						if (rs.code == 100) {
							if (rs.data == null) {
								Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
							} else {
								System.out.println("获取银行信息=" + rs.data);
								// The list is only stored here; the picker is rebuilt from it on
								// the next setData.
								list=rs.data;
								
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
						bankListTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}
					
				});
			}
		}

	}
	/**
	 * 提交
	 * @param v
	 */
	public void onSubmit(View v){
		checkData();
	}
	
	/**
	 * 检查数据
	 */
	private void checkData() {
		// When a saved card exists and all four fields equal its values, nothing is sent.
		if (bankBean != null&&bankName.getText().toString().equals(bankBean.getBank())&&cardnumber.getText().toString().equals(bankBean.getCard_number())&&cardUserName.getText().toString().equals(bankBean.getCard_username())&&openBank.getText().toString().equals(bankBean.getOpen_bank())){
			UIUtils.toast(act, "没有做任何修改!", Toast.LENGTH_SHORT);
		}else{
			// 银行
			String bank = bankName.getText().toString();
			// Fields are checked in order; the first empty one shows its toast and returns, so no
			// request is sent.
			if (TextUtils.isEmpty(bank)) {
				UIUtils.toast(act, "请选择银行!", Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					// Each value is URL-encoded as UTF-8 before going into the body; if encoding
					// fails, the raw text is kept.
					bank=URLEncoder.encode(bank, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// 卡号
			String cardnumberText = cardnumber.getText().toString();
			if (TextUtils.isEmpty(cardnumberText)) {
				UIUtils.toast(act, "请填写卡号!", Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					cardnumberText=URLEncoder.encode(cardnumberText, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// 持卡人
			String cardUserNameText = cardUserName.getText().toString();
			if (TextUtils.isEmpty(cardUserNameText)) {
				UIUtils.toast(act, "请填写名字!", Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					cardUserNameText=URLEncoder.encode(cardUserNameText, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// 开户行
			String openBankText = openBank.getText().toString();
			if (TextUtils.isEmpty(openBankText)) {
				UIUtils.toast(act, "请填写开户行!", Toast.LENGTH_SHORT);
				return;
			} else{
				try {
					openBankText=URLEncoder.encode(openBankText, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			addBank(bank,cardnumberText,cardUserNameText,openBankText);
		}
	
	}

	
	/**
	 * 添加银行卡
	 */
	private void addBank(String bank,String cardnumberText, String cardUserNameText, String openBankText) {
		// Dropped while networkTask is in flight, which includes the saved-card query started in
		// initViews.
		if (networkTask == null) {
			networkTask = NetworkTask
					.create(Constant.Url.BASE_URL)
					.appendBody("type", "103")
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("bank",bank)
					.appendBody("open_bank",openBankText)
					.appendBody("card_number",cardnumberText)
					.appendBody("card_username",cardUserNameText);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					Response rs= Response.parse(result);
					// On code 100 the server message is shown and the screen closes; otherwise
					// only the message is shown and the form stays open.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error================="+error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Hides the dialog shown in onTaskReady and frees networkTask, so a later
					// submit or query can start.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					networkTask = null;
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}

	}
	
	
	
}
