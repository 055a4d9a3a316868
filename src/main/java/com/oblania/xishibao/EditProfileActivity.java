/*
 * Edits a shop's summary text and its list of pictures, starting from the ShopsBean passed in the
 * intent. The images list holds the picture names in grid order, and the grid shows one tile per
 * entry plus a trailing add tile. New pictures come from the camera, through onActivityResult and
 * singleUploadImage, or from a picker activity. The picker then sends an "update_image_adapter"
 * broadcast: action 1 uploads Bimp.selectList one by one, and action 2 removes the Bimp.del
 * entries. Each successful upload appends the returned file name to images and rebuilds the grid.
 * On submit, checkData turns the images into url/cut_url JSON, URL-encodes it and the trimmed
 * summary, and addSummary posts type "7"; success broadcasts "update_store" and finishes.
 */
package com.oblania.xishibao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.UIUtils;
import com.oblania.bean.PictureBean;
import com.oblania.bean.ShopsBean;
import com.oblania.constant.Constant;
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.utils.EditTextWatcher;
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

/**修改简介
 */
public class EditProfileActivity extends BaseActivity {
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	private EditText et_detailedDescription;
	private GridAdapter adapter;
	/**
	 * Passed to takePhoto as the request code and matched again in onActivityResult.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	private ExpandGridView noScrollgridview;
	/**
	 * Target file for the camera, created in showPickPictureDialog and read back in
	 * onActivityResult.
	 */
	private File file;
	private ShopsBean shopsBean;
	private NetworkTask networkTask;
	private EditTextWatcher editWatcher;
	private BroadcastReceiver updateImageReceiver;
	/**
	 * Names or URLs in grid order; a grid position below images.size() indexes this list, and
	 * getImageString submits all of it.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private FileUploader fileUploader;
	/**
	 * Index into Bimp.selectList of the picture currently uploading in a batch.
	 */
	private int uploadCount;
	/**
	 * Size of Bimp.selectList captured when a batch starts, so the loop stops at that count.
	 */
	private int totalCount;
	private LayoutInflater inflater;
	
	@Override
	protected int initLayout() {
		init();
		return R.layout.edit_profile;
	}

	private void init() {
		// Bimp.max is a static value, read later for the picker's remaining slots and for hiding
		// the add tile.
		Bimp.max = 9;
		fileUploader = new FileUploader();
	}
	@Override
	protected void initViews() {
		inflater=LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.profile_tbr);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		topBar.setTitle("修改简介");
		et_detailedDescription = (EditText) findViewById(R.id.et_detailedDescription);
		et_detailedDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		// Without a ShopsBean the fields stay empty, and onclick refuses to submit because
		// addSummary needs its shop id.
		shopsBean = (ShopsBean)getIntent().getSerializableExtra("shopsBean");
		if(shopsBean!=null){
			initData();
		}
	}
	
	public void onclick(View v){
		// Returns before validation when no ShopsBean came with the intent.
		if (shopsBean == null) return;
		checkData();
	}
	
	private void initData() {
		System.out.println("简介详情="+shopsBean);
		et_detailedDescription.setText(shopsBean.getShop_summary());
		// Copies each picture's URL in order, so grid positions line up with the shop's picture
		// order.
		for(PictureBean pb:shopsBean.getPictureList()){
			images.add(pb.getUrl());
		}
		refreshGrid();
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

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			 @Override  
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Position images.size() is the extra add tile counted by getCount; with 3
				 // images, positions 0 to 2 open PhotoActivity at that index, and position 3 opens
				 // the picker.
				 if (position == images.size()) {//这是添加图片
					 showPickPictureDialog();
				 } else {
					 //这是图片查看
					Intent intent = new Intent(EditProfileActivity.this, PhotoActivity.class);
					intent.putStringArrayListExtra("images", images);  
					intent.putExtra("ID", position);
					startActivity(intent); 
				 } 
			 } 
		}); 
		
		updateImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action defaults to 0 when absent, which matches neither branch and is
				// ignored.
				int action = intent.getIntExtra("action", 0);
				 if (action == 1) {
					doBatchUploadImage();
				 }else if(action == 2){
					// removeAll drops every entry equal to any in Bimp.del, duplicates included.
					images.removeAll(Bimp.del);
					refreshGrid();
				 }
			}
		}; 
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
	}
	
	private void showPickPictureDialog() {
		// A fresh target file is made each time the dialog opens, even if the user then cancels.
		file = FileUtils.getNewImageFile();
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		TextView tv_select_photo = (TextView) view.findViewById(R.id.tv_select_photo);
		TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);
		tv_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureUtils.getInstance().takePhoto(EditProfileActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remaining slots for the picker: with Bimp.max 9 and 4 images, up to 5 may be
				// chosen.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(EditProfileActivity.this, SelectPicActivity.class);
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
		// With cancelling off, the dialog closes through one of its three buttons.
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is installed after show(), once the dialog window exists, so it takes
		// the place of the dialog's default content.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera returns a result other than RESULT_OK and is skipped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TAKE_PHOTO:
					if (file != null) {
						String path = file.getAbsolutePath();
						if (! TextUtils.isEmpty(path)) {
							singleUploadImage(path);
						}
					}
					break;
			}
		}
	}
	
	private void checkData() {
		// Pictures are checked before the summary, so when both are empty only the picture toast
		// appears.
		String imagesString = getImageString();
		if(TextUtils.isEmpty(imagesString)){
			Toast.makeText(ctx, "请添加简介图片", Toast.LENGTH_SHORT).show();
		}else{
			System.out.println(imagesString);
			try {
				// UTF-8 is a charset every Java platform supports, so the catch does not run in
				// practice.
				imagesString = URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String shopSummary = et_detailedDescription.getText().toString().trim();
			if(TextUtils.isEmpty(shopSummary)){
				Toast.makeText(ctx, "请填写简介内容！", Toast.LENGTH_SHORT).show();
			}else{
				try {
					shopSummary = URLEncoder.encode(shopSummary, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				addSummary(imagesString,shopSummary);
			}
		}
		
	}
	
	private void addSummary(String images,String shopSummary) {
		// Blocks a second submit while one is pending; onTaskDone clears the field.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "7")
			.appendBody("shop_id", shopsBean.getShop_id())
			.appendBody("image_urls", images)
			.appendBody("content", shopSummary);
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String body) {
					Response rs = Response.parse(body);
					System.out.println("测试简介修改提交配送方式的接口=="+body);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("update_store");
						ctx.sendBroadcast(intent);
						finish();
					} else {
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
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					// The same dialog is shared with uploads, so every show and dismiss checks
					// isShowing first.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					networkTask = null;
				}
			});
		}
	
	}

	@Override
	protected void process() {
		// Attaches a watcher that limits the summary to 140 characters with the given message.
		editWatcher = new EditTextWatcher(this, et_detailedDescription);
		editWatcher.setInfomation("简介说明不能超过140字!", 140);
		et_detailedDescription.addTextChangedListener(editWatcher);
	}
	
	private void doBatchUploadImage() {
		// Uploads run one at a time: each next picture starts from the previous one's
		// onUploadDone.
		totalCount = Bimp.selectList.size();
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}
	
	private void batchUploadImage(String path) {
		byte[] data = ImageUtil.getImageByteData(path);
		// When a picture yields no data, no upload callback runs, so the batch goes on here with
		// the next entry, as after an upload.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			// Counts the skipped picture, then continues with the next one, or closes the dialog
			// after the last.
			if (++uploadCount < totalCount) {
				batchUploadImage(Bimp.selectList.get(uploadCount));
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			// The extension keeps the dot; for "/a/b.jpg" it is ".jpg".
			String ext = path.substring(path.lastIndexOf("."));
			fileUploader.upload(data, ext, new UploadListener() {
				@Override
				public void onUploadSuccess(String fileName) {
					// Because uploads are sequential, names are appended in Bimp.selectList order,
					// leaving out pictures that failed.
					images.add(fileName);
					refreshGrid();
				}

				@Override
				public void onUploadStart() {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}
				
				@Override
				public void onUploadFiled(String msg) {
					UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
				}

				@Override
				public void onUploadDone() {
					// The batch moves on here, so a failed upload does not stop the remaining
					// pictures.
					uploadCount ++;
					if (uploadCount < totalCount) {
						batchUploadImage(Bimp.selectList.get(uploadCount));
					}else{
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Uploads one camera picture with no chaining; the dialog closes when it is done.
	 */
	private void singleUploadImage(String path) {
		byte[] data = ImageUtil.getImageByteData(path);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		} else {
			String ext = path.substring(path.lastIndexOf("."));
			fileUploader.upload(data, ext, new UploadListener() {
				@Override
				public void onUploadSuccess(String fileName) {
					images.add(fileName);
					refreshGrid();
					System.out.println("onUploadSuccess=========================="+fileName);
				}

				@Override
				public void onUploadStart() {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					System.out.println("onUploadStart==========================");
				}
				
				@Override
				public void onUploadFiled(String msg) {
					UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
					System.out.println("onUploadFiled=========================="+msg);
				}

				@Override
				public void onUploadDone() {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	private String getImageString() {
		String str = "";
		// An empty list yields "", which checkData treats as no pictures and refuses to submit.
		if(images==null||images.size()==0){
			return str;
		}else{
			List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
			for(String s:images){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("url", s);
				// Each name goes under both keys; ["a.jpg"] becomes a list holding one map with
				// url and cut_url both "a.jpg", serialized by JsonUtils.
				map.put("cut_url", s);
				data.add(map);
			}
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}
	
	private void refreshGrid() {
		// A new adapter is set instead of notifying the old one; both read the images field
		// directly.
		noScrollgridview.setAdapter(new GridAdapter());
	}

	public class GridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// One more than the picture count, for the add tile.
			return images.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below images.size(); the add tile has no entry in images.
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			// Recycled tiles reuse the ImageView cached in their ViewHolder tag instead of looking
			// it up again.
			if (convertView == null) {
				convertView =  inflater.inflate(R.layout.item_published_grida, parent,false);
				holder=new ViewHolder();
				holder.image =  (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			if (position == images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				// Once the list holds Bimp.max pictures the add tile is hidden; with 9 images,
				// position 9 is set to GONE.
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			}else {
				// The stored name is prefixed with a fixed base URL and loaded asynchronously into
				// the tile.
				ImageLoader.getInstance().displayImage("http://cdn.example/" + images.get(position), holder.image);
			}
			return convertView;
		}
		public class ViewHolder{
			public ImageView image;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in setEvent.
		unregisterReceiver(updateImageReceiver);
	}
}
