/*
 * Lets a shop user create a new commodity or edit an existing one and then submit it to the
 * server. The mode depends on the intent: with no CommodityDetailBean extra the screen starts
 * blank in add mode, and with one it starts in update mode, with title, category, specifications,
 * price/stock rows, pictures, voice and video copied into activity fields and shown. Pictures,
 * video and voice are uploaded as soon as they are picked or recorded, and only the returned
 * server names are kept. Category, specification and price/stock choices arrive later through
 * broadcasts whose "what" extra says which is which. checkData validates and encodes everything,
 * and doAddCommodity sends one POST whose type value selects add or update according to whether
 * the bean carries a produce id.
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
import com.oblania.bean.CommodityDetailBean;
import com.oblania.bean.CommodityPriceStore;
import com.oblania.bean.FileBean;
import com.oblania.bean.PictureBean;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.constant.Constant;
import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.switchbutton.SwitchButton;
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

/**
 * The base activity calls initLayout, initViews, setEvent and process. The code relies on
 * initViews running before setEvent, because setEvent attaches listeners to views that initViews
 * looks up.
 */
public class EditCommodityActivity extends BaseActivity {

	/**
	 * Set once in initViews, to EDIT_ACTION_ADD when no bean came with the intent and to
	 * EDIT_ACTION_UPDATE otherwise. It decides whether the single submit button or the save/delete
	 * layout is shown.
	 */
	private int action;
	private static final int EDIT_ACTION_ADD = 1;
	private static final int EDIT_ACTION_UPDATE = 2;

	private TopBar topBar;
	private EditText et_Title;
	private LimitedEditText limitedEditText;
	private ExpandGridView noScrollgridview;
	private LinearLayout edit_commodity_layout;
	private Button delete_commodity, save_commodity, add_commodity_submit;
	private RelativeLayout commodity_type_layout, specifications_layout,
			price_layout;
	private TextView type_text, specifications_text, player;
	private SwitchButton sellSwitchButton, rentSwitchButton;
	private CustomProgressDialog progressDialog = null;
	private GridAdapter adapter;
	private File file;
	private EditTextWatcher titleWatcher;
	private FileUploader fileUploader;
	/**
	 * Server file names of the uploaded pictures, in grid order. GridAdapter shows one extra "add"
	 * cell after them, and getImageString turns them into the image_urls JSON.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private CommodityDetailBean commodityDetailBean;
	/**
	 * Id of the selected child category. The specification screen will not open while it is empty,
	 * and onTypeSelected resets specifications and prices when it changes.
	 */
	private String commodityTypeChildrenId;
	/**
	 * Server names returned by the uploader, or the URLs loaded from the bean. An empty string
	 * means no voice or video, and getFileString then leaves that entry out.
	 */
	private String uploadVideoName, uploadAudioName;
	private ArrayList<SpecificationsBean> specifications;
	/**
	 * One row per combination of specification child ids. onSpecificationSelected rebuilds it, a
	 * what=3 broadcast replaces it, and getPriceStoreString serializes it.
	 */
	private ArrayList<CommodityPriceStore> priceStore;
	/**
	 * Set only when an upload made in this session succeeds. Preview and playback use these local
	 * files first and fall back to the server name when they are empty.
	 */
	private String localVideoPath, localAudioPath;
	/**
	 * Progress through Bimp.selectList during a batch upload: uploadCount is the index being sent
	 * and totalCount is the list size taken at the start.
	 */
	private int uploadCount, totalCount;

	// 录音
	public static final int REQUEST_RECORD_VOICE = 0;
	// 语音
	public static final int GET_VOICE = 4;
	// 语音时长
	private int audioTime;
	private ImageView voice1, voice2, video1, video2;
	private Button delect_video, delect_voice;
	private FrameLayout frame_layout, frame_video_layout;
	/**
	 * True from a successful start in clickPlayingAudio until playback completes or the user taps
	 * again to stop.
	 */
	private boolean playState = false;// 播放状态
	private MediaPlayer mediaPlayer;
	private BroadcastReceiver updateImageReceiver;
	private LayoutInflater inflater;
	private NetworkTask addCommodityTask;
	// 拍视频
	public static final int REQUEST_RECORD_VIDEO = 2;
	// 选视频
	public static final int GET_VIDEO = 1;
	// 拍照
	public static final int REQUEST_TAKE_PHOTO = 3;

	@Override
	protected int initLayout() {
		return R.layout.adding_or_edit_commodity;
	}

	@Override
	protected void initViews() {
		// init has to run first because it loads commodityDetailBean from the intent, and the null
		// check below uses that to choose the mode.
		this.init();
		topBar = (TopBar) findViewById(R.id.add_commodity_management_tbr);
		if (commodityDetailBean == null) {
			topBar.setTitle("添加商品");
			action = EDIT_ACTION_ADD;
			// Add mode gets an empty bean so that initData and setView can read its getters the
			// same way they do in update mode.
			commodityDetailBean = new CommodityDetailBean();
		} else {
			topBar.setTitle("修改商品");
			action = EDIT_ACTION_UPDATE;
		}
		et_Title = (EditText) findViewById(R.id.et_Title);
		et_Title.setMovementMethod(ScrollingMovementMethod.getInstance());
		limitedEditText = (LimitedEditText) findViewById(R.id.limitedEditText);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A single progress dialog is shared by the delete, submit and every upload callback,
		// which is why the callbacks check isShowing before showing or dismissing it.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);

		commodity_type_layout = (RelativeLayout) findViewById(R.id.commodity_type_layout);
		specifications_layout = (RelativeLayout) findViewById(R.id.specifications_layout);
		price_layout = (RelativeLayout) findViewById(R.id.price_layout);
		type_text = (TextView) findViewById(R.id.type_text);
		specifications_text = (TextView) findViewById(R.id.specifications_text);
		sellSwitchButton = (SwitchButton) findViewById(R.id.sell_switchButton);
		rentSwitchButton = (SwitchButton) findViewById(R.id.rent_switchButton);

		voice2 = (ImageView) findViewById(R.id.voice2);
		video2 = (ImageView) findViewById(R.id.video2);

		video1 = (ImageView) findViewById(R.id.video1);
		voice1 = (ImageView) findViewById(R.id.voice1);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
		delect_video = (Button) findViewById(R.id.delect_video);
		delect_voice = (Button) findViewById(R.id.delect_voice);
		player = (TextView) findViewById(R.id.player);

		edit_commodity_layout = (LinearLayout) findViewById(R.id.edit_commodity_layout);
		add_commodity_submit = (Button) findViewById(R.id.add_commodity_submit);
		save_commodity = (Button) findViewById(R.id.save_btn);
		delete_commodity = (Button) findViewById(R.id.delect_btn);
		if (action == EDIT_ACTION_ADD) {
			add_commodity_submit.setVisibility(View.VISIBLE);
		} else if (action == EDIT_ACTION_UPDATE) {
			edit_commodity_layout.setVisibility(View.VISIBLE);
		}
		// initData ends in setView, which writes into the views, so it must run only after every
		// findViewById above.
		initData();
	}

	private void init() {
		inflater = LayoutInflater.from(act);
		// Caps the picture count at 9. The grid hides its add cell when it reaches this number,
		// and the gallery pick gets 9 minus the current count.
		Bimp.max = 9;
		fileUploader = new FileUploader();
		commodityDetailBean = (CommodityDetailBean) getIntent()
				.getSerializableExtra("commodityDetailBean");
	}

	private void initData() {
		commodityTypeChildrenId = commodityDetailBean.getProduce_kind();

		// Existing pictures enter the images list as their stored URLs, the same form new uploads
		// add.
		if (commodityDetailBean.getPicList() != null)
		for (PictureBean pb : commodityDetailBean.getPicList()) {
			images.add(pb.getUrl());
		}

		if (commodityDetailBean.getFileList() != null) {
			for (FileBean file : commodityDetailBean.getFileList()) {
				// Per the inline notes, file_type 1 is voice and 2 is video. Entries with empty
				// URLs are skipped, and if several of one type exist the last one in the list
				// wins.
				if (file.getFile_type() == 1
						&& !TextUtils.isEmpty(file.getUrl())) {
					// 语音
					uploadAudioName = file.getUrl();
				}
				if (file.getFile_type() == 2
						&& !TextUtils.isEmpty(file.getUrl())) {
					// 视频
					uploadVideoName = file.getUrl();
				}
			}
		}

		specifications = commodityDetailBean.getProduceTypeList();
		priceStore = commodityDetailBean.getStorageList();
		System.out.println("priceStore========================" + priceStore);
		this.setView();
	}

	private void setView() {
		if (!TextUtils.isEmpty(commodityDetailBean.getTitle()))
			et_Title.setText(commodityDetailBean.getTitle());
		if (!TextUtils.isEmpty(commodityDetailBean
				.getProduce_parent_kind_name())
				&& !TextUtils.isEmpty(commodityDetailBean
						.getProduce_children_kind_name())) {
			type_text.setText(commodityDetailBean
					.getProduce_parent_kind_name()
					+ "-"
					+ commodityDetailBean.getProduce_children_kind_name());
		}

		// Joins the specification names with "-", for example two specifications named Color and
		// Size give "Color-Size". A single one gives just its name.
		String specificationStr = "";
		for (SpecificationsBean sb : specifications) {
			if (TextUtils.isEmpty(specificationStr)) {
				specificationStr = sb.getProduce_type_name();
			} else {
				specificationStr += "-" + sb.getProduce_type_name();
			}
		}
		specifications_text.setText(specificationStr);
		if (!TextUtils.isEmpty(commodityDetailBean.getContent()))
			limitedEditText.setText(commodityDetailBean.getContent());
		// Only the exact string "1" turns a switch on. Any other value, null included, leaves it
		// off.
		if ("1".equals(commodityDetailBean.getIs_rent())) {
			rentSwitchButton.setChecked(true);
		} else {
			rentSwitchButton.setChecked(false);
		}
		if ("1".equals(commodityDetailBean.getIs_sale())) {
			sellSwitchButton.setChecked(true);
		} else {
			sellSwitchButton.setChecked(false);
		}
		this.setMediaData();
	}

	// 设置视频和语音的数据
	private void setMediaData() {
		// Built here, after images has been filled in initData, so the first layout already shows
		// the existing pictures.
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);

		// An existing video hides the add icon and shows the frame that holds the preview and
		// delete buttons. An existing voice does the same for audio and also shows the length
		// label.
		if (!TextUtils.isEmpty(uploadVideoName)) {
			video1.setVisibility(View.GONE);
			frame_video_layout.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(uploadAudioName)) {
			voice1.setVisibility(View.GONE);
			frame_layout.setVisibility(View.VISIBLE);

			voice2.setBackgroundResource(R.drawable.audio3_l);
			player.setVisibility(View.VISIBLE);
			player.setText(audioTime + "s");
		}
	}

	/**
	 * 录制语音
	 * 
	 * @param v
	 */
	public void clickVoice(View v) {
		// The recording screen's answer comes back in onActivityResult under GET_VOICE, carrying
		// "time" and "path" extras.
		Intent intent = new Intent(ctx, VoiceActivity.class);
		startActivityForResult(intent, GET_VOICE);
	}

	/**
	 * 录制视频
	 * 
	 * @param v
	 */
	public void clickVideo(View v) {
		showSelectVideoDialog();
	}

	/**
	 * 删除语音按钮
	 * 
	 * @param v
	 */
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
	 * 删除视频按钮
	 * 
	 * @param v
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

	private void delectVoice() {
		AudioRecorder.scanOldFile("voice");
		voice1.setVisibility(View.VISIBLE);
		frame_layout.setVisibility(View.GONE);
		player.setVisibility(View.GONE);
		// Clearing the name drops the voice from getFileString on the next submit. The server copy
		// itself is not touched here.
		uploadAudioName = "";
	}

	private void delectVideo() {
		video1.setVisibility(View.VISIBLE);
		frame_video_layout.setVisibility(View.GONE);
		// As with voice, an empty name means the video is left out of file_urls on submit.
		uploadVideoName = "";
	}

	private void delectCommodity(String produceId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// The null check blocks a second delete while one is in flight, because onTaskDone is what
		// resets networkTask to null.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "25")
					.appendBody("produce_id", produceId);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					Response rs = Response.parse(result);
					// A code of 100 counts as success. Two broadcasts go out, one that refreshes a
					// commodity adapter and one tagged delCommodity, before this screen closes.
					// Any other code only shows the server message.
					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent("update_commodity_adapter");
						sendBroadcast(intent);

						Intent intent1 = new Intent("update_commodity_data");
						intent1.putExtra("delOrEditCommodity", "delCommodity");
						sendBroadcast(intent1);
						finish();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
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
					// Runs after success or error, so the dialog is closed and the next delete tap
					// can build a fresh task.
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
	protected void setEvent() {
		// All the buttons and rows share one listener that switches on the view id.
		add_commodity_submit.setOnClickListener(listener);
		save_commodity.setOnClickListener(listener);
		delete_commodity.setOnClickListener(listener);
		commodity_type_layout.setOnClickListener(listener);
		specifications_layout.setOnClickListener(listener);
		price_layout.setOnClickListener(listener);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The cell just past the last picture is the add cell. With 3 pictures,
						// positions 0 to 2 open PhotoActivity at that index and position 3 opens
						// the picker dialog.
						if (position == images.size()) {
							showPickPictureDialog();
						} else {
							Intent intent = new Intent(
									EditCommodityActivity.this,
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
				// action 1 means gallery selection has finished, so the paths in Bimp.selectList
				// are uploaded. action 2 means pictures were removed in the viewer, so every name
				// in Bimp.del is taken out of images and the grid is rebuilt.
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
		registerReceiver(updateImageReceiver, new IntentFilter(
				"update_image_adapter"));

		// Handles choices made on the category, specification and price screens. "what" 1 is a
		// category, 2 is specifications, and 3 replaces the whole price/stock list.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int what = intent.getIntExtra("what", 0);
				switch (what) {
				case 1:
					onTypeSelected(intent);
					break;
				case 2:
					onSpecificationSelected(intent);
					break;
				case 3:
					priceStore = (ArrayList<CommodityPriceStore>) intent
							.getSerializableExtra("priceStore");
					System.out.println("test==================="
							+ getPriceStoreString());
					break;
				}
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_ATTRIBUTE));
	}

	/**
	 * Resets only when no category was chosen before or the new id differs, so picking the same
	 * category again keeps the specifications and prices. A real change clears the specification
	 * list, its text, both switches and the price rows, because all of them belong to the old
	 * category.
	 */
	private void onTypeSelected(Intent intent) {
		String id = intent.getStringExtra("commodityTypeChildrenId");
		if (TextUtils.isEmpty(commodityTypeChildrenId)
				|| !commodityTypeChildrenId.equals(id)) {
			commodityTypeChildrenId = id;
			type_text.setText(intent.getStringExtra("typeName") + "-"
					+ intent.getStringExtra("commodityTypeChildrenName"));
			if (specifications != null) {
				specifications.clear();
			}
			specifications_text.setText("");
			// 清空数据
			sellSwitchButton.setChecked(false);
			rentSwitchButton.setChecked(false);
			if (priceStore != null) {
				priceStore.clear();
			}
		}
	}

	/**
	 * Replaces the specifications and rebuilds priceStore with one row per child id, or per pair
	 * of child ids when there are two specifications. With 0 or more than 2 specifications no ids
	 * are produced and priceStore becomes empty.
	 */
	private void onSpecificationSelected(Intent intent) {
		specifications = (ArrayList<SpecificationsBean>) intent
				.getSerializableExtra("specifications");
		System.out.println("specifications=======================" + specifications);
		String specificationsStr = "";
		for (SpecificationsBean bean : specifications) {
			if ("".equals(specificationsStr)) {
				specificationsStr += bean.getProduce_type_name();
			} else {
				specificationsStr += "-" + bean.getProduce_type_name();
			}
		}
		specifications_text.setText(specificationsStr);
		List<String> ids = new ArrayList<String>();
		if (specifications.size() == 1) {
			for (SpecificationsTypeBean typeBean : specifications.get(0)
					.getChildrenlist()) {
				ids.add(typeBean.getProduce_type_children_id());
			}
		} else if (specifications.size() == 2) {
			for (SpecificationsTypeBean tb1 : specifications.get(0)
					.getChildrenlist()) {
				String temp = tb1.getProduce_type_children_id();
				for (SpecificationsTypeBean tb2 : specifications.get(1)
						.getChildrenlist()) {
					ids.add(temp + "," + tb2.getProduce_type_children_id());
				}
			}
		}
		// For each new id, an old row with the same id is kept along with its entered prices. When
		// the scan reaches the last old row without a match, a blank row is added. For example,
		// old a1 and a2 with new ids a1 and a3 keep the old a1, add a blank a3 and drop a2.
		ArrayList<CommodityPriceStore> temp = new ArrayList<CommodityPriceStore>();
		if (priceStore == null || priceStore.size() == 0) {
			for (String id : ids) {
				CommodityPriceStore newCps = new CommodityPriceStore();
				newCps.setProduce_type_children_id(id);
				temp.add(newCps);
			}
		} else {
			for (String id : ids) {
				for (int i = 0; i < priceStore.size(); i++) {
					if (id.equals(priceStore.get(i)
							.getProduce_type_children_id())) {
						temp.add(priceStore.get(i));
						break;
					} else if (i == priceStore.size() - 1) {
						CommodityPriceStore newCps = new CommodityPriceStore();
						newCps.setProduce_type_children_id(id);
						temp.add(newCps);
					}
				}
			}			
		}
		priceStore = temp;
		System.out.println("priceStore=========================" + priceStore);
	}

	// 把规格名字拼接到价格库存设置
	private void setSpecificationName() {
		for (CommodityPriceStore cps : priceStore) {
			String name = "";
			if (!TextUtils.isEmpty(cps.getProduce_type_children_id())) {
				String[] ids = cps.getProduce_type_children_id().split(",");
				for (String id : ids) {
					for (SpecificationsBean sb : specifications) {
						for (SpecificationsTypeBean stb : sb.getChildrenlist()) {
							if (id.equals(stb.getProduce_type_children_id())) {
								if (TextUtils.isEmpty(name)) {
									name = stb.getProduce_type_children_name();
								} else {
									name += "-"
											+ stb.getProduce_type_children_name();
								}
							}
						}
					}
				}
			}
			cps.setSpecificationsName(name);
		}
	}

	private void showSelectVideoDialog() {
		// Reuses the photo-picker layout with relabelled options. The dialog cannot be cancelled
		// by outside touch or back, and it sits at the bottom of the screen with the input-method
		// animation.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		View view = View.inflate(ctx, R.layout.select_photo_window, null);
		TextView tv_take_video = (TextView) view
				.findViewById(R.id.tv_take_photo);
		tv_take_video.setText("录制");
		TextView tv_select_video = (TextView) view
				.findViewById(R.id.tv_select_photo);
		tv_select_video.setText("视频文件");
		TextView tv_window_cancel = (TextView) view
				.findViewById(R.id.tv_window_cancel);
		tv_take_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordVideo = new Intent(EditCommodityActivity.this,
						RecordVideoActivity.class);
				startActivityForResult(recordVideo, REQUEST_RECORD_VIDEO);
				dialog.dismiss();
			}
		});
		tv_select_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen video comes back as a content Uri in onActivityResult under
				// GET_VIDEO.
				PictureUtils.getInstance().selectVideo(
						act, GET_VIDEO);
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

	private void showPickPictureDialog() {
		// The target file is created before the dialog opens. The REQUEST_TAKE_PHOTO result
		// carries no path, so it reads this same field to find the photo.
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
				// 拍照
				PictureUtils.getInstance().takePhoto(
						EditCommodityActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 图库
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(EditCommodityActivity.this,
						SelectPicActivity.class);
				// Opened without expecting a result, because the selection comes back through the
				// update_image_adapter broadcast with action 1.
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
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_VIDEO:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// Turns the content Uri into a file path, because uploadVideo uploads from a
					// path.
					String path = PictureUtils.getInstance().getPath(this, uri);
					System.out.println("获取到选择视频文件的路径path=============================" + path);
					this.uploadVideo(path);
				}
				break;
			case REQUEST_RECORD_VIDEO:
				// 视频
				String path = data.getStringExtra("data");
				this.uploadVideo(path);
				break;
			case REQUEST_TAKE_PHOTO:
				// 拍照
				if (file != null) {
					String imagePath = file.getAbsolutePath();
					if (!TextUtils.isEmpty(imagePath)) {
						singleUploadImage(imagePath);
					}
				}
				break;
			case GET_VOICE:
				// 语音录制
				audioTime = data.getIntExtra("time", 0);
				String audioPath = data.getStringExtra("path");
				this.uploadAudio(audioPath);
				break;
			}
		}
	}

	/**
	 * Checks run in screen order and each failure stops with a toast: title, category,
	 * specifications, sell/rent, price rows, description, pictures. Title, description, image JSON
	 * and file JSON are URL-encoded as UTF-8, while the price/stock JSON is passed as built.
	 */
	private void checkData() {
		String title = et_Title.getText().toString();
		if (TextUtils.isEmpty(title)) {
			UIUtils.toast(act, "请输入标题", Toast.LENGTH_SHORT);
			return;
		} else {
			try {
				// Java always supports UTF-8, so the catch keeps the unencoded title only in
				// theory.
				title = URLEncoder.encode(title, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(commodityTypeChildrenId)) {
			Toast.makeText(ctx, "请选择分类", Toast.LENGTH_SHORT).show();
			return;
		} else if (specifications == null || specifications.size() == 0) {
			Toast.makeText(ctx, "请设置规格", Toast.LENGTH_SHORT).show();
			return;
		} else if (!sellSwitchButton.isChecked() && !rentSwitchButton.isChecked()) {
			Toast.makeText(ctx, "请选择出租或出售", Toast.LENGTH_SHORT).show();
			return;
		} 
		// Empty only when priceStore is null or has no rows. Rows whose prices were never filled
		// in still produce JSON.
		String priceStoreString = this.getPriceStoreString();
		if (TextUtils.isEmpty(priceStoreString)) {
			Toast.makeText(ctx, "请设置价格和库存", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String content = limitedEditText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			UIUtils.toast(act, "请输入详细说明", Toast.LENGTH_SHORT);
			return;
		} else if (content.toString().length() < 20) {
			UIUtils.toast(act, "商品详情描述不能少于20字!", Toast.LENGTH_SHORT);
			return;
		} else {
			try {
				content = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String imagesString = this.getImageString();
		if (TextUtils.isEmpty(imagesString)) {
			Toast.makeText(ctx, "请添加商品图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			try {
				imagesString = URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Voice and video are optional: an empty string is sent when neither exists.
		String fileString = this.getFileString();
		if (!TextUtils.isEmpty(fileString)) {
			try {
				fileString = URLEncoder.encode(fileString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		System.out.println("imagesString===========" + imagesString + "===="
				+ fileString);

		String isSell;
		if (sellSwitchButton.isChecked()) {
			isSell = "1";
		} else {
			isSell = "0";
		}
		String isRent;
		if (rentSwitchButton.isChecked()) {
			isRent = "1";
		} else {
			isRent = "0";
		}
		// The category id was already checked to be non-empty above, so the concatenation only
		// yields its text.
		doAddCommodity(title, commodityTypeChildrenId + "",
				isSell, isRent, priceStoreString, content, imagesString, fileString);
	}

	private void doAddCommodity(String title, String typeId, String isSell,
			String isRent, String priceStore, String content, String images,
			String files) {
		// The null check keeps a double tap from sending two submissions, since onTaskDone clears
		// the field after each request.
		if (addCommodityTask == null) {
			addCommodityTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("title", title)
					.appendBody("op_produce_type", priceStore)
					.appendBody("content", content)
					.appendBody("image_urls", images)
					.appendBody("file_urls", files)
					.appendBody("is_sale", isSell)
					.appendBody("is_rent", isRent)
					.appendBody("user_id", JobnewApplication.user.user_id)
					.appendBody("shop_id", JobnewApplication.user.shop_id)
					.appendBody("produce_kind", typeId);

			// A produce id on the bean makes this an update of that commodity. Without one, the
			// same fields are posted as a new commodity.
			if (commodityDetailBean != null
					&& !TextUtils.isEmpty(commodityDetailBean.getProduce_id())) {
				addCommodityTask.appendBody("produce_id",
						commodityDetailBean.getProduce_id());
				// 提交修改商品
				addCommodityTask.appendBody("type", "22");
			} else {
				// 添加商品
				addCommodityTask.appendBody("type", "20");
			}

			addCommodityTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result=================" + result);
					Response rs = Response.parse(result);
					// On success every mode sends update_commodity_adapter. Only an edit also
					// sends update_commodity_data tagged editCommodity. The screen then closes.
					if (rs.code == 100) {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
						Intent intent = new Intent("update_commodity_adapter");
						sendBroadcast(intent);
						if (commodityDetailBean != null
								&& !TextUtils.isEmpty(commodityDetailBean
										.getProduce_id())) {
							Intent intent1 = new Intent(
									"update_commodity_data");
							intent1.putExtra("delOrEditCommodity",
									"editCommodity");
							sendBroadcast(intent1);
						}
						finish();
					} else {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// An image or media upload may already have the shared dialog open, so it is
					// only shown when hidden.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error=================" + error);
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					addCommodityTask = null;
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
			// Only the navigation cases set intent, and the single startActivity at the end opens
			// it. Cases that just validate or submit leave it null.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.commodity_type_layout:
				// 分类
				intent = new Intent(ctx, CommodityTypeActivity.class);
				break;
			case R.id.specifications_layout:
				// 规格
				if (TextUtils.isEmpty(commodityTypeChildrenId)) {
					Toast.makeText(ctx, "请选择分类", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(ctx,
							SelectCommoditySpecificationActivity.class);
					intent.putExtra("commodityTypeChildrenId",
							commodityTypeChildrenId);
					// The current specifications are passed along so the specification screen can
					// start from the existing choice.
					intent.putExtra("specifications", specifications);
				}
				break;
			case R.id.price_layout:
				// 价格库存
				System.out.println("tt========" + sellSwitchButton.isChecked() + "=========="
						+ rentSwitchButton.isChecked());
				if (specifications == null || specifications.size() == 0) {
					Toast.makeText(ctx, "请设置规格", Toast.LENGTH_SHORT).show();
				} else if (!sellSwitchButton.isChecked()
						&& !rentSwitchButton.isChecked()) {
					Toast.makeText(ctx, "请选择出租或出售", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Names must be filled in before priceStore is handed to the price screen,
					// which receives the rows together with which of sell and rent are on.
					setSpecificationName();
					intent = new Intent(ctx,
							CommodityPriceAndStoreSetActivity.class);
					intent.putExtra("sell", sellSwitchButton.isChecked());
					intent.putExtra("rent", rentSwitchButton.isChecked());
					intent.putExtra("priceStore", priceStore);
				}
				break;
			case R.id.add_commodity_submit:
				// 添加商品
				checkData();
				break;
			// Save and add both go through checkData. doAddCommodity decides between update and
			// add from the produce id.
			case R.id.save_btn:
				// 保存
				checkData();
				break;
			// This button lives in the layout that is shown only in update mode, so the bean here
			// came from the intent and carries the id being deleted.
			case R.id.delect_btn:
				// 删除商品
				Toast.makeText(ctx,
						"商品id====="+commodityDetailBean.getProduce_id(),
						Toast.LENGTH_SHORT).show();
				delectCommodity(commodityDetailBean.getProduce_id());
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	@Override
	protected void process() {
		// Watches the title with a limit of 18 and the message to show when it is exceeded.
		titleWatcher = new EditTextWatcher(this, et_Title);
		titleWatcher.setInfomation("标题不能超过18字!", 18);
		et_Title.addTextChangedListener(titleWatcher);
	}

	/**
	 * 视频预览
	 * 
	 * @param v
	 */
	public void clickPreview(View v) {
		Intent preview = new Intent(this, RecordVideoPlaybackActivity.class);
		preview.putExtra("preview", true);
		preview.putExtra("auto", true);

		String url = "";
		// A video recorded or picked in this session plays from its local path with network=false.
		// Otherwise the stored server name is appended to the fixed host base and played as a
		// network stream.
		if (TextUtils.isEmpty(localVideoPath)) {
			url = "http://cdn.example/" + uploadVideoName;
			preview.putExtra("network", true);
		} else {
			// 本地
			url = localVideoPath;
			preview.putExtra("network", false);
		}
		preview.putExtra("video", url);
		startActivity(preview);
	}

	/**
	 * 播放语音
	 * 
	 * @param v
	 */
	public void clickPlayingAudio(View v) {

		// Acts as a toggle. When idle it releases any old player and builds a new one. prepare()
		// is synchronous, so start() runs only once the source is ready. Any exception leaves
		// playState false, so the next tap tries again.
		if (!playState) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();

			String url = "";
			if (TextUtils.isEmpty(localAudioPath)) {
				url = "http://cdn.example/"
						+ uploadAudioName;
			} else {
				// 本地
				url = localAudioPath;
			}
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();

				voice2.setBackgroundResource(R.drawable.audio_list_l);
				final AnimationDrawable animation = (AnimationDrawable) voice2
						.getBackground();
				animation.start();
				// The delete button is hidden during playback and only shown again by the
				// completion listener.
				delect_voice.setVisibility(View.GONE);
				playState = true;

				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Resets the icon and state only if playback was not already ended
								// by a second tap.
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
			// A second tap only stops the player and clears the flag. The next tap then builds a
			// new player from scratch.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		}
	}

	/**
	 * Uploads the gallery selection one file at a time. Each onUploadDone moves to the next index.
	 * For example, with 3 paths it sends index 0, then 1, then 2, and when uploadCount reaches 3
	 * it closes the dialog.
	 */
	private void doBatchUploadImage() {
		totalCount = Bimp.selectList.size();
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}

	private void batchUploadImage(final String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		// A failed compression returns before any upload callback, and since onUploadDone is what
		// advances the batch, later files in this batch are not sent.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}
		// The extension keeps its dot, so "x/y.jpg" gives ".jpg", which is passed to the uploader
		// along with the compressed bytes.
		final String ext = file.substring(file.lastIndexOf("."));
		fileUploader.upload(data, ext, new UploadListener() {

			@Override
			public void onUploadSuccess(String fileName) {
				// Each success appends the returned server name, so pictures appear in the order
				// their uploads finish.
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
				// A failed file is skipped, and onUploadDone still moves on to the next one.
				UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
			}

			@Override
			public void onUploadDone() {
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

	/**
	 * Same steps as batchUploadImage for one camera photo, except onUploadDone always closes the
	 * dialog.
	 */
	private void singleUploadImage(final String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
			return;
		}
		final String ext = file.substring(file.lastIndexOf("."));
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

	/**
	 * Sets a new adapter instead of notifying the old one. The count, which is images plus the add
	 * cell, changes with every add or remove.
	 */
	private void refreshGrid() {
		noScrollgridview.setAdapter(new GridAdapter());
	}

	/**
	 * 视频
	 * 
	 * @param file
	 */
	private void uploadVideo(final String file) {
		// Uploads straight from the file path. Only on success are both the server name and the
		// local path stored, so a failed upload leaves any earlier video in place.
		fileUploader.upload(file, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess==========================" + fileName);
				uploadVideoName = fileName;

				localVideoPath = file;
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

	private void uploadAudio(final String file) {
		// Same flow as uploadVideo, but the voice frame also shows the length taken from the
		// GET_VOICE result that came just before.
		fileUploader.upload(file, new UploadListener() {
			@Override
			public void onUploadSuccess(String fileName) {
				System.out.println("onUploadSuccess==========================" + fileName);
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
	 * Builds a JSON array with one object per row, holding produce_type, price, storage_num,
	 * deposit and rent_price, each turned into a string by concatenation. It returns "" when there
	 * are no rows, which checkData treats as missing.
	 */
	private String getPriceStoreString() {
		String str = "";
		if (priceStore != null && priceStore.size() != 0) {
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			for (CommodityPriceStore ps : priceStore) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("produce_type", ps.getProduce_type_children_id());
				map.put("price", ps.getPrice() + "");
				map.put("storage_num", ps.getStorage_num() + "");
				map.put("deposit", ps.getDeposit() + "");
				map.put("rent_price",
						ps.getRent_price() + "");
				data.add(map);
			}
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}

	/**
	 * Each picture becomes an object whose url and cut_url both hold the same server name. It
	 * returns "" for an empty list, which checkData rejects.
	 */
	private String getImageString() {
		String str = "";
		if (images != null && images.size() != 0) {
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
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
	 * Lists the video first and the voice second, each as an object with only a url key. It
	 * returns "" when neither is set.
	 */
	private String getFileString() {
		String str = "";
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		if (!TextUtils.isEmpty(uploadVideoName)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", uploadVideoName);
			data.add(map);
		}
		if (!TextUtils.isEmpty(uploadAudioName)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", uploadAudioName);
			data.add(map);
		}
		if (data.size() != 0) {
			str = JsonUtils.getInstence().objToJson(data);
		}
		return str;
	}

	/**
	 * Shows the uploaded pictures followed by one add cell, which is why getCount is images.size()
	 * + 1.
	 */
	public class GridAdapter extends BaseAdapter {

		public int getCount() {
			return images.size() + 1;
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// At the add cell's position, once the count reaches Bimp.max (9 pictures) the add
			// cell is hidden so no more can be picked.
			if (position == images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Stored names are relative, so each is prefixed with the fixed host base before
				// ImageLoader fetches it.
				ImageLoader.getInstance().displayImage(
						"http://cdn.example/"
								+ images.get(position), holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in setEvent and frees the media player if one was
		// ever created.
		super.onDestroy();
		if (updateImageReceiver != null) {
			unregisterReceiver(updateImageReceiver);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Holds the delete request while it runs. Non-null blocks another delete until onTaskDone
	 * clears it.
	 */
	private NetworkTask networkTask;
	public BroadcastReceiver receiver;
	/**
	 * The broadcast action the attribute receiver listens for. The sender puts a "what" extra of
	 * 1, 2 or 3 on it.
	 */
	public static final String ACTION_UPDATE_ATTRIBUTE = "UPDATE_ATTRIBUTE";

}
