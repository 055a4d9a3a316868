/*
 * Edits an existing service listing, prefilled from a ServiceDetailBean passed in the launching
 * intent, then either saves the changes or deletes the service through the shared NetworkTask API.
 * Pictures, one voice clip and one video are each uploaded through FileUploader as soon as they
 * are picked, recorded or captured. Only the returned server file names are kept, in images,
 * uploadAudioName and uploadVideoName, and checkData later turns them into JSON for the save
 * request. Picture selection state is shared through static fields on Bimp, and two broadcast
 * receivers update the picture list and the chosen category. Both receivers are unregistered, and
 * the MediaPlayer is released, in onDestroy.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.oblania.bean.ServiceDetailBean;
import com.oblania.constant.Constant;
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.utils.AudioRecorder;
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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditServiceActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult or helper launchers; onActivityResult
	 * switches on them, so each must stay distinct (1 to 4).
	 */
	public static final int GET_VIDEO = 4;
	public BroadcastReceiver receiver;
	/**
	 * Intent action the category receiver listens for; the sender must put "typeId" and "typeName"
	 * extras.
	 */
	public static final String ACTION_UPDATE = "update_type";
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_RECORD_VIDEO = 3;
	public static final int GET_VOICE = 2;
	/**
	 * Server-side picture names, not full URLs: GridAdapter prefixes each with the media host when
	 * displaying, and getImageString sends them as-is.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private FileUploader fileUploader;
	private GridAdapter adapter;
	private ExpandGridView noScrollgridview;
	private EditText et_Title;
	private EditText et_Price;
	private LimitedEditText limitedEditText;
	private RelativeLayout type_layout;
	private TextView type_text;
	private LayoutInflater inflater;
	private Button saveService;
	/**
	 * totalCount and uploadCount drive the sequential batch upload: uploadCount indexes
	 * Bimp.selectList and stops when it reaches totalCount.
	 */
	private int totalCount;
	private int uploadCount;
	private TopBar topBar;
	private ServiceDetailBean serviceDetailBean;
	private EditTextWatcher editWatcher;
	private EditTextWatcher titleWatcher;
	/**
	 * Non-null while a save or delete request is in flight; both requests check it and skip
	 * sending, and onTaskDone resets it, so repeated taps send at most one request at a time.
	 */
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	private Button delectService;
	private LinearLayout edit_or_delect_btn_layout;
	/**
	 * Target file for the camera capture, created in showPickPictureDialog and read back in
	 * onActivityResult for REQUEST_TAKE_PHOTO.
	 */
	private File file;
	/**
	 * Category id sent as service_type; seeded from the bean and replaced by the category
	 * broadcast. An empty value blocks saving.
	 */
	private String typeId;
	private Button delect_video;
	private Button delect_voice;
	private ImageView voice1, video1, voice2, video2;
	/**
	 * Clip length in seconds from VoiceActivity's "time" extra, shown next to the player once the
	 * upload succeeds.
	 */
	private int audioTime;
	/**
	 * The upload names go into file_urls, while the local paths are what playback and preview
	 * read; an empty string means no clip, which getFileString then leaves out.
	 */
	private String uploadAudioName, uploadVideoName, localAudioPath,
			localVideoPath;
	private FrameLayout frame_layout, frame_video_layout;
	/**
	 * True from a successful start until completion or a second tap; it decides whether the next
	 * tap starts or stops playback.
	 */
	private boolean playState = false;
	private MediaPlayer mediaPlayer;
	private TextView player;
	// 接收更新图片列表广播
	private BroadcastReceiver updateImageReceiver;// 更新图片广播
	/**
	 * Runs init before returning the layout id, so the uploader and the picture limit exist before
	 * any view is set up.
	 */
	@Override
	protected int initLayout() {

		init();
		return R.layout.adding_or_edit_service;
	}

	private void init() {
		// Caps pictures at 9; the select dialog and GridAdapter both derive limits from this
		// static value.
		Bimp.max = 9;
		fileUploader = new FileUploader();
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.add_service_management_tbr);
		topBar.setTitle("修改服务");
		limitedEditText = (LimitedEditText) findViewById(R.id.limitedEditText);

		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		et_Title = (EditText) findViewById(R.id.et_Title);
		et_Title.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_Price = (EditText) findViewById(R.id.et_Price);
		edit_or_delect_btn_layout = (LinearLayout) findViewById(R.id.edit_or_delect_btn_layout);
		edit_or_delect_btn_layout.setVisibility(View.VISIBLE);
		saveService = (Button) findViewById(R.id.saveService);
		delectService = (Button) findViewById(R.id.delectService);
		// May be null if the intent lacks the extra, in which case no field is prefilled.
		serviceDetailBean = (ServiceDetailBean) getIntent()
				.getSerializableExtra("serviceDetailBean");
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		type_text = (TextView) findViewById(R.id.type_text);

		voice2 = (ImageView) findViewById(R.id.voice2);
		video2 = (ImageView) findViewById(R.id.video2);
		video1 = (ImageView) findViewById(R.id.video1);
		voice1 = (ImageView) findViewById(R.id.voice1);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
		delect_video = (Button) findViewById(R.id.delect_video);
		delect_voice = (Button) findViewById(R.id.delect_voice);
		player = (TextView) findViewById(R.id.player);
		// The dialog is shared by every upload and network callback, which only show it when
		// hidden and dismiss it when showing.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}

		// initData is called only after every view lookup above, because it writes into those
		// views.
		if (serviceDetailBean != null) {
			initData();
		}
	}

	/**
	 * Copies the bean into the form. Picture URLs go straight into images, and for each file
	 * entry, type 1 fills the voice slot and type 2 the video slot. If several entries share a
	 * type, the last one wins.
	 */
	private void initData() {
		et_Title.setText(serviceDetailBean.getTitle());
		type_text.setText(serviceDetailBean.getService_name());
		typeId = serviceDetailBean.getService_type();
		et_Price.setText(serviceDetailBean.getPrice());
		limitedEditText.setText(serviceDetailBean.getContent());
		if (serviceDetailBean.getPicList() != null
				&& serviceDetailBean.getPicList().size() != 0) {
			for (PictureBean pb : serviceDetailBean.getPicList()) {
				images.add(pb.getUrl());
			}
		}
		if (serviceDetailBean.getFileList() != null
				&& serviceDetailBean.getFileList().size() != 0) {
			for (FileBean fb : serviceDetailBean.getFileList()) {
				if (fb.getFile_type() == 1) {
					uploadAudioName = fb.getUrl();
					// The playable path is the server name prefixed with the media host, so
					// clickPlayingAudio streams it; no duration text is set for an existing clip.
					localAudioPath = "http://media.example/"
							+ fb.getUrl();
					voice1.setVisibility(View.GONE);
					frame_layout.setVisibility(View.VISIBLE);
					voice2.setBackgroundResource(R.drawable.audio3_l);
					player.setVisibility(View.VISIBLE);
				}else if (fb.getFile_type() == 2) {
					uploadVideoName=fb.getUrl();
					localVideoPath="http://media.example/"+fb.getUrl();
					video1.setVisibility(View.GONE);
					frame_video_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Wires the top bar, picture grid, the type/save/delete buttons and two receivers. Both
	 * receivers must stay registered until onDestroy, which unregisters them.
	 */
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
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell after the last picture is the add tile (getCount is images.size() + 1).
				// With 3 pictures, position 3 opens the picker and 0 to 2 open the viewer at that
				// index.
				if (position == images.size()) {
					showPickPictureDialog();
				} else {
					Intent intent = new Intent(EditServiceActivity.this,
							PhotoActivity.class);
					intent.putStringArrayListExtra("images", images);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		updateImageReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action 1 uploads everything in Bimp.selectList one by one; action 2 removes the
				// names in Bimp.del from images and rebuilds the grid. Any other value, including
				// a missing extra (0), is ignored.
				int action=intent.getIntExtra("action", 0);
				if(action==1){
					doBatchUploadImage();
				}else if(action==2){
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};
		//注册广播
		registerReceiver(updateImageReceiver, new IntentFilter(
				"update_image_adapter"));
		// One listener serves all three buttons and dispatches on the view id.
		type_layout.setOnClickListener(listener);
		saveService.setOnClickListener(listener);
		delectService.setOnClickListener(listener);

		/***
		 * 广播接收更新分类
		 */
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Replaces the category id and label with whatever the sender chose.
				typeId = intent.getStringExtra("typeId");
				String typeName = intent.getStringExtra("typeName");
				type_text.setText(typeName);
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
	}


	/**
	 * 添加视频
	 */
	public void clickVideo(View v) {
		showSelectVideoDialog();
	}

	/**
	 * Asks for confirmation first; only the positive button clears the video.
	 */
	public void clickDelectVideo(View v) {
		new AlertDialog.Builder(ctx).setMessage("确定删除视频？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectVideo();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Restores the add-video icon and blanks both video fields, so the next save omits the video
	 * from file_urls.
	 */
	private void delectVideo() {
		video1.setVisibility(View.VISIBLE);
		frame_video_layout.setVisibility(View.GONE);
		uploadVideoName = "";
		localVideoPath = "";
		
	}

	/**
	 * 添加语音服务介绍
	 * 
	 * @param v
	 */
	public void clickVoice(View v) {
		// The result comes back to onActivityResult under GET_VOICE with "path" and "time" extras.
		Intent intent = new Intent(ctx, VoiceActivity.class);
		startActivityForResult(intent, GET_VOICE);
	}

	/**
	 * 播放音频
	 */
	public void clickPlayingAudio(View v) {
		// Toggle: when idle, any old player is released and a fresh one plays localAudioPath
		// synchronously via prepare(); when playing, a tap stops it. The animation swap and
		// delete-button hiding happen only after start() returns without throwing.
		if (!playState) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(localAudioPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				voice2.setBackgroundResource(R.drawable.audio_list_l);
				final AnimationDrawable animation = (AnimationDrawable) voice2
						.getBackground();
				animation.start();
				delect_voice.setVisibility(View.GONE);
				playState = true;
				// Completion resets the icon and delete button only if the clip was not already
				// stopped by a tap.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playState) {
							animation.stop();
							voice2.setBackgroundResource(R.drawable.audio3_l);
							delect_voice.setVisibility(View.VISIBLE);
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
			// A tap while the player has already finished just clears the flag.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		}
	}

	public void clickDelectVoice(View v) {
		new AlertDialog.Builder(ctx).setMessage("确定删除语音？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delectVoice();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Clears the voice slot and blanks both audio fields so the clip is left out of the next save;
	 * AudioRecorder.scanOldFile is called with "voice" first.
	 */
	private void delectVoice() {
		AudioRecorder.scanOldFile("voice");
		voice1.setVisibility(View.VISIBLE);
		frame_layout.setVisibility(View.GONE);
		player.setVisibility(View.GONE);
		uploadAudioName = "";
		localAudioPath = "";

	}

	

	/**
	 * Bottom sheet with camera, gallery and cancel. It is not cancelable, so it closes only
	 * through one of its three buttons.
	 */
	private void showPickPictureDialog() {
		// A new target file is made each time the sheet opens, before the user chooses, so
		// onActivityResult reads whichever file this tap made.
		file = FileUtils.getNewImageFile();
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		final View view = View.inflate(ctx, R.layout.select_photo_window,
				null);
		TextView tv_take_photo = (TextView) view
				.findViewById(R.id.tv_take_photo);
		TextView tv_select_photo = (TextView) view
				.findViewById(R.id.tv_select_photo);
		TextView tv_window_cancel = (TextView) view
				.findViewById(R.id.tv_window_cancel);
		tv_take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到系统照相机
				PictureUtils.getInstance().takePhoto(
						EditServiceActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the gallery how many more it may pick: with 9 allowed and 3 present, 6.
				// Picked files come back through the "update_image_adapter" broadcast, not
				// onActivityResult.
				Bimp.canSelectCount=Bimp.max-images.size();
				Intent intent = new Intent(EditServiceActivity.this,
						SelectPicActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		tv_window_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show(), and the window's gravity and animation are then
		// set, placing the sheet at the bottom.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(android.R.style.Animation_InputMethod); // 添加动画效果
	}

	/**
	 * Reuses the photo sheet layout with relabelled buttons. Recording returns under
	 * REQUEST_RECORD_VIDEO, and picking a file returns under GET_VIDEO.
	 */
	private void showSelectVideoDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		final View view = View.inflate(ctx, R.layout.select_photo_window,
				null);
		TextView tv_take_video = (TextView) view
				.findViewById(R.id.tv_take_photo);
		tv_take_video.setText("录制");
		TextView tv_select_video = (TextView) view
				.findViewById(R.id.tv_select_photo);
		tv_select_video.setText("视频文件");
		TextView tv_window_cancel = (TextView) view
				.findViewById(R.id.tv_window_cancel);
		tv_take_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recordVideo = new Intent(EditServiceActivity.this,
						RecordVideoActivity.class);
				// 启动录像
				startActivityForResult(recordVideo, REQUEST_RECORD_VIDEO);
				dialog.dismiss();
			}
		});
		tv_select_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PictureUtils.getInstance().selectVideo(act,
						GET_VIDEO);
				dialog.dismiss();
			}
		});
		tv_window_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(android.R.style.Animation_InputMethod); // 添加动画效果

	}

	/**
	 * 预览视频
	 * 
	 * @param v
	 */
	public void clickPreview(View v) {
		// Opens playback of localVideoPath, which is either the media-host URL set in initData or
		// the local path of the last upload.
		Intent preview = new Intent(this, RecordVideoPlaybackActivity.class);
		preview.putExtra("preview", true);
		preview.putExtra("auto", true);
		preview.putExtra("video", localVideoPath);
		startActivity(preview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// Uses the file created when the sheet opened; a successful upload appends one
				// picture.
				if (file != null) {
					String path = file.getAbsolutePath();
					if (!TextUtils.isEmpty(path)) {
						singleUploadImage(path);
					}
				}
				break;
			case GET_VOICE:
				// A missing "time" extra shows as 0s after upload.
				audioTime = data.getIntExtra("time", 0);
				String path = data.getStringExtra("path");
				uploadAudio(path);
				break;
			case REQUEST_RECORD_VIDEO:
				// RecordVideoActivity returns the recorded path under the "data" extra.
				String pathVideo = data.getStringExtra("data");
				uploadVideo(pathVideo);
				break;
			case GET_VIDEO:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// The picked content URI is resolved to a file path before uploading.
					String path1 = PictureUtils.getInstance().getPath(this, uri);
					System.out
							.println("获取到选择视频文件的路径path============================="
									+ path1);
					uploadVideo(path1);
				}
				break;
			default:
				break;
			}
		}
	}

	// 手动验证服务标题，分类，服务详情，服务图片
	private void checkData() {
		// Validates the form in order and stops at the first missing field with a toast: title,
		// category, price, details (at least 20 characters, so 19 is rejected), and at least one
		// picture. Text fields and both JSON strings are URL-encoded as UTF-8 before doEditService
		// is called. Files are optional.
		String title = et_Title.getText().toString();
		if (TextUtils.isEmpty(title)) {
			UIUtils.toast(act, "请完善标题", Toast.LENGTH_SHORT);
			return;
		} else {
			try {
				// If encoding throws, the raw title is sent unchanged.
				title = URLEncoder.encode(title, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			}
		if (TextUtils.isEmpty(typeId)) {
			Toast.makeText(ctx, "请选择分类", Toast.LENGTH_SHORT).show();
			return;
			
		}
		String price = et_Price.getText().toString();
		if (TextUtils.isEmpty(price)) {
			UIUtils.toast(act, "请输入价格", Toast.LENGTH_SHORT);
			return;
			
		}
		String content = limitedEditText.getText().toString();
		System.out.println("URLEncoder前content="+content);
		if (TextUtils.isEmpty(content)) {
			UIUtils.toast(act, "请输入详细说明", Toast.LENGTH_SHORT);
			return;
		} else if (content.length() < 20) {
			UIUtils.toast(act, "服务详情描述不能少于20字!", Toast.LENGTH_SHORT);
			return;
		} else {
			try {
				content = URLEncoder.encode(content, "utf-8");
				System.out.println("URLEncoder后content="+content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// An empty list gives an empty string, which blocks saving.
		String imagesString=getImageString();
		if (TextUtils.isEmpty(imagesString)) {
			Toast.makeText(ctx, "请添加服务图片", Toast.LENGTH_SHORT).show();
			return;
		}else {
			try {
				imagesString=URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String fileString=getFileString();
		// With no voice and no video, an empty file_urls value is sent.
		if (!TextUtils.isEmpty(fileString)) {
			try {
				fileString=URLEncoder.encode(fileString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
		System.out.println("imagesString==========="+imagesString+"===="+fileString);
		doEditService(title, typeId, price, content, imagesString,fileString);
	}

	private void doEditService(String title, String typeId, String price,
			String content, String images,String files) {
		if (networkTask == null) {
			System.out.println("打印修改服务的内容files="+files+"image_urls="+images);
			// Request type "16" edits the service. Location comes from
			// JobnewApplication.mLocation, and user and shop ids from JobnewApplication.user.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "16").appendBody("title", title)
					.appendBody("service_type", typeId)
					.appendBody("price", price)
					.appendBody("content", content)
					.appendBody("image_urls", images)
					.appendBody("file_urls", files)
					.appendBody("longitude", JobnewApplication.mLocation.getLongitude()+"")
					.appendBody("latitude", JobnewApplication.mLocation.getLatitude()+"")
					.appendBody("user_id",
							JobnewApplication.user.user_id)
					.appendBody("service_id",
							serviceDetailBean.getId())
					.appendBody("shop_id", JobnewApplication.user.shop_id);
			// The callbacks show the dialog when the task is ready and hide it, then clear
			// networkTask, when it is done. Errors are only printed.
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result=================" + result);
					Response rs = Response.parse(result);
					// Code 100 counts as success: two refresh broadcasts go out so other screens
					// reload, then this screen closes. Any other code shows the server message.
					if (rs.code == 100) {
						UIUtils.toast(ctx, "修改服务成功", Toast.LENGTH_SHORT);
						Intent intent = new Intent("update_service_adapter");
						sendBroadcast(intent);
						Intent intent2 = new Intent("details_update_service_adapter");
						sendBroadcast(intent2);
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
					System.out.println("error=================" + error);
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
			});

		}
	}

	/**
	 * Category opens the type picker, whose choice returns through the ACTION_UPDATE broadcast.
	 * Save runs validation, and delete asks for confirmation first.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.type_layout:
				intent = new Intent(ctx, ServiceOrWorkTypeActivity.class);
				// Extra "type" 1 is what this screen passes to the shared type picker.
				intent.putExtra("type", 1);
				break;
			case R.id.saveService:
				checkData();
				break;
			case R.id.delectService:
				new AlertDialog.Builder(ctx).setMessage("确定删除服务吗？")
						.setPositiveButton("删除服务", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								delectService(serviceDetailBean.getId());
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			default:
				break;
			}
			// Only the category branch sets an intent; save and delete act directly.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	@Override
	protected void process() {
		// Limits the title to 18 characters, with the given message as the warning.
		titleWatcher = new EditTextWatcher(this, et_Title);
		titleWatcher.setInfomation("标题不能超过18字!", 18);
		et_Title.addTextChangedListener(titleWatcher);
	}

	/**
	 * Shows one cell per picture plus a trailing add tile. It reads images directly, and
	 * refreshGrid installs a fresh instance after each change.
	 */
	public class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}

		public int getCount() {
			// Always one more than the picture count, for the add tile.
			return images.size() + 1;
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile is drawn at position images.size(). When 9 pictures exist the tile sits
			// at position 9 and is hidden, so no more can be added.
			if (position == images.size()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Picture names are joined to the media host and loaded asynchronously.
				ImageLoader.getInstance().displayImage("http://media.example/"+images.get(position), holder.image);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * 上传多张图片
	 */
	private void doBatchUploadImage() {
		// Nothing happens when the selection is empty; otherwise the first file starts a chain in
		// which each finished upload starts the next.
		totalCount = Bimp.selectList.size();
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}

	private void batchUploadImage(String file) {
		// step.1 压缩图片
		byte[] data = ImageUtil.getImageByteData(file);
		// A file that fails compression is skipped: the chain moves to the next index, and after
		// the last one the dialog is closed.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			//跳过这张,接着上传下一张(最后一张后关闭进度框)
			if (++uploadCount < totalCount) {
				batchUploadImage(Bimp.selectList.get(uploadCount));
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			return;
		}

		// step.2 上传图片到服务器
		String ext = file.substring(file.lastIndexOf("."));
		// The extension is the text from the last dot, for example ".jpg" for "/sdcard/a.jpg".
		fileUploader.upload(data, ext, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				// Names arrive in completion order, and since the uploads run one at a time this
				// matches the selection order.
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
				// Runs after success or failure alike, so one failed picture does not stop the
				// rest.
				++uploadCount;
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

	/**
	 * 上传一张图片
	 * @param file
	 */
	private void singleUploadImage(String file) {
		// step.1 压缩图片
		byte[] data = ImageUtil.getImageByteData(file);
		// Compression failure aborts without any upload or dialog.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}

		// Same extension rule as the batch path, taken from the camera file's name.
		String ext = file.substring(file.lastIndexOf("."));
		fileUploader.upload(data, ext, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				images.add(fileName);
				refreshGrid();
				System.out.println("onUploadSuccess=========================="
						+ fileName);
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
				System.out.println("onUploadFiled=========================="
						+ msg);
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
	 * Uploads the recorded file path directly. Only on success are the slot fields replaced and
	 * the player shown with the clip length, so a failed upload keeps any earlier clip.
	 */
	private void uploadAudio(String file) {
		fileUploader.upload(file, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess=========================="
						+ fileName);
				// The server name is what gets saved, while the local path is what plays back
				// without a network fetch.
				uploadAudioName = fileName;
				localAudioPath = file;
				voice1.setVisibility(View.GONE);
				frame_layout.setVisibility(View.VISIBLE);
				voice2.setBackgroundResource(R.drawable.audio3_l);
				player.setVisibility(View.VISIBLE);
				player.setText(audioTime + "s");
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
				UIUtils.toast(act, "音频上传失败" + msg, Toast.LENGTH_SHORT, true);
				System.out.println("onUploadFiled=========================="
						+ msg);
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
	 * Like uploadAudio but for the video slot: on success it records the server name and local
	 * path and shows the preview frame.
	 */
	private void uploadVideo(String file) {
		fileUploader.upload(file, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess=========================="
						+ fileName);
				uploadVideoName=fileName;
				localVideoPath=file;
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
				System.out.println("onUploadFiled=========================="
						+ msg);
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
	 * 把imagelist集合中图片路径转为json格式的字符串
	 */
	private String getImageString() {
		// Builds a JSON array with one object per picture whose url and cut_url are both the same
		// name, so 2 pictures give a 2-element array. No pictures gives an empty string.
		String str="";
		if (images != null && images.size() != 0) {
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = null;
			for (String s : images) {
				map = new HashMap<String, String>();
				map.put("url", s);
				map.put("cut_url", s);
				data.add(map);
			}
			str = JsonUtils.getInstence().objToJson(data);
		} 
		return str;
		
	}
	/**
	 * Builds a JSON array of url objects, video first and then audio, skipping empty names. With
	 * neither present it returns an empty string rather than an empty array.
	 */
	private String getFileString() {
		String str="";
		List<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map = null;
		if (!TextUtils.isEmpty(uploadVideoName)) {
			 map=new HashMap<String, String>();
			map.put("url", uploadVideoName);
			data.add(map);
		}if (!TextUtils.isEmpty(uploadAudioName)) {
			map=new HashMap<String, String>();
			map.put("url", uploadAudioName);
			data.add(map);
		}
		if (data.size()!=0) {
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}

	/**
	 * Installs a new adapter rather than notifying the old one, so the grid redraws from images.
	 */
	private void refreshGrid() {
		noScrollgridview.setAdapter(new GridAdapter());
	}

	/**
	 * Needs a network connection and no request in flight. Type "26" deletes by service id. On
	 * code 100 it broadcasts a list refresh and "service_close", then finishes.
	 */
	private void delectService(String serviceId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "26")
					.appendBody("service_id", serviceId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("update_service_adapter");
						sendBroadcast(intent);
						Intent intent2 = new Intent("service_close");
						sendBroadcast(intent2);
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
		// Both receivers registered in setEvent are removed here, and any player is released.
		unregisterReceiver(updateImageReceiver);
		unregisterReceiver(receiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
