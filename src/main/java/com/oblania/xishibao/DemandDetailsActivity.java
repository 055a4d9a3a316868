/*
 * Shows one demand (order) and lets a logged-in user bid on it or chat with its poster. process()
 * starts the details request, and the merchant quotation list as well when the user is logged in
 * and the user's view_price_status is "1". When details arrive, initData fills the header,
 * invoice, voice, status progress and picture grid, and stores bean. Both buttons read bean, so
 * they do nothing until then. The details and bid requests share networkTask, so only one of them
 * runs at a time; the quotation request has its own task. Voice playback toggles on repeated taps
 * of the voice icon.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.DemandDetailBean;
import com.oblania.bean.FileBean;
import com.oblania.bean.MerchantQuotationBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.adapter.PictureAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需求详情 页面
 */
@SuppressLint("ResourceAsColor")
public class DemandDetailsActivity extends BaseActivity{
	/**
	 * Non-null while a details or bid request is running; each request clears it in onTaskDone,
	 * which reopens the guard.
	 */
	private NetworkTask networkTask;
	private TopBar topBar;
	private LayoutInflater inflater;
	private String orderId;
	private String foreignType;
	/**
	 * Stays null until a details response with code 100 and non-null data reaches initData.
	 */
	private DemandDetailBean bean;
	private TextView title;
	private TextView task_number;
	private TextView bz, is_invoice;
	private ImageView voice_img;// 语音文件
	private ExpandGridView demand_details_photo; // 需求图片
	private ArrayList<String> pictureUrls = new ArrayList<String>();
	private PictureAdapter picAdapter;
	private PullToRefreshAndLoadMoreListView listView;
	private boolean firstLoad = true;
	private Button bid_btn, contact_employer_button; // 我要投标按钮、联系雇主 按钮
	private DataAdapter adapter;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask quoteNetworkTask;
	/**
	 * Key 0 holds the demand's cut picture URLs; it is filled on the first initData call only, and
	 * the same list goes to the grid adapter and to PictureDetailActivity.
	 */
	private Map<Integer, ArrayList<String>> flagMap = new HashMap<Integer, ArrayList<String>>();
	/**
	 * True from a successful start until playback completes or the icon is tapped again.
	 */
	private boolean playState = false;
	/**
	 * URL of the last file in the demand's file list with file_type 1; it stays null if there is
	 * none.
	 */
	private String localAudioPath;
	/**
	 * Sent as page and size with the quotation request; the shown code never changes them, so it
	 * only asks for the first 10 quotes.
	 */
	private int pageNum = 1;
	private int rowNum = 10;
	private ImageView fund_custody, selection_standard, service_completion; // 资金托管、选择标准、服务完成
	private View fund_custody_line, service_completion_line;
	private LinearLayout edit_or_delect_btn_layout, demand_details_layout; // 是否登录
																			// 编辑或删除按钮
	private TextView renwu, fund_custody_text, xuanzhe; // 任务中 资金托管
														// 进度条

	@Override
	protected int initLayout() {
		return R.layout.demand_details;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.demand_details_tbr);
		inflater = LayoutInflater.from(ctx);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.quote_list);
		// orderId goes with every request here and with the SubmitBidActivity intent; foreignType
		// is sent only with the details request.
		orderId = getIntent().getStringExtra("order_id");
		foreignType = getIntent().getStringExtra("foreign_type");
		bid_btn = (Button) findViewById(R.id.bid_btn);
		contact_employer_button = (Button) findViewById(R.id.contact_employer_button);

		demand_details_photo = (ExpandGridView) findViewById(R.id.demand_details_photo);
		// One dialog serves all three requests: shown in onTaskReady, dismissed on success, error,
		// or in bid's onTaskDone.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		edit_or_delect_btn_layout = (LinearLayout) findViewById(R.id.edit_or_delect_btn_layout);// 是否登录
																								// 编辑或删除按钮

		title = (TextView) findViewById(R.id.title);
		task_number = (TextView) findViewById(R.id.task_number);
		bz = (TextView) findViewById(R.id.bz);
		is_invoice = (TextView) findViewById(R.id.is_invoice);
		voice_img = (ImageView) findViewById(R.id.voice_img);// 语音文件
		fund_custody = (ImageView) findViewById(R.id.fund_custody);// 资金托管
		selection_standard = (ImageView) findViewById(R.id.selection_standard); // 选择标准
		service_completion = (ImageView) findViewById(R.id.service_completion);// 服务完成

		renwu = (TextView) findViewById(R.id.renwu);
		fund_custody_text = (TextView) findViewById(R.id.fund_custody_text);
		xuanzhe = (TextView) findViewById(R.id.xuanzhe);
		fund_custody_line = findViewById(R.id.fund_custody_line);
		service_completion_line = findViewById(R.id.service_completion_line);
		demand_details_layout = (LinearLayout) findViewById(R.id.demand_details_layout);
	}

	/**
	 * 监听
	 */
	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				DemandDetailsActivity.this.finish();
			}
		});
		bid_btn.setOnClickListener(clickListener);
		contact_employer_button.setOnClickListener(clickListener);
	}

	/**
	 * 获取详情
	 */
	private void doGetDemandDetails() {
		// The check returns before any task is created, so no dialog appears and the guard field
		// stays null.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// This guard drops a call while a request is pending. The task field is shared with bid(),
		// so a one-click bid made during the details load is dropped.
		if (networkTask == null) {

			// Request type 38 asks for the demand details by order_id and foreign_type.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "38")
					.appendBody("order_id", orderId)
					.appendBody("foreign_type", foreignType);
			System.out.println("order_id======" + orderId);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					SingleDataResponse<DemandDetailBean> rs = SingleDataResponse
							.parse(result, DemandDetailBean.class);
					// Only code 100 with data fills the page; a 100 without data or any other code
					// hides the whole details layout and toasts.
					if (rs.code == 100) {
						if (rs.data != null) {
							initData(rs.data);
						} else {
							demand_details_layout.setVisibility(View.GONE);
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						demand_details_layout.setVisibility(View.GONE);
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error,
							Toast.LENGTH_SHORT).show();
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

	/**
	 * 获取商家报价列表
	 */
	private void doGetMerchantQuotation() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// A separate task field lets the quotation request run alongside the details request
		// instead of being dropped by its guard.
		if (quoteNetworkTask == null) {
			// Request type 110 lists merchant quotes for this order as seen by the current user,
			// paged by size and page.
			quoteNetworkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "110")
					.appendBody("order_id", orderId)
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("size", rowNum + "")
					.appendBody("page", pageNum + "");
			quoteNetworkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					ListDataResponse<MerchantQuotationBean> rs = ListDataResponse
							.parse(result, MerchantQuotationBean.class);
					if (rs.code == 100) {
						if (rs.data != null) {
							// The whole adapter list is replaced by this page, not appended to.
							initQuoteData(rs.data.list);
							System.out.println("特殊权限下 可查看其它服务商报价列表="
									+ rs.data.list);
						} else {
							Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT)
									.show();
							// Reaching this branch means process() created adapter, since that is
							// the only caller of this method.
							listView.removeAllViews();
							adapter.data.clear();
							adapter.notifyDataSetChanged();
						}
					} else {

						// Any non-100 code hides the quote list for the rest of the screen's life;
						// no shown code makes it visible again.
						listView.setVisibility(View.GONE);
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					quoteNetworkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param bean
	 */
	@SuppressLint("ResourceAsColor")
	private void initData(DemandDetailBean bean) {
		// Storing bean here is what enables both buttons.
		this.bean = bean;
		if (!TextUtils.isEmpty(bean.getTitle())) {
			title.setText(bean.getTitle());
		} else {
			title.setText("暂无需求title");
		}

		// Without a task number the layout's own text is kept.
		if (!TextUtils.isEmpty(bean.getWed_num())) {
			task_number.setText("任务编号：" + bean.getWed_num());
		}

		if (!TextUtils.isEmpty(bean.getBz())) {
			bz.setText(bean.getBz());
		} else {
			bz.setText("暂无需求备注");
		}
		// 0不需要发票 1需要
		if (bean.getIs_invoice() == 0) {// 不需要
			is_invoice.setText("不需要发票");
		} else if (bean.getIs_invoice() == 1
				&& !TextUtils.isEmpty(bean.getInvoice_title())) {
			is_invoice.setText("需要发票   发票抬头" + bean.getInvoice_title());
		}

		// The voice icon stays visible whenever the file list is non-empty, whatever the file
		// types.
		if (bean.getFileList() != null && bean.getFileList().size() != 0) {
			voice_img.setBackgroundResource(R.drawable.audio3_l);
			for (FileBean fb : bean.getFileList()) {
				if (fb.getFile_type() == 1) {
					localAudioPath = "http://files.example/" + fb.getUrl();
				}
			}
		} else {
			voice_img.setVisibility(View.GONE);
		}

		// Each status lights more steps in red: 0 the selection label and icon; 1 also the custody
		// label, line and icon; 2 the "in task" label plus custody and completion lines and icons.
		// Any other value keeps the layout defaults.
		switch (bean.getStatus()) {
		case 0:// 选择标准
			xuanzhe.setTextColor(getResources().getColor(R.color.red_text));
			selection_standard.setImageResource(R.drawable.bid_selection_icon);
			break;
		case 1:// 资金托管
			fund_custody_text.setTextColor(getResources().getColor(
					R.color.red_text));
			selection_standard.setImageResource(R.drawable.bid_selection_icon);
			fund_custody_line.setBackgroundColor(getResources().getColor(
					R.color.red_text));
			fund_custody.setImageResource(R.drawable.bid_selection_icon);
			break;
		case 2:// 任务中
			renwu.setTextColor(getResources().getColor(R.color.red_text));
			selection_standard.setImageResource(R.drawable.bid_selection_icon);
			fund_custody_line.setBackgroundColor(getResources().getColor(
					R.color.red_text));
			fund_custody.setImageResource(R.drawable.bid_selection_icon);
			service_completion_line.setBackgroundColor(getResources().getColor(
					R.color.red_text));
			service_completion
					.setImageResource(R.drawable.bid_selection_icon);
			break;
		default:
			break;
		}

		// With no pictures the grid gets no adapter and no click listener.
		if (bean.getPicList() == null || bean.getPicList().size() == 0) {
		} else {
			// Because of the cache check, a later initData call reuses the first list even if the
			// new bean has other pictures.
			if (!flagMap.containsKey(0)) {
				ArrayList<String> url = new ArrayList<String>();
				for (int i = 0; i < bean.getPicList().size(); i++) {
					bean.getPicList().get(i).rese();
					url.add(bean.getPicList().get(i).getCut_url());
				}
				flagMap.put(0, url);
			}
			picAdapter = new PictureAdapter(ctx, flagMap.get(0));
			demand_details_photo.setAdapter(picAdapter);
			demand_details_photo
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(ctx,
									PictureDetailActivity.class);
							// The viewer gets the full list and the tapped position, so it can
							// open at that picture.
							intent.putStringArrayListExtra("pictures",
									flagMap.get(0));
							intent.putExtra("index", position);
							startActivity(intent);

						}
					});

		}
	}

	/**
	 * 商家报价列表
	 */

	private void initQuoteData(List<MerchantQuotationBean> data) {
		System.out.println("进入初始化方法");
		// Clear then addAll, so the adapter always shows exactly the last page received.
		adapter.data.clear();
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void process() {
		// Details load for every visitor; the quote adapter exists only in the logged-in,
		// view_price_status "1" case, and the quote request is made only there.
		doGetDemandDetails();
		if (MainActivity.isLogin == 1) {// 判断是否登录
			edit_or_delect_btn_layout.setVisibility(View.VISIBLE);
			if (JobnewApplication.user.getView_price_status().equals("1")) {
				System.out.println("特殊权限下 可查看其它服务商报价");
				adapter = new DataAdapter();
				listView.setAdapter(adapter);
				doGetMerchantQuotation();
			}
		}
	}

	private MediaPlayer mediaPlayer;

	public void clickPlayingAudio(View v) {

		// The first tap builds a new player, in place of the one before, and starts it; the next tap
		// stops it.
		if (!playState) {

			// A previous player is released before a new one is built, so at most one player is
			// held at a time.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(localAudioPath);
				// prepare() is the synchronous form, so start() can follow at once; any failure
				// lands in the catches, leaving playState false so the next tap tries again.
				mediaPlayer.prepare();
				mediaPlayer.start();
				voice_img.setBackgroundResource(R.drawable.audio_list_l);
				// The cast needs audio_list_l to be an animation-list drawable; it is set as the
				// background just above.
				final AnimationDrawable animation = (AnimationDrawable) voice_img
						.getBackground();
				animation.start();
				playState = true;
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 监听是否播放完成

							public void onCompletion(MediaPlayer mp) {
								// The playState check keeps completion from resetting the icon
								// after a second tap has already ended the play state.
								if (playState) {
									animation.stop();
									voice_img
											.setBackgroundResource(R.drawable.audio3_l);
									playState = false;
								}
							}
						});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Either way playState ends false, so the next tap builds and starts a fresh player.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		}

	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the bid branch without a fixed price sets intent; it is started after the
			// switch.
			Intent intent = null;
			switch (v.getId()) {
			// The bid branch reads bean, which only initData sets: until the details request
			// has succeeded the tap does nothing.
			case R.id.bid_btn:
				if (bean == null) return;

				// 判断是否有一口价 若没有则调转提交投标页面 有则执行 一键应标
				if (bean.getWed_budget() != null
						&& !bean.getWed_budget().equals("0")) {
					bid(bean.getWed_budget());
				} else {
					intent = new Intent(ctx, SubmitBidActivity.class);
					intent.putExtra("orderId", orderId);
				}
				break;

			// This branch also reads bean, so it too does nothing until the details have loaded.
			// The peer's id and name come from the demand; the current user's avatar URL is the
			// files host plus header_url.
			case R.id.contact_employer_button:
				if (bean == null) return;
				System.out
						.println("bean=" + bean + "");

				// An empty poster name falls back to a placeholder, so the chat title is never
				// blank.
				String name = bean.getUse_name();
				if (TextUtils.isEmpty(name)) {
					name = "名字为空";
				}
				// The chat peer is the demand's user_id, not the current user.
				RongIM.getInstance().startPrivateChat(ctx,
						bean.getUser_id(), name);
				RongIM.getInstance().setCurrentUserInfo(
						new UserInfo(JobnewApplication.user.getUser_id(),
								JobnewApplication.user.getUser_name(), Uri
										.parse("http://files.example/"
												+ JobnewApplication.user
														.getHeader_url())));

				// With this on, RongIM attaches the current user's info to each message sent.
				RongIM.getInstance().setMessageAttachedUserInfo(true);
				System.out
						.println("我的信息="
								+ JobnewApplication.user.getUser_id()
								+ "名字=" + JobnewApplication.user.getUser_name()
								+ "头像=http://files.example/"
								+ JobnewApplication.user.getHeader_url());

				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * Rows for merchant quotes; data is public because the request callbacks clear and refill it
	 * directly.
	 */
	private class DataAdapter extends BaseAdapter {

		public List<MerchantQuotationBean> data = new ArrayList<MerchantQuotationBean>();

		@Override
		public int getCount() {
			System.out.println("进入适配器=" + data.size());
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The standard holder pattern: a row is inflated and its views looked up only when
			// convertView is null; recycled rows reuse the holder from their tag.
			ViewHolder holder = null;
			MerchantQuotationBean bean = data.get(position);
			System.out.println("商家报价=" + bean.getShop_name());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.merchant_quotation_item, parent, false);
				holder = new ViewHolder();
				holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);
				holder.theme_title = (TextView) convertView.findViewById(R.id.theme_title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.commodity_price = (TextView) convertView.findViewById(R.id.commodity_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 头像
			if (TextUtils.isEmpty(bean.getHeader_url())) {
				holder.pictur_img.setImageResource(R.drawable.default_img);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://files.example/" + bean.getHeader_url(),
						holder.pictur_img,
						ImageLoderUtil.getInstance().getoptions());
			}

			// 标题
			if (!TextUtils.isEmpty(bean.getShop_name())) {
				holder.theme_title.setText(bean.getShop_name());
			}

			// 时间
			if (!TextUtils.isEmpty(bean.getCreate_time())) {
				// parse(String) reads only the leading yyyy-MM-dd part and ignores any trailing
				// time, so formatting again keeps just the date; on ParseException the field keeps
				// its current text.
				try {
					Date date1 = new SimpleDateFormat("yyyy-MM-dd")
							.parse(bean.getCreate_time());
					String nowTime = new SimpleDateFormat("yyyy-MM-dd")
							.format(date1);
					holder.time.setText(nowTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// 报价
			if (!TextUtils.isEmpty(bean.getPrice())) {
				// An empty price leaves the field's current text.
				holder.commodity_price.setText(bean.getPrice());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView pictur_img;
			TextView theme_title;
			TextView time;
			TextView commodity_price;
		}

	}

	/**
	 * 点击一键投标
	 * 
	 * @param price
	 */
	private void bid(String price) {
		// Same network check as the other requests: nothing is sent and no dialog shows when
		// offline.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shares networkTask with the details request, so a tap while details load is dropped, and
		// vice versa.
		if (networkTask == null) {
			// Request type 39 submits a bid for this order, passing the order id as foreign_id
			// with the current user's id.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "39")
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("foreign_id", orderId).appendBody("price", "0");

			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					// Both outcomes just toast the server's message; the screen state is not
					// changed.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// Dismissing here as well as on success means the error path also closes the
					// dialog.
					progressDialog.dismiss();
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player, if one was created, when the screen is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

}
