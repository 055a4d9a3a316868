/*
 * Lets the user write arbitration text for an order, attach up to three pictures, and post both to
 * the server. Pictures come from the camera, which onActivityResult sends to singleUploadImage, or
 * from the picker screen. The picker broadcasts "update_image_adapter": action 1 uploads each path
 * in Bimp.selectList in turn, and action 2 drops the names held in Bimp.del. Each successful
 * upload adds the returned server file name to images and rebuilds the grid, so that list is
 * shared by the adapter, the upload callbacks and the JSON sent on submit. checkData needs both
 * text and at least one picture before doAddArbitration posts them with the order id and a type
 * code taken from the launching intent.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.oblania.constant.Constant;
import com.oblania.parser.Response;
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
import com.oblania.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加仲裁Activity
 */
public class AddArbitrationOrderActivity extends BaseActivity {

	private ExpandGridView noScrollgridview;
	private GridAdapter adapter;
	private LayoutInflater inflater;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Server file names of the uploaded pictures, in upload order; the grid draws them and
	 * getImageString serializes them for the request.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	public static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Size of the current batch and the index being uploaded; each onUploadDone moves the index
	 * on.
	 */
	private int totalCount;
	private int uploadCount;

	/**
	 * Camera output file, created anew each time the picture dialog opens and read back in
	 * onActivityResult after RESULT_OK.
	 */
	private File file;
	private FileUploader fileUploader;

	/**
	 * Registered in setEvent and unregistered in onDestroy, so it only receives while this screen
	 * exists.
	 */
	private BroadcastReceiver updateImageReceiver;

	private EditText fill_edit;
	private TextView cancel_operation;
	private TextView finished_select;

	private NetworkTask addArbitrationTask;

	/**
	 * Taken from the launching intent and sent as order_id.
	 */
	private String orderId;
	private String empUserId;

	/** 仲裁类型：1 提交 type 84，2 提交 type 81 **/
	private int type;

	@Override
	protected void process() {
	}

	@Override
	protected int initLayout() {
		// Runs from initLayout, before initViews builds the adapter, so the shared static Bimp.max
		// limit is already 3 when the grid first draws.
		init();
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		return R.layout.add_arbitration_order_dialog;
	}

	@Override
	protected void initViews() {
		// The screen is shown as a window, and a touch outside it does not close it.
		setFinishOnTouchOutside(false);
		inflater = LayoutInflater.from(this);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}

		fill_edit = (EditText) findViewById(R.id.fill_edit);
		cancel_operation = (TextView) findViewById(R.id.cancel_operation);

		finished_select = (TextView) findViewById(R.id.finished_select);

		orderId = getIntent().getStringExtra("orderId");
		empUserId = getIntent().getStringExtra("empUserId");
		// Defaults to 0, which sends no type field and sends no details broadcast on success.
		type = getIntent().getIntExtra("type", 0);
	}

	private void init() {
		Bimp.max = 3;
		fileUploader = new FileUploader();
	}

	@Override
	protected void setEvent() {

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter has one more cell than images, and the last one is the add
						// button. With 2 pictures, position 2 opens the picker, while 0 and 1 open
						// the preview at that index.
						if (position == images.size()) {
							showPickPictureDialog();
						} else {
							Intent intent = new Intent(
									AddArbitrationOrderActivity.this,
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
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					doBatchUploadImage();
				} else if (action == 2) {
					// Removes the names the preview screen collected in Bimp.del, then redraws the
					// grid.
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};
		IntentFilter filter = new IntentFilter("update_image_adapter");
		registerReceiver(updateImageReceiver, filter);

		cancel_operation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		finished_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkData();
			}
		});

	}

	private void checkData() {
		String content = fill_edit.getText().toString();
		// Emptiness is checked on the raw text, before it is URL-encoded.
		if (TextUtils.isEmpty(content)) {
			UIUtils.toast(act, "请输入仲裁内容", Toast.LENGTH_SHORT);
		} else {

			try {
				content = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String imagesString = getImageString();
			// An empty string means no uploaded pictures, so a submit needs at least one.
			if (TextUtils.isEmpty(imagesString)) {
				Toast.makeText(ctx, "请添加仲裁图片", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The JSON array is URL-encoded in the same way as the text before it goes
					// into the request body.
					imagesString = URLEncoder.encode(imagesString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("仲裁title=" + content
						+ "imagesString===========" + imagesString
						+ "====orderId" + orderId);
				doAddArbitration(content, imagesString);
			}
		}
	}

	private void doAddArbitration(String content, String imagesString) {
		// While the task is pending, later calls send nothing; onTaskDone clears it, so a submit
		// that failed can be sent again.
		if (addArbitrationTask == null) {
			addArbitrationTask = NetworkTask
					.create(Constant.Url.BASE_URL)
					.appendBody("order_id", orderId)
					.appendBody("content", content)
					.appendBody("image_urls", imagesString);

			if (type == 1) {
				addArbitrationTask.appendBody("type", "84");
			} else if (type == 2) {
				addArbitrationTask.appendBody("type", "81");
			}

			// onTaskReady shows the progress dialog and onTaskDone hides it.
			addArbitrationTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result=================" + result);

					Response rs = Response.parse(result);
					// Code 100 means success. It refreshes the order counts and the details screen
					// that matches the type, and closes the screen; any other reply keeps it open.
					if (rs.code == 100) {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
						Intent intent = new Intent("update_order_number");
						ctx.sendBroadcast(intent);

						if (type == 1) {
							Intent intent1 = new Intent("details_update_order");
							ctx.sendBroadcast(intent1);
						} else if (type == 2) {
							Intent intent1 = new Intent(
									"service_details_update_order");
							ctx.sendBroadcast(intent1);
						}
						finish();
					} else {
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error=================" + error);
				}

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
					addArbitrationTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**
	 * Builds one cell per uploaded picture, then a trailing add cell. getItem indexes images
	 * directly, so calling it for the add cell's position would go out of range.
	 */
	public class GridAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled cell's holder, so the layout is inflated only when no view is
			// offered.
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

			// This is the add cell. When the grid already holds Bimp.max pictures, its position
			// equals the limit and it is hidden: with 3 pictures, position 3 is gone.
			if (position == images.size()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// Each name in images is a server file name, loaded through the image loader from
				// the CDN prefix.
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

	private void showPickPictureDialog() {
		// A new target file is created each time the dialog opens, so each camera shot has its own
		// path.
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
				PictureUtils.getInstance().takePhoto(
						AddArbitrationOrderActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the picker how many more it may choose: with a limit of 3 and 1 already
				// uploaded, that is 2.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(AddArbitrationOrderActivity.this,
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
		// Back does not close it; only one of its three buttons does.
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is set after show(), so it replaces the dialog's default content.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Anchors the dialog to the screen bottom, with the input-method slide animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed camera capture returns here, and nothing is uploaded.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			if (null != file) {
				String uploadImage = file.getAbsolutePath();
				if (!TextUtils.isEmpty(uploadImage)) {
					singleUploadImage(uploadImage);
				}
			}
			break;
		}
	}

	private void doBatchUploadImage() {
		totalCount = Bimp.selectList.size();
		// An empty selection starts no upload.
		if (totalCount < 1)
			return;

		uploadCount = 0;
		// Uploads run one at a time: each onUploadDone starts the next path, so Bimp.selectList is
		// read again by index during the batch.
		batchUploadImage(Bimp.selectList.get(uploadCount));
	}

	private void batchUploadImage(String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		// A path that cannot be compressed starts no upload, and because the next path is started
		// only from onUploadDone, the batch stops there.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		} else {
			fileUploader.upload(data, null, new UploadListener() {

				@Override
				public void onUploadSuccess(String fileName) {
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
					uploadCount++;
					// With 3 selected, the done callbacks for index 0 and 1 start the next upload.
					// After index 2, uploadCount is 3 and the progress dialog closes.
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
	 * Uploads the single camera picture and closes the progress dialog when that upload ends.
	 */
	private void singleUploadImage(String file) {
		byte[] data = ImageUtil.getImageByteData(file);
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		} else {
			fileUploader.upload(data, null, new UploadListener() {

				@Override
				public void onUploadSuccess(String fileName) {
					images.add(fileName);
					refreshGrid();
					System.out
							.println("onUploadSuccess=========================="
									+ fileName);

				}

				@Override
				public void onUploadStart() {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					System.out
							.println("onUploadStart==========================");

				}

				@Override
				public void onUploadFiled(String msg) {
					UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
					System.out
							.println("onUploadFiled=========================="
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
	}

	/**
	 * Builds a JSON array with one object per picture whose url and cut_url both hold the server
	 * name, such as one object with url and cut_url both "a.jpg". With no pictures it returns the
	 * empty string, which checkData treats as missing pictures.
	 */
	private String getImageString() {
		String result = "";
		if (images == null || images.size() == 0) {
			return result;
		}
		List<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
		for (String image : images) {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("url", image);
			maps.put("cut_url", image);
			imageList.add(maps);
		}
		result = JsonUtils.getInstence().objToJson(imageList);
		return result;
	}

	private void refreshGrid() {
		// Sets a fresh adapter instead of notifying the old one, so every cell, including whether
		// the add cell is shown, is rebuilt from images.
		noScrollgridview.setAdapter(new GridAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateImageReceiver);
	}
}
