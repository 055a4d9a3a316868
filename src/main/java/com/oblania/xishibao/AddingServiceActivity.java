/*
 * Screen for composing a new service listing with a title, a category, a price, a description of
 * at least 20 characters, one or more pictures (up to nine), and optionally one video and one
 * voice clip. Each picture, video or clip is uploaded through FileUploader as soon as it is
 * obtained, and only the names the server returns are kept, in images, uploadVideoName and
 * uploadAudioName. On submit, checkData validates the fields, URL-encodes them, builds JSON with
 * getImageString and getFileString, and posts everything through doAddService. Category choices
 * and batch picture selections arrive as broadcasts from other screens, while camera, recorder and
 * picker results come through onActivityResult. A single progressDialog is shared by all uploads
 * and the post, and the static Bimp fields are shared with the picture screens.
 */
package com.oblania.xishibao;

import android.app.Activity;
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
import android.net.Uri;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.github.ggilrong.widget.LimitedEditText;
import com.oblania.app.JobnewApplication;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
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

public class AddingServiceActivity extends BaseActivity {

	private TopBar topBar;

	//是否在播放当中
	private boolean playState = false;
	/**
	 * A fresh player is built for each playback in clickPlayingAudio; the previous one is released
	 * first, and the last one is released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private EditTextWatcher editWatcher;
	private EditTextWatcher titleWatcher;
	//字数限制
	private LimitedEditText limitedEditText;
	//标题
	private EditText et_Title;
	//价格
	private EditText et_Price;
	/**
	 * Non-null while a submit request is in flight; doAddService ignores further submits until
	 * onTaskDone clears it.
	 */
	private NetworkTask addServiceTask;
	/**
	 * Shared by every upload and by the submit; each caller shows it only if it is hidden and
	 * dismisses it only if it is showing, so overlapping callers don't stack dialogs.
	 */
	private CustomProgressDialog progressDialog = null;
	private Button add_service_submit;
	private FrameLayout frame_layout;
	private FrameLayout frame_video_layout;
	private RelativeLayout type_layout;
	private TextView type_text;

	/**
	 * The first view of each pair is the add button shown when no media is attached; the second
	 * sits inside the frame that shows the attached clip.
	 */
	private ImageView video1, video2;
	private ImageView voice1, voice2;
	private Button delect_video, delect_voice;
	private TextView player;
	private LayoutInflater inflater;
	private ExpandGridView noScrollgridview;
	/**
	 * Holds only the first adapter; refreshGrid installs a new GridAdapter without updating this
	 * field.
	 */
	private GridAdapter adapter;
	/**
	 * Set by receiver from an ACTION_UPDATE broadcast; checkData refuses to submit while it is
	 * empty.
	 */
	private String typeId;
	private String sData;

	/**
	 * Progress through Bimp.selectList during a batch upload; uploadCount is the index of the
	 * picture currently being sent.
	 */
	private int totalCount; 
	private int uploadCount;
	private BroadcastReceiver updateImageReceiver;

	/**
	 * Names returned by the server for the attached video and clip, or null when none is attached;
	 * getFileString includes each only when it is non-empty.
	 */
	private String uploadVideoName;
	private String uploadAudioName;
	private String localAudioPath;
	private int audioTime;
	/**
	 * Local path of the uploaded video, passed to the preview screen by clickPreview.
	 */
	private String localVideoPath;

	private FileUploader fileUploader;

	/**
	 * Broadcast action carrying the typeId and typeName extras of a chosen category.
	 */
	public static final String ACTION_UPDATE = "update_type";
	public BroadcastReceiver receiver;

	//拍摄照片
	public static final int REQUEST_TAKE_PHOTO = 0x01;
	//录制语音
	public static final int GET_VOICE = 0x02;
	//录制视频
	public static final int REQUEST_RECORD_VIDEO = 0x03;
	/**
	 * The four request codes differ so onActivityResult can route each result to its upload.
	 */
	public static final int GET_VIDEO = 0x04;


	//7.拍摄照片之后的图片文件
	private File file;
	//存储图片
	private ArrayList<String> images = new ArrayList<String>();


	@Override
	protected int initLayout() {
		// init runs before the layout id is returned, so the picture cap and the uploader are set
		// up before any view work.
		init();
		return R.layout.adding_or_edit_service;
	}

	private void init() {
		// Bimp.max is static and shared with the picture screens; 9 caps the grid, because
		// GridAdapter hides the add cell at nine pictures and the picker is given Bimp.max minus
		// the current count.
		Bimp.max = 9;
		fileUploader = new FileUploader();
	}

	@Override
	protected void initViews() {	
		// GridAdapter.getView inflates its cells with this, so it is assigned before the adapter
		// is attached.
		inflater=LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.add_service_management_tbr);
		topBar.setTitle("添加服务");
		et_Title = (EditText) findViewById(R.id.et_Title);
		et_Price = (EditText) findViewById(R.id.et_Price);
		limitedEditText = (LimitedEditText) findViewById(R.id.limitedEditText);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		add_service_submit = (Button)findViewById(R.id.add_service_submit);
		add_service_submit.setVisibility(View.VISIBLE);
		type_layout = (RelativeLayout)findViewById(R.id.type_layout);
		type_text = (TextView)findViewById(R.id.type_text);
		voice2 = (ImageView) findViewById(R.id.voice2);
		video2 = (ImageView) findViewById(R.id.video2);
		video1 = (ImageView) findViewById(R.id.video1);
		voice1 = (ImageView) findViewById(R.id.voice1);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
		delect_video = (Button) findViewById(R.id.delect_video);
		delect_voice = (Button) findViewById(R.id.delect_voice);
		player = (TextView) findViewById(R.id.player);
		// The dialog is created once and reused for every upload and the submit.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}


	@Override
	protected void setEvent() {
		// Only the left button acts, closing the screen without saving anything.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The grid has one more cell than images, and that last cell is the add button;
				// with 3 pictures, positions 0–2 open PhotoActivity at the tapped index and
				// position 3 opens the picker.
				if (position == images.size()) {
					showPickPictureDialog();
				} else {
					Intent intent = new Intent(AddingServiceActivity.this,PhotoActivity.class);
					intent.putStringArrayListExtra("images", images);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		// Action 1 means the selection screen has filled Bimp.selectList, which triggers a batch
		// upload; action 2 means the pictures in Bimp.del were deleted, so they are dropped here
		// and the grid is redrawn. A missing action defaults to 0 and is ignored.
		updateImageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					doBatchUploadImage();
				} else if (action == 2) {
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};

		// Unregistered in onDestroy.
		registerReceiver(updateImageReceiver,new IntentFilter("update_image_adapter"));

		// One shared listener handles both views and dispatches on the view id.
		type_layout.setOnClickListener(listener);
		add_service_submit.setOnClickListener(listener);

		//接收广播
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				typeId = intent.getStringExtra("typeId");
				String typeName = intent.getStringExtra("typeName");
				type_text.setText(typeName);
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
	}

	/**
	 * 录制视频
	 */
	public void clickVideo(View view) {
		// Opens a bottom dialog offering to record a new video or pick an existing file.
		showSelectVideoDialog();
	}
	/**
	 * 删除视频
	 */
	public void clickDelectVideo(View view) {
		// Deletion happens only on confirmation; the negative button just closes the dialog.
		new AlertDialog.Builder(ctx).setMessage("确定删除视频？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 * Only local state is reset here: the add button comes back and clearing uploadVideoName drops
	 * the video from getFileString.
	 */
	private void delectVideo(){
		video1.setVisibility(View.VISIBLE);
		frame_video_layout.setVisibility(View.GONE);
		sData = "没有视频";
		uploadVideoName = null;
	}

	/**
	 * 录制语音
	 */
	public void clickVoice(View view) {
		// VoiceActivity is expected to return the "time" and "path" extras, which are handled
		// under GET_VOICE.
		Intent intent = new Intent(ctx,VoiceActivity.class);
		startActivityForResult(intent,GET_VOICE);

	}
	/**
	 * 语音播放
	 */
	public void clickPlayingAudio(View view) {
		// playState works as a toggle: when false, a new player is started from a fixed file URL;
		// when true, playback is stopped.
		if(!playState){
			if(mediaPlayer != null){
				// The old player is released before it is replaced, so its native resources are
				// freed.
				mediaPlayer.release();
			}
			mediaPlayer = new  MediaPlayer();
			final String url = "file:///sdcard/my/voice.amr";
			try {
				// prepare() is synchronous, so start() follows directly; any exception is only
				// printed, which leaves playState false so the next tap tries again.
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				voice2.setBackgroundResource(R.drawable.audio_list_l);
				final AnimationDrawable animation = (AnimationDrawable)voice2.getBackground();
				animation.start();
				// The delete button is hidden during playback and restored in the completion
				// listener.
				delect_voice.setVisibility(View.GONE);
				playState = true;
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The UI is reset only while this playback is still marked active.
						if(playState){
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
		}else{
			//在播放状态下
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				playState = false;
			}else{
				playState=false;
			}
		}
	}

	/**
	 * 删除语音
	 */
	public void clickDelectVoice(View view){
		// Same confirmation pattern as clickDelectVideo.
		new AlertDialog.Builder(ctx).setMessage("确定删除语音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	private void delectVoice(){
		// Cleanup of the "voice" recording is handed to AudioRecorder, then the add-voice state is
		// restored; nulling uploadAudioName removes the clip from getFileString.
		AudioRecorder.scanOldFile("voice");
		voice1.setVisibility(View.VISIBLE);
		frame_layout.setVisibility(View.GONE);
		player.setVisibility(View.GONE);
		uploadAudioName = null;
	}

	/**
	 * 选择拍照的dialog
	 */
	private void showPickPictureDialog(){
		//1.创建拍摄图片要保存的文件
		file = FileUtils.getNewImageFile();
		//2.创建对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		//3.加载布局文件
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		//4.找控件
		TextView tv_take_photo =  (TextView) view.findViewById(R.id.tv_take_photo);
		TextView tv_select_photo =  (TextView) view.findViewById(R.id.tv_select_photo);
		TextView tv_window_cancel =  (TextView) view.findViewById(R.id.tv_window_cancel);
		//5.设置点击事件
		tv_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes into file, which was created when this dialog opened; its
				// REQUEST_TAKE_PHOTO result then uploads that path with singleUploadImage.
				PictureUtils.getInstance().takePhoto(AddingServiceActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});

		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the picker how many pictures may still be added, for example 9 − 4 = 5.
				// The picker is started without a result, so its selection comes back as an action
				// 1 broadcast.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(AddingServiceActivity.this,SelectPicActivity.class);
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

		//6.显示对话框
		dialog.setCancelable(false);
		// Content is set after show() so it replaces the layout AlertDialog installs on show;
		// bottom gravity and the input-method animation make it slide up like a sheet, and it is
		// not cancelable, so only its buttons close it.
		dialog.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		//设置window的动画
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	/**
	 * 选择上传拍摄的视频的dialog
	 */
	private void showSelectVideoDialog(){
		//2.创建对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		//3.加载布局文件
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		//4.找控件
		TextView tv_take_video =  (TextView) view.findViewById(R.id.tv_take_photo);
		// Reuses the photo sheet layout with relabelled buttons for recording or choosing a video
		// file.
		tv_take_video.setText("录制");
		TextView tv_select_video =  (TextView) view.findViewById(R.id.tv_select_photo);
		tv_select_video.setText("视频文件");
		TextView tv_window_cancel =  (TextView) view.findViewById(R.id.tv_window_cancel);
		//5.设置点击事件
		tv_take_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordVideo = new Intent(AddingServiceActivity.this,RecordVideoActivity.class);
				// RecordVideoActivity returns the recorded path in the "data" extra.
				startActivityForResult(recordVideo,REQUEST_RECORD_VIDEO);
				dialog.dismiss();
			}
		});

		tv_select_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker returns a content Uri, which onActivityResult converts to a file
				// path.
				PictureUtils.getInstance().selectVideo(act,GET_VIDEO);
				dialog.dismiss();
			}
		});

		tv_window_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//6.显示对话框
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		//设置window的动画
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	/**
	 * Plays the local copy of the uploaded video, which is null until a video upload has
	 * succeeded.
	 */
	public void clickPreview(View view) {
		Intent intent = new Intent(this,RecordVideoPlaybackActivity.class);
		intent.putExtra("preview", true);
		intent.putExtra("auto", true);
		intent.putExtra("video", localVideoPath);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled captures leave the screen unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				//拍摄照片后上传
				if(file!=null){
					String path = file.getAbsolutePath();
					if(!TextUtils.isEmpty(path)){
						singleUploadImage(path);
					}
				}
				break;
			case GET_VOICE:
				//录音之后上传
				audioTime = data.getIntExtra("time",0);
				String path = data.getStringExtra("path");
				uploadAudio(path);
				break;
			case REQUEST_RECORD_VIDEO:
				String pathVideo = data.getStringExtra("data");
				uploadVideo(pathVideo);
				break;
			case GET_VIDEO:
				if(resultCode==Activity.RESULT_OK){
					Uri uri = data.getData();
					// The content Uri is turned into a filesystem path for the path-based upload.
					String path1 = PictureUtils.getInstance().getPath(this,uri);
					System.out.println("获取到选择视频文件的路径path============================="+path1);
					uploadVideo(path1);
				}
				break;
			default:
				break;		
			}	
		}
	}

	/**
	 * Fields are checked in a fixed order (title, category, price, description, pictures), and the
	 * first failure shows a toast and stops. Title, description and the two JSON strings are
	 * URL-encoded as UTF-8, so "A B" becomes "A+B"; price and typeId are sent as typed.
	 */
	private void checkData(){
		String title = et_Title.getText().toString();
		if(TextUtils.isEmpty(title)){
			UIUtils.toast(act, "请完善标题", Toast.LENGTH_SHORT);
		}else{
			//编码
			try {
				title = URLEncoder.encode(title,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(TextUtils.isEmpty(typeId)){
				Toast.makeText(ctx, "请选择分类", Toast.LENGTH_SHORT).show();
			}else{
				String price = et_Price.getText().toString();
				if(TextUtils.isEmpty(price)){
					UIUtils.toast(act, "请输入价格", Toast.LENGTH_SHORT);
				}else{
					String content = limitedEditText.getText().toString();
					if(TextUtils.isEmpty(content)){
						UIUtils.toast(act, "请输入详细说明", Toast.LENGTH_SHORT);
					}else if(content.length()<20){
						//服务详情描述不能少于20字!
						UIUtils.toast(act, "服务详情描述不能少于20字!",Toast.LENGTH_SHORT);
					}else{
						//编码
						try {
							content = URLEncoder.encode(content,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Pictures are required while video and voice are optional, so fileString
						// may be sent empty.
						String imagesString = getImageString();
						if(TextUtils.isEmpty(imagesString)){
							Toast.makeText(ctx, "请添加服务图片", Toast.LENGTH_SHORT).show();
						}else{
							//编码
							try {
								imagesString = URLEncoder.encode(imagesString,"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							String fileString = getFileString();
							if(!TextUtils.isEmpty(fileString)){
								//编码
								try {
									fileString = URLEncoder.encode(fileString,"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							System.out.println("imagesString==========="+imagesString+"===="+fileString);
							doAddService(title, typeId, price, content, imagesString, fileString);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a request with type "13", the listing fields, the current location from
	 * JobnewApplication.mLocation, and the user and shop ids. Does nothing if a previous submit is
	 * still running.
	 */
	private void doAddService(String title,String typeId,String price,String content,String images,String files){
		if(addServiceTask==null){
			System.out.println("经纬度longitude="+JobnewApplication.mLocation.getLongitude()+"latitude="+JobnewApplication.mLocation.getLatitude());
			addServiceTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "13")
					.appendBody("title", title)
					.appendBody("service_type", typeId)
					.appendBody("price",price)
					.appendBody("content", content)
					.appendBody("image_urls",images)
					.appendBody("file_urls",files)
					.appendBody("longitude", JobnewApplication.mLocation.getLongitude()+"")
					.appendBody("latitude", JobnewApplication.mLocation.getLatitude()+"")
					.appendBody("user_id", JobnewApplication.user.user_id)
					.appendBody("shop_id", JobnewApplication.user.shop_id);
			addServiceTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result================="+result);
					Response rs = Response.parse(result);
					// Code 100 means success: the broadcast tells the listing screen to refresh
					// and this screen closes. Any other code shows the server message and keeps
					// the form as it is.
					if (rs.code == 100) {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
						//发送广播通知刷新界面
						Intent intent = new Intent("update_service_adapter");
						sendBroadcast(intent);
						finish();
					}else{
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
					// Errors are only printed; no toast is shown.
					System.out.println("error================="+error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Clearing the task allows another submit after this one ends.
					addServiceTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// The category screen is opened with type 1; receiver picks up typeId and typeName
			// from ACTION_UPDATE broadcasts.
			case R.id.type_layout:
				intent = new Intent(ctx,ServiceOrWorkTypeActivity.class);
				intent.putExtra("type", 1);//服务
				break;
			case R.id.add_service_submit:
				checkData();
				break;
			default:
				break;
			}
			// Only the category case sets an intent; submit runs checkData inline.
			if(intent!=null)startActivity(intent);
		}
	};

	@Override
	protected void process() {
		// Title input is watched with a limit of 18 and the message shown when it is exceeded.
		titleWatcher = new EditTextWatcher(this,et_Title);
		titleWatcher.setInfomation("标题不能超过18字!", 18);
		et_Title.addTextChangedListener(titleWatcher);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in setEvent are removed here, and the last player is released.
		unregisterReceiver(updateImageReceiver);
		unregisterReceiver(receiver);
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}

	//逐个上传图片
	private void doBatchUploadImage() {
		// Pictures are sent one at a time: the first starts here and each later one starts from
		// the previous onUploadDone. An empty selection does nothing.
		totalCount = Bimp.selectList.size();
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}

	/**
	 * Uploads one picture of the batch; if it cannot be read or compressed, it is skipped and the
	 * next one starts, and the dialog is closed after the last.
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
			return;
		}

		// Takes the extension including the dot, so "/x/a.jpg" gives ".jpg".
		String type = file.substring(file.lastIndexOf("."));

		//上传图片
		fileUploader.upload(data,type, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				// Since uploads run one after another, names are appended in selection order.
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
				// With totalCount 3, the third onUploadDone raises uploadCount to 3, which ends
				// the chain and closes the dialog.
				uploadCount++;
				if (uploadCount < totalCount) {
					//递归调用(既上传完第n张,上第n+1张)
					batchUploadImage(Bimp.selectList.get(uploadCount));
				} else if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	//单张图片上传
	private void singleUploadImage(String file) {
		// Same compression and upload as the batch path, but for the single camera photo, with the
		// dialog closed as soon as it finishes.
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}

		String type = file.substring(file.lastIndexOf("."));

		//上传图片
		fileUploader.upload(data,type, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				images.add(fileName);
				refreshGrid();
				System.out.println("onUploadSuccess=========================="+fileName);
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
				System.out.println("onUploadFiled=========================="+msg);
			}

			@Override
			public void onUploadDone() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void uploadAudio(String file) {
		// Uses the path-based upload; a successful upload replaces any earlier clip, so only one
		// is kept.
		fileUploader.upload(file, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				//并给控件赋值显示上传成功的音频
				System.out.println("onUploadSuccess=========================="+fileName);
				// The server name is stored for getFileString, and the local path and duration
				// feed the clip view.
				uploadAudioName = fileName;
				localAudioPath = file;

				voice1.setVisibility(View.GONE);
				frame_layout.setVisibility(View.VISIBLE);
				voice2.setBackgroundResource(R.drawable.audio3_l);
				player.setVisibility(View.VISIBLE);
				player.setText(audioTime+"s");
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
				System.out.println("onUploadFiled=========================="+msg);
			}

			@Override
			public void onUploadDone() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void uploadVideo(String file) {
		fileUploader.upload(file,new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				//并给控件赋值显示上传成功的视频
				System.out.println("onUploadSuccess=========================="+fileName);
				// Replaces any earlier video name, so at most one video is submitted.
				uploadVideoName = fileName;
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
				System.out.println("onUploadFiled=========================="+msg);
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
	 * Builds a JSON array with one object per picture, with "url" and "cut_url" both set to the
	 * server name; an empty list gives "", which checkData treats as no pictures.
	 */
	private String getImageString(){
		String result = "";
		if(images==null||images.size()==0)return result;

		List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();

		for(String img:images){
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("url",img);
			map.put("cut_url",img);
			data.add(map);
		}
		result = JsonUtils.getInstence().objToJson(data);
		return result;
	}

	/**
	 * Lists the video first and the voice clip second, each as an object with a "url" key; returns
	 * "" when neither is attached.
	 */
	private String getFileString(){
		String result = "";
		List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		if(!TextUtils.isEmpty(uploadVideoName)){
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("url", uploadVideoName);
			data.add(map);
		}
		if(!TextUtils.isEmpty(uploadAudioName)){
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("url", uploadAudioName);
			data.add(map);
		}
		if(data.size()!=0){
			result = JsonUtils.getInstence().objToJson(data);
		}
		return result;
	}

	private void refreshGrid() {
		// Installing a new adapter forces every cell to rebind with the current images.
		noScrollgridview.setAdapter(new GridAdapter());
	}

	/**
	 * Shows one cell per uploaded picture plus a trailing add cell, which is why getCount returns
	 * images.size() + 1.
	 */
	public class GridAdapter extends BaseAdapter {

		public class ViewHolder {
			public ImageView image;
		}

		@Override
		public int getCount() {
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
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}

			// The last cell is the add icon; it is hidden once the grid holds Bimp.max pictures,
			// so with 9 pictures cell 9 disappears.
			if (pos ==images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if (pos == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Stored names are server-relative, so they are prefixed with the image host
				// before loading.
				ImageLoader.getInstance().displayImage("http://images.example/"+images.get(pos),holder.image);
			}
			return view;
		}
	}
}
