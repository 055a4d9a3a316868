/*
 * Edits an existing work passed in as a serialized WorkBean. It pre-fills the title, type,
 * description, picture names and at most one video from the bean, lets the user add or remove
 * pictures and replace or delete the video, then posts the edited fields to the server. Pictures
 * and videos are uploaded through FileUploader as soon as they are chosen, and the file names
 * returned are kept in images and uploadVideoName. The save sends those names as URL-encoded JSON
 * strings. Broadcasts connect it to other screens: it listens for picture-picker results and for a
 * chosen type, and after a save or delete it broadcasts so other screens can reload.
 */
package com.oblania.xishibao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.github.ggilrong.widget.LimitedEditText;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.FileBean;
import com.oblania.bean.PictureBean;
import com.oblania.bean.WorkBean;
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

/**
 * 修改作品的Activity
 */
public class EditWorkActivity extends BaseActivity{
	private LimitedEditText limitedEditText;
	private GridAdapter adapter;
	private ExpandGridView noScrollgridview;
	private LayoutInflater inflater;
	private TopBar topBar;
	private Button editWork,delectWork,delect_video;
	private RelativeLayout type_layout;
	private TextView type_text;
	private BroadcastReceiver updateImageReceiver;
	private FileUploader fileUploader;
	/**
	 * Counters for the sequential batch upload: totalCount is the size of Bimp.selectList when the
	 * batch starts, and uploadCount is the index of the picture being uploaded now.
	 */
	private int totalCount;
	private int uploadCount;
	/**
	 * Target file for a camera shot. It is created when the picture dialog opens and read back in
	 * onActivityResult for REQUEST_TAKE_PHOTO.
	 */
	private File file;
	/**
	 * Picture names in grid order. The adapter shows one cell per entry plus an add cell,
	 * PhotoActivity receives the list for viewing, and getImageString serializes it for the save.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Each is non-null while its save or delete request is in flight. The null check before
	 * building a request blocks a second one, and onTaskDone sets it back to null.
	 */
	private NetworkTask editWorkTask;
	private NetworkTask networkTask;
	
	private EditText et_Title;
	private EditTextWatcher editWatcher;
	private EditTextWatcher titleWatcher;
	
	/**
	 * Work type id sent on save. It starts from the bean and is replaced whenever the
	 * ACTION_UPDATE broadcast arrives.
	 */
	private String typeId;
	/**
	 * 摄像头拍摄照片的请求码
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * 录制视频的请求码
	 */
	public static final int REQUEST_RECORD_VIDEO = 3;
	public BroadcastReceiver receiver;
	public static final String ACTION_UPDATE = "update_type";
	private LinearLayout edit_work_layout;
	/**
	 * 视频文件从本地获取的请求码
	 */
	public static final int GET_VIDEO = 4;
	private ImageView video2,video1;
	/**
	 * Server-side name of the current video, or empty after deletion. getFileString includes it in
	 * the save only when it is not empty.
	 */
	private String uploadVideoName;
	private FrameLayout frame_layout;
	private int audioTime;
	private FrameLayout frame_video_layout;
	/**
	 * Source handed to the playback screen. For the bean's video it is the media host prefix plus
	 * the stored name; after a new upload it is the local file path.
	 */
	private String localVideoPath;
	private WorkBean workBean;
	private TextView player;
	
	@Override
	protected int initLayout() {
		// init runs here, so Bimp.max and the uploader are set up as soon as the layout is
		// requested.
		init();
		return R.layout.adding_or_edit_work;
	}

	private void init() {
		// Bimp.max is static shared state. It caps the pictures at 9, the picker derives
		// canSelectCount from it, and the adapter hides the add cell when the cap is reached.
		Bimp.max = 9;
		fileUploader = new FileUploader();
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.work_management_tbr);
		topBar.setTitle("修改作品");
		limitedEditText=(LimitedEditText)findViewById(R.id.limitedEditText);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		editWork = (Button) findViewById(R.id.editWork);
		delectWork = (Button) findViewById(R.id.delectWork);
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		type_text = (TextView) findViewById(R.id.type_text);
		et_Title = (EditText) findViewById(R.id.et_Title);
		et_Title.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		video2 = (ImageView) findViewById(R.id.video2);
		video1 = (ImageView) findViewById(R.id.video1);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
		delect_video = (Button) findViewById(R.id.delect_video);
		player = (TextView) findViewById(R.id.player);
		
		
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		
		edit_work_layout = (LinearLayout) findViewById(R.id.edit_work_layout);
		edit_work_layout.setVisibility(View.VISIBLE);
		
		// Without a workBean extra nothing is pre-filled, and saving would then depend on the
		// bean's work id.
		workBean = (WorkBean) getIntent().getSerializableExtra("workBean");
		if (workBean != null) {
			initData();
		}
		
	}
	private void initData() {
		et_Title.setText(workBean.getTitle());
		if (TextUtils.isEmpty(workBean.getWork_type_name())) {
			type_text.setText("此字段返回为空");
		}else{
			type_text.setText(workBean.getWork_type_name());
		}
		System.out.println("workbean================="+workBean);
		typeId = workBean.getWork_type();
		limitedEditText.setText(workBean.getContent());
		
		
		// Existing pictures are stored by the same kind of name that uploads add, so the adapter
		// can prefix every entry the same way.
		if (workBean.getPicList()!=null&&workBean.getPicList().size()!=0) {
			for (PictureBean pb : workBean.getPicList()) {
				images.add(pb.getUrl());
			}
		}
		
		if (workBean.getFileList()!=null&&workBean.getFileList().size()!=0) {
			for (FileBean fb : workBean.getFileList()) {
				// Only file entries of type 2 count as video; if several exist, the last one wins.
				// The view swap matches what a successful upload does, showing the preview and
				// delete controls instead of the add button.
				if (fb.getFile_type() == 2) {
					uploadVideoName = fb.getUrl();
					localVideoPath = "http://media-cdn.example/"+fb.getUrl();
					video1.setVisibility(View.GONE);
	            	frame_video_layout.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	
	@Override
	protected void setEvent() {
		type_layout.setOnClickListener(listener);
		editWork.setOnClickListener(listener);
		delectWork.setOnClickListener(listener);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid has images.size()+1 cells and the last index is the add cell. With 3
				// pictures, positions 0–2 open PhotoActivity at that index, and position 3 opens
				// the picker.
				if (position == images.size()) {
					showPickPictureDialog();
				} else {
					Intent intent = new Intent(EditWorkActivity.this,
							PhotoActivity.class);
					intent.putStringArrayListExtra("images", images);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		updateImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action 1 starts uploading whatever is in Bimp.selectList. Action 2 removes every
				// name in Bimp.del from images and rebuilds the grid. Any other value, including a
				// missing extra (default 0), is ignored.
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					doBatchUploadImage();
				} else if (action == 2) {
					images.removeAll(Bimp.del);
					refreshGrid();
				}

			}
		};
		registerReceiver(updateImageReceiver, new IntentFilter(
				"update_image_adapter"));
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The type picker reports both an id and a display name: the id goes into the save
				// request, and the name only goes to the label.
				typeId = intent.getStringExtra("typeId");
				String typeName = intent.getStringExtra("typeName");
				type_text.setText(typeName);
			}
		};
		// Unregistered in onDestroy together with updateImageReceiver.
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
	}
	
	/**
	 * Opens the record-or-pick chooser; the result comes back in onActivityResult under
	 * REQUEST_RECORD_VIDEO or GET_VIDEO.
	 */
	public void clickVideo(View v){
		showSelectVideoDialog();
	}
	
	public void clickDelectVideo(View v){
		new AlertDialog.Builder(ctx)
        .setMessage("确定删除视频？")
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                    	delectVideo();
                    }
                })
        .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                    }
                }).show();
	}
	
	/**
	 * Clears only the local state and makes no network call. With uploadVideoName empty,
	 * getFileString returns an empty string, so the next save sends no video.
	 */
	private void delectVideo() {
		video1.setVisibility(View.VISIBLE);
		frame_video_layout.setVisibility(View.GONE);
		uploadVideoName = "";
		localVideoPath = "";
	}

	private void showPickPictureDialog() {
		// A fresh file is created each time the dialog opens, before the user chooses, so
		// onActivityResult knows where the camera wrote the shot.
		file = FileUtils.getNewImageFile();

		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		TextView tv_take_photo = (TextView) view
				.findViewById(R.id.tv_take_photo);
		TextView tv_select_photo = (TextView) view
				.findViewById(R.id.tv_select_photo);
		TextView tv_window_cancel = (TextView) view
				.findViewById(R.id.tv_window_cancel);
		tv_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PictureUtils.getInstance().takePhoto(EditWorkActivity.this, file,
						REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the picker how many more pictures fit: with Bimp.max 9 and 4 pictures, 5
				// may be picked. The selection comes back through the update_image_adapter
				// broadcast, not onActivityResult.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(EditWorkActivity.this,
						SelectPicActivity.class);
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

		// Not cancelable, so the dialog closes only through one of its three buttons.
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is set after show, so it takes the place of the AlertDialog's default
		// content.
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		// Anchored to the bottom with the input-method animation, so the chooser slides up like a
		// sheet.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);

	}
	
	private void showSelectVideoDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		// Reuses the photo chooser layout and relabels its two actions for recording or picking a
		// video.
		TextView tv_take_video = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_take_video.setText("录制");
		TextView tv_select_video = (TextView) view.findViewById(R.id.tv_select_photo);
		tv_select_video.setText("视频文件");
		TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);
		tv_take_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recordVideo = new Intent(EditWorkActivity.this,
						RecordVideoActivity.class);
				startActivityForResult(recordVideo, REQUEST_RECORD_VIDEO);
				dialog.dismiss();
			}
		});
		tv_select_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PictureUtils.getInstance().selectVideo(act, GET_VIDEO);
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
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);

	}
	
	/**
	 * Plays whatever localVideoPath holds, either the media address of the bean's video or the
	 * local path of the last upload.
	 */
	public void clickPreview(View v){
		Intent preview = new Intent(this,
				RecordVideoPlaybackActivity.class);
		preview.putExtra("preview", true);
		preview.putExtra("auto", true);
		preview.putExtra("video", localVideoPath);
		startActivity(preview);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled camera or recorder, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if (file != null) {
					String path = file.getAbsolutePath();
					if (!TextUtils.isEmpty(path)) {
						singleUploadImage(path);
					}
				}
				break;
			case REQUEST_RECORD_VIDEO://录制的视频文件
				// The recorder returns the path of the recorded file under the "data" extra.
				String pathVideo = data.getStringExtra("data");
				
				uploadVideo(pathVideo);
				break;
			case GET_VIDEO://来自本地视频文件
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// The picked content Uri is resolved to a file path because the uploader takes
					// a path.
					String path = PictureUtils.getInstance().getPath(this, uri);
					System.out.println("获取到选择视频文件的路径path============================="+path);
					uploadVideo(path);
				}
				break;
			}
		}
	}
	
	/**
	 * Validates in a fixed order: title, type label, description, then at least one picture. The
	 * first failure shows a toast and stops. Text values and JSON strings are URL-encoded as UTF-8
	 * before editWork; the video is optional.
	 */
	private void checkData(){
		String title=et_Title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(ctx, "还有没有填写标题哟，赶紧去完善！",Toast.LENGTH_SHORT).show();
			return;
		}else{
			try {
				title = URLEncoder.encode(title, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Checks the label text, not typeId.
		String type=type_text.getText().toString().trim();
		if (TextUtils.isEmpty(type)) {
			Toast.makeText(ctx, "还有没有选择分类哟，赶紧去完善！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		String discription=limitedEditText.getText().toString().trim();
		if (TextUtils.isEmpty(discription)) {
			Toast.makeText(ctx, "还有没有填写详细说明哟，赶紧去完善！",Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Counts characters after trimming, so a 19-character description is rejected and a
			// 20-character one passes.
			if (discription.length()<20) {
				UIUtils.toast(act, "作品详情描述不能少于20字!", Toast.LENGTH_SHORT);
				return;
			}
			try {
				discription = URLEncoder.encode(discription, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		
		String imagesString = getImageString();
		if (TextUtils.isEmpty(imagesString)) {
			Toast.makeText(ctx, "请添加服务图片", Toast.LENGTH_SHORT).show();
			return;
		}else{
			try {
				imagesString = URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// An empty fileString is passed on unencoded as an empty value, which is how a save
		// without a video is sent.
		String fileString = getFileString();
		if (!TextUtils.isEmpty(fileString)) {
			try {
				fileString = URLEncoder.encode(fileString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("imagesString==========="+imagesString+"===="+fileString+"typeId="+typeId);
		editWork(title,typeId,discription,imagesString,fileString);
	}
	
	/**
	 * Builds and posts the request only when none is pending. The body carries type "30", the
	 * encoded fields, user and shop ids from JobnewApplication.user, and the bean's work id.
	 */
	private void editWork(String title,String typeId,String content,String urls,String fileUrl) {
		if (editWorkTask == null) {
			editWorkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "30")
					.appendBody("title", title)
					.appendBody("work_type", typeId)
					.appendBody("content", content)
					.appendBody("image_urls", urls)
					.appendBody("file_urls", fileUrl)
					.appendBody("user_id", JobnewApplication.user.user_id)
					.appendBody("shop_id", JobnewApplication.user.shop_id)
					.appendBody("work_id", workBean.getWork_id());
			
			
			editWorkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result================="+result);
					Response rs = Response.parse(result);
					// Code 100 is success: two broadcasts tell the work list and the detail screen
					// to reload, then this screen closes. Any other code shows the server message
					// and keeps the form open.
					if (rs.code == 100) {
						UIUtils.toast(ctx, "修改作品成功", Toast.LENGTH_SHORT);
						//1. 通知作品列表刷新数据
						Intent intent = new Intent("update_work_adapter");
						sendBroadcast(intent);
						
						//2. 通知作品详情页面刷新数据
						Intent intent1 = new Intent("work_edit");
						sendBroadcast(intent1);
						finish();
					} else {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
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
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Resetting the task here lets the user tap save again after a failure.
					editWorkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	@Override
	protected void process() {
		titleWatcher = new EditTextWatcher(this,et_Title);
		// The watcher limits the title to 18 characters and shows the given warning.
		titleWatcher.setInfomation("标题不能超过18字!", 18);//EditTextView,警示内容,EditTextView限制字数
		et_Title.addTextChangedListener(titleWatcher);
	}


	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// Opens the type picker with type 1; its choice comes back through the ACTION_UPDATE
			// broadcast.
			case R.id.type_layout:
				intent = new Intent(ctx, ServiceOrWorkTypeActivity.class);
				intent.putExtra("type", 1);
				break;
			case R.id.editWork:
				checkData();
				break;
			case R.id.delectWork:
				new AlertDialog.Builder(ctx).setMessage("确定删除作品吗？")
				.setPositiveButton("删除作品", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectWork(workBean.getWork_id());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};
	
	
	/**
	 * Starts a chain that uploads only the first picture here. Each onUploadDone starts the next
	 * one, so uploads run one at a time in selectList order. An empty list does nothing.
	 */
	private void doBatchUploadImage() {
		totalCount = Bimp.selectList.size();
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}

	/**
	 * 批量上传图片,图片在Bimp.selectList中
	 * @param file 本地图片的地址
	 */
	private void batchUploadImage(String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			//跳过这张,接着上传下一张(最后一张后关闭进度框)
			if (++uploadCount < totalCount) {
				batchUploadImage(Bimp.selectList.get(uploadCount));
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			// The extension keeps its dot: "a.jpg" gives ".jpg".
			String ext = file.substring(file.lastIndexOf("."));
			fileUploader.upload(data, ext, new UploadListener() {

				@Override
				public void onUploadSuccess(String fileName) {
					// Each success appends a name and rebuilds the grid, so pictures appear one by
					// one as they finish.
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
					// The chain advances in onUploadDone rather than on success, so a failed
					// upload is skipped and the chain continues. With 3 selected and the second
					// failing, images gains the first and third, and the dialog closes after the
					// third.
					uploadCount++;
					if (uploadCount < totalCount) {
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
	
	/**
	 * 上传图片
	 * @param file 需要上传的图片地址
	 */
	private void singleUploadImage(String file) {
		// Used for a single camera shot; unlike the batch path, there is no follow-up upload.
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		}else {
			String ext = file.substring(file.lastIndexOf("."));
			fileUploader.upload(data, ext, new UploadListener() {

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
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	
	/** 
	 * 单个上传视频
	 */
	private void uploadVideo(final String file) {
		// Uploads by file path. The stored name and the video views change only on success, so
		// after a failure the previous video state stays as it was.
		fileUploader.upload(file, new UploadListener() {

			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess==========================" + fileName);
				uploadVideoName = fileName;//保存上传视频名到全局变量
				localVideoPath = file;//保存本地录制完的视频路径到全局变量
				
            	video1.setVisibility(View.GONE);
            	frame_video_layout.setVisibility(View.VISIBLE);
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
				UIUtils.toast(act, "视频上传失败" + msg, Toast.LENGTH_SHORT, true);
				System.out.println("onUploadFiled==========================" + msg);
			}

			@Override
			public void onUploadDone() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 获取上传图片数据
	 * @return
	 */
	private String getImageString() {
		// Builds a JSON array with one object per picture, with url and cut_url both set to the
		// same name. For example, ["a.jpg"] becomes [{"url":"a.jpg","cut_url":"a.jpg"}] (key order
		// follows the HashMap). An empty list gives "", which checkData rejects.
		String str = "";
		if (images != null && images.size() != 0) {
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			// 上传图片
			for (String s : images) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", s);
				map.put("cut_url", s);
				data.add(map);
			}
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}
	
	/**
	 * 获取视频数据
	 * @return
	 */
	private String getFileString() {
		// Holds at most one entry, because the screen keeps at most one video.
		String str = "";
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// 上传视频
		if (!TextUtils.isEmpty(uploadVideoName)) {
			HashMap<String, String> map1 = new HashMap<String, String>();//视频
			map1.put("url", uploadVideoName);
			data.add(map1);
		}
		if (data.size() != 0) {
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}

	/**
	 * Reads the activity's images list directly rather than holding a copy; refreshGrid replaces
	 * the adapter instead of notifying it.
	 */
	public class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}

		@Override
		public int getCount() {
			// One extra cell for the add button.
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell is hidden once the list is full: with 9 pictures, position 9 equals
			// Bimp.max.
			if (position == images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Stored names become full addresses by prefixing the same media host that
				// initData uses for the video.
				ImageLoader.getInstance().displayImage(
						"http://media-cdn.example/" + images.get(position),
						holder.image);
			}
			return convertView;
		}

		public class ViewHolder {

			public ImageView image;
		}

	}
	
	/**
	 * Setting a new adapter makes the grid rebuild every cell from the current images list.
	 */
	private void refreshGrid(){
		noScrollgridview.setAdapter(new GridAdapter());
	}
	
	/**
	 * Checks connectivity first, then posts type "27" with the work id if no delete is pending. On
	 * code 100 it broadcasts update_work_adapter and work_close and closes; otherwise it shows the
	 * server message.
	 */
	private void delectWork(String workId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "27")
					.appendBody("work_id", workId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("update_work_adapter");
						sendBroadcast(intent);
						
						Intent intent1 = new Intent("work_close");
						sendBroadcast(intent1);
						
						finish();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					// Clearing the task lets the user try the delete again after an error.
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
		// Releases both receivers registered in setEvent.
		unregisterReceiver(updateImageReceiver);
		unregisterReceiver(receiver);
	}
}
