/*
 * Lets the user attach delivery photos to an order and submit them. The images list holds the
 * picture names in grid order, and the grid shows one cell per picture plus a trailing add cell.
 * New photos come from the camera, returning through onActivityResult, or from the multi-picker,
 * announced by the "update_image_adapter" broadcast with action 1. Each photo is compressed and
 * uploaded through FileUploader, and the returned name is appended to images. In edit mode the
 * order's existing pictures are fetched first. The top bar's right button sends the list as
 * URL-encoded JSON, broadcasts the order change and finishes.
 */
package com.oblania.xishibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.UIUtils;
import com.oblania.bean.PictureBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.utils.FileUploader;
import com.oblania.utils.FileUtils;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.JsonUtils;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发货图片界面
 */
public class ReleasePicActivity extends BaseActivity {
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	private ExpandGridView noScrollgridview;
	private GridAdapter adapter;
	private LayoutInflater inflater;
	// 文件上传（七牛）
	private FileUploader fileUploader;
	// 全局用来传递图片
	private ArrayList<String> images = new ArrayList<>();
	/**
	 * Registered in setEvent and unregistered in onDestroy.
	 */
	private BroadcastReceiver updateImageReceiver;
	/**
	 * uploadCount is the index into Bimp.selectList of the picture being uploaded; totalCount is
	 * the size of that list, taken when the batch starts.
	 */
	private int uploadCount, totalCount;
	private String orderId;
	/**
	 * 1 loads the order's pictures on open and, after submit, broadcasts "details_update_order";
	 * any other value broadcasts a status change instead.
	 */
	private int editOrder;
	/**
	 * When 1, a successful submit also broadcasts "finish_order".
	 */
	private int orderDetail;
	/**
	 * Camera output target, replaced each time the picker dialog opens and read back in
	 * onActivityResult.
	 */
	private File file;
	/**
	 * Non-null while a submit request is in flight, which makes repeated taps on the submit button
	 * do nothing; cleared in onTaskDone.
	 */
	private NetworkTask picNetworkTask;

	@Override
	protected int initLayout() {
		init();
		return R.layout.release_pic;
	}
	private void init(){
		// Bimp.max is shared static state: it caps how many more pictures the picker may select
		// and when the add cell is hidden.
		Bimp.max = 9;
		fileUploader=new FileUploader();
	}
	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.release_tbr);
		inflater = LayoutInflater.from(this);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		//取消列表的默认点击效果
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		// One progress dialog is shared by the fetch, the submit and every upload.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		
		orderId=getIntent().getStringExtra("order_id");
		editOrder=getIntent().getIntExtra("editOrder", 0);
		orderDetail=getIntent().getIntExtra("orderDetail", 0);
		if(editOrder==1){
			getPic(orderId);
		}
	}
	
	@Override
	protected void process() {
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
					finish();
			}
		});
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getCount is images.size() + 1, so the last position is the add cell; with 3
				// images, positions 0 to 2 open the viewer and position 3 opens the picker dialog.
				if (position == images.size()) {
					// 拍照选择器
					showPickPictureDialog();
				} else {
					Intent intent = new Intent(ReleasePicActivity.this,
							PhotoActivity.class);
					// The viewer gets the whole list and the tapped index.
					intent.putStringArrayListExtra("images",images);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		updateImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action 1 means the picker has filled Bimp.selectList; action 2 means the viewer
				// has put removed entries in Bimp.del.
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					// 添加图片
					doBatchUploadImage();
				} else if (action == 2) {
					// 删除图片
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};
		registerReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
	}
	
	// 获取图片
	private void getPic(String orderId) {
		// A fetch already in flight is not repeated; onTaskDone clears the field.
		if(networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "79").appendBody("order_id", orderId);
			networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						System.out.println("error=================" + error);
					}

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						// Code 100 means success; only a non-empty list is appended.
						SpecialListDataResponse<PictureBean> rs = SpecialListDataResponse.parse(result, PictureBean.class);
						if( rs.code == 100 ) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							if(rs.data!=null&&rs.data.size()!=0){
								setData(rs.data);
							}
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		}
	}

	// 设置数据
	private void setData(List<PictureBean> data) {
		// Appends without clearing, so pictures already in the list stay ahead of the fetched
		// ones.
		for(PictureBean pb:data)
		images.add(pb.getUrl());
		refreshGrid();
	}
	
	/**
	 * 选择图片方式
	 */
	private void showPickPictureDialog() {
		// A new target file is made every time the dialog opens, even if the user then cancels.
		file=FileUtils.getNewImageFile();
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		TextView tv_select_photo = (TextView) view.findViewById(R.id.tv_select_photo);
		TextView tv_window_cancel=(TextView) view.findViewById(R.id.tv_window_cancel);
		
		tv_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureUtils.getInstance().takePhoto(ReleasePicActivity.this,file,REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		
		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Limits the picker to the free slots, e.g. 9 - 4 current images = 5 more.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(ReleasePicActivity.this, SelectPicActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		tv_window_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity and the input-method animation make the chooser appear at the bottom of
		// the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}
	
	// 检查图片
	private void checkData() {
		String imagesString=getImageString();
		// getImageString returns an empty string when there are no images, so submitting needs at
		// least one picture.
		if(TextUtils.isEmpty(imagesString)){
			Toast.makeText(ctx, "请添加发货图片", Toast.LENGTH_SHORT).show();
		}else{
			System.out.println(imagesString);
			try {
				// If encoding throws, the unencoded JSON is sent.
				imagesString=URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 发布
			addRelease(imagesString);
		}
	}
	
	//发布图片
	private void addRelease(String images){
		if(picNetworkTask == null) {
			// Type 78 saves the picture list for the order.
			picNetworkTask =NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "78")
					.appendBody("image_urls", images).appendBody("order_id", orderId);
			picNetworkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						picNetworkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						System.out.println("error=================" + error);
					}

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						Response rs = Response.parse(result);
						if( rs.code == 100 ) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
							// A new order is reported to listeners with status "4"; an edited
							// order only asks its detail view to reload.
							if(editOrder==0){
							Intent intent=new Intent("changed_order_status");
							intent.putExtra("orderId", orderId); 
							intent.putExtra("order_status","4");
							sendBroadcast(intent);
							}else{
								Intent intent = new Intent("details_update_order");
								sendBroadcast(intent);
							}
							if(orderDetail==1){
								Intent intent = new Intent("finish_order");
								sendBroadcast(intent);
							}
							// The screen closes only on success, so on an error code the user can
							// retry.
							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
		}
	}
	
	//回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera result comes back here; picker results arrive through the broadcast
		// receiver.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if(file!=null){
					String path=file.getAbsolutePath();
					if (!TextUtils.isEmpty(path)) {
						singleUploadImage(path);
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateImageReceiver);
		super.onDestroy();
	}

	/**
	 * 多图片上传
	 */
	private void doBatchUploadImage() {
		// Uploads run one after another: each next upload is started from the previous one's
		// onUploadDone, not in parallel.
		totalCount = Bimp.selectList.size();
		if (totalCount < 1)
			return;
		uploadCount = 0;
		batchUploadImage(Bimp.selectList.get(uploadCount));
	}

	/**
	 * 上传图片 （批量）
	 */
	private void batchUploadImage(String file) {
		// 压缩图片
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			// The batch goes on with the next picture, as after an upload.
			uploadCount++;
			if (uploadCount < totalCount) {
				batchUploadImage(Bimp.selectList.get(uploadCount));
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}else{
		fileUploader.upload(data, null, new UploadListener() {
				@Override
				public void onUploadSuccess(String fileName) {
					// Since uploads run in sequence, names are appended in selection order.
					images.add(fileName);
					refreshGrid();
				}

				@Override
				public void onUploadStart() {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onUploadFiled(String msg) {
					UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
				}

				@Override
				public void onUploadDone() {
					// With 3 selected paths, indexes 0, 1 and 2 are uploaded, then uploadCount
					// reaches 3 and the dialog is dismissed.
					uploadCount++;
					if (uploadCount < totalCount) {
						// 继续上传下一张
						batchUploadImage(Bimp.selectList.get(uploadCount));
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			});
		}
	}
	
	
	/** 单一图片 上传 */
	private void singleUploadImage(String file) {
		// 压缩图片
		byte[] data = ImageUtil.getImageByteData(file);
		// A failed compression uploads nothing and leaves the list unchanged.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		}else{
		fileUploader.upload(data, null, new UploadListener() {
				@Override
				public void onUploadSuccess(String fileName) {
					images.add(fileName);
					refreshGrid();
					System.out.println("onUploadSuccess==========================" + fileName);
				}

				@Override
				public void onUploadStart() {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					System.out.println("onUploadStart==========================");
				}

				@Override
				public void onUploadFiled(String msg) {
					UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
					System.out.println("onUploadFiled==========================" + msg);
				}

				@Override
				public void onUploadDone() {
					// A single upload ends the progress display as soon as it is done.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * 图片list转成json
	 */
	private String getImageString() {
		// The empty string doubles as the "no pictures" signal checked in checkData.
		String str = "";
		if (images == null || images.size() == 0) {
			return str;
		}
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (String s : images) {
			// Each name fills both "url" and "cut_url", e.g. "a.jpg" gives
			// {"url":"a.jpg","cut_url":"a.jpg"}; HashMap does not fix key order.
			HashMap<String, String> map = new HashMap<>();
			map.put("url", s);
			map.put("cut_url", s);
			data.add(map);
		}
		str = JsonUtils.getInstence()
				.objToJson(data);
		return str;
	}
	private void refreshGrid() {
		// A fresh adapter is set rather than notifying the old one, so all cells are rebuilt from
		// images.
		noScrollgridview.setAdapter(new GridAdapter());
	}
	
	public class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra cell is the add button.
			return images.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With 9 images the add cell sits at position 9, equal to Bimp.max, and is hidden so
			// no tenth picture can be added.
			if (position == images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Stored names are shown by prefixing a fixed host and loading through the shared
				// ImageLoader.
				ImageLoader.getInstance().displayImage("http://images.example/" + images.get(position), holder.image);
			}
			return convertView;
		}

		/**
		 * Caches the cell's ImageView in the view's tag so recycled cells skip findViewById.
		 */
		public class ViewHolder {
			public ImageView image;
		}
	}
}
