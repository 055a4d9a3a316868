/*
 * Shows one work, identified by the "work_id" extra: its title, its text, and a rotating gallery
 * of pictures with an optional video cover. process fetches the work through doGetWork, which
 * allows one request at a time and passes a successful result to initData. Two receivers
 * registered in setEvent react to ACTION_WORK_UPDATE by fetching again and to ACTION_WORK_CLOSE by
 * finishing, and onDestroy unregisters both. The loaded bean is kept in workBean so that the right
 * top-bar button can hand it to EditWorkActivity.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advertising.column.CircleFlowIndicator;
import com.advertising.column.ImageAdapter;
import com.advertising.column.ViewFlow;
import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.bean.FileBean;
import com.oblania.bean.PictureBean;
import com.oblania.bean.WorkBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品逻辑界面
 * 
 */
public class WorkDetailsActivity extends BaseActivity {
	private static final String TAG = WorkDetailsActivity.class
			.getSimpleName();
	private TopBar topBar;
	private LinearLayout work_layout;
	/**
	 * Non-null while a fetch is running; onTaskDone clears it so later update broadcasts can fetch
	 * again.
	 */
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	private LayoutInflater inflater;
	private String workId;
	private TextView work_name;// 作品名称
	private TextView work_connect;// 作品内容
	private boolean firstLoad = true;// 是否是第一次加载
	private BroadcastReceiver receiver;// 接收作品信息广播
	public static final String ACTION_WORK_UPDATE = "work_edit";// 作品信息变动广播
	 private ViewPager pager; //广而告之
	private CircleFlowIndicator indic;// 广告指示条
	private ViewFlow viewFlow;// 广告
	/**
	 * Set by initData; it stays null until the first successful load.
	 */
	private WorkBean workBean; 
	private BroadcastReceiver receiverClose;
	public static final String ACTION_WORK_CLOSE = "work_close";
	@Override
	protected int initLayout() {
		return R.layout.work_details;
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.work_details_tbr);
		inflater = LayoutInflater.from(this);
		workId = getIntent().getStringExtra("work_id");
		work_name = (TextView) findViewById(R.id.work_name);
		work_connect = (TextView) findViewById(R.id.work_connect);
		work_layout = (LinearLayout) findViewById(R.id.work_layout);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent=new Intent(ctx, EditWorkActivity.class);
				Bundle bundle=new Bundle();
				// Passes the last loaded bean, which is null if no load has succeeded yet.
				bundle.putSerializable("workBean", workBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			@Override
			public void leftBtnClick() {
				finish();
			}

		});
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 刷新数据
				doGetWork();
			}
		};
		// 注册广播
		registerReceiver(receiver, new IntentFilter(ACTION_WORK_UPDATE));
		receiverClose = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 关闭界面
				finish();
			}
		};
		// 注册广播
		registerReceiver(receiverClose, new IntentFilter(ACTION_WORK_CLOSE));
	}

	@Override
	protected void process() {
		doGetWork();
	}
	
	/**
	 * 获取作品信息
	 */
	private void doGetWork() {
		// Unlike the list screen there is no cache fallback: offline, the screen only shows a
		// toast.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// A second call while a request is in flight does nothing.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "29").appendBody("work_id", workId);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask t, String result) {
					progressDialog.dismiss();
					SingleDataResponse<WorkBean> rs = SingleDataResponse
							.parse(result, WorkBean.class);
					System.out.println("zuop=======================" + rs.data);
					// Content is hidden when the code is not 100 or when the data is null, each
					// time with a toast.
					if (rs.code == 100) {
						if (rs.data != null) {
							initData(rs.data);
						} else {
							work_layout.setVisibility(View.GONE);
							Toast.makeText(ctx, "没有数据 ", Toast.LENGTH_SHORT).show();
						}
					} else {
						work_layout.setVisibility(View.GONE);
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask t) {
					progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask t, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask t) {
					// The dialog is not touched here; the success and error callbacks dismiss it.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask t) {

				}
			});
		}

	}

	
	/** 
	 * 加载数据
	 * 
	 * @param bean
	 */
	private void initData(final WorkBean bean) {
		workBean=bean;
		String videoStr = null;
		String url="http://cdn.example/video_cover";
		 List<PictureBean> list=new ArrayList<PictureBean>();
		// Builds the gallery in three cases. With both pictures and files, a cover entry comes
		// first, then every picture, and the first file's url becomes the video; for example, 2
		// pictures and 1 file give 3 entries with the cover at index 0. With pictures only, the
		// list holds just the pictures and there is no video. With files only, it holds the single
		// cover entry plus the video. With neither, the list stays empty.
		if (bean.getPicList() != null && bean.getPicList().size() !=0 && bean.getFileList() != null && bean.getFileList().size() !=0) {
			PictureBean pb=new PictureBean();
			pb.setUrl(url);
			pb.setCut_url(url);
			list.add(0,pb);
			for (int i = 0; i < bean.getPicList().size(); i++) {
				// rese() is called on each picture before it is added to the list.
				bean.getPicList().get(i).rese();
				System.out.println("bean.getPicList().get(i).rese()="+bean.getPicList().get(i));
				list.add(bean.getPicList().get(i));
			}
			for (int i=0;i<list.size();i++) {
				System.out.println("打印list="+list.get(i).getCut_url());
			}
			// Only the first file is used, even when the list holds more.
			videoStr=bean.getFileList().get(0).getUrl();
		}else if (bean.getPicList() != null && bean.getPicList().size() !=0) {
			for (int i = 0; i < bean.getPicList().size(); i++) {
				bean.getPicList().get(i).rese();
				list.add(bean.getPicList().get(i));
			}
		}else if (bean.getFileList() != null && bean.getFileList().size() !=0) {
			PictureBean pb=new PictureBean();
			pb.setUrl(url);
			pb.setCut_url(url);
			list.add(pb);
			videoStr=bean.getFileList().get(0).getUrl();
		}
		viewFlow.setAdapter(new ImageAdapter(ctx, list, videoStr));
		// The side buffer is set to the entry count; for example, 2 pictures plus a cover give 3.
		viewFlow.setmSideBuffer(list.size()); // 实际图片张数
		System.out.println("图片设置的数量="+list.size());
		viewFlow.setTimeSpan(2000);
		viewFlow.setSelection(0); 
		viewFlow.startAutoFlowTimer();
		// The indicator is attached after the timer has started.
		viewFlow.setFlowIndicator(indic);
		// The title and content fall back to fixed text when they are null or empty.
		if (!TextUtils.isEmpty(bean.getTitle())) {
			work_name.setText(bean.getTitle());
		}else {
			work_name.setText("暂无作品名称");
		}
		if (!TextUtils.isEmpty(bean.getContent())) {
			work_connect.setText(bean.getContent());
		}else {
			work_connect.setText("没有内容++++");
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered together in setEvent, so checking receiver covers
		// receiverClose as well.
		if (receiver != null) {
			// 关闭广播
			unregisterReceiver(receiver);
			unregisterReceiver(receiverClose);
		}
	}
	
	
}
