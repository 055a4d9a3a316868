/*
 * Lets the user edit a shop's name and its single header picture, then submits both to the server.
 * The name and any existing picture come from the "shopsBean" intent extra. New pictures come from
 * the camera through onActivityResult, or from the gallery picker through an
 * "update_image_adapter" broadcast. Each one is uploaded with FileUploader, and the returned file
 * name is appended to images before the grid is rebuilt. The title bar's right button runs
 * checkData, which URL-encodes the name and the JSON list built from images and posts them as
 * request type 93. The images list, the static Bimp fields and one progress dialog are shared by
 * all of these paths.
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
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ShopsBean;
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

public class PersonalInformationActivity extends BaseActivity {
	private CustomProgressDialog progressDialog = null;
	private GridAdapter adapter;
	private LayoutInflater inflater; // 视图容器
	private ExpandGridView noScrollgridview;
	/**
	 * Holds server-side file names, not local paths; grid position i shows images.get(i), and the
	 * cell after the last one is the add button.
	 */
	private ArrayList<String> images = new ArrayList<String>();// 需要上传的图片
	private TopBar topBar;// 标题
	private EditText et_name;// 编辑框
	public static final int REQUEST_TAKE_PHOTO = 1;// 拍照
	private FileUploader fileUploader;
	/**
	 * totalCount and uploadCount act as a cursor over Bimp.selectList while a gallery batch
	 * uploads one picture at a time.
	 */
	private int totalCount;
	private int uploadCount;
	private NetworkTask networkTask;
	private BroadcastReceiver updateImageReceiver;// 自动更新GridView
	/**
	 * Camera output target, replaced each time the picture dialog opens and read back in
	 * onActivityResult.
	 */
	private File file;
	private ShopsBean shopsBean;// 商店信息的封装类

	@Override
	protected int initLayout() {
		// Sets the picture limit and the uploader before the layout's views are used.
		init();
		return R.layout.personal_information;
	}

	private void init() {
		// Bimp.max is static and read by the grid and the gallery picker, so a value of 1 caps the
		// shop at one picture.
		Bimp.max = 1;
		fileUploader = new FileUploader();
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findViewById(R.id.personal_information_tbr);
		inflater = LayoutInflater.from(this);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);

		et_name = (EditText) findViewById(R.id.et_name);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// 获取店铺信息
		shopsBean = (ShopsBean) getIntent().getSerializableExtra("shopsBean");
		System.out.println("PersonalInformationActivity中的shopsBean================="
				+ shopsBean);

		if (shopsBean != null) {
			initData();
		}

	}

	private void initData() {

		if (TextUtils.isEmpty(shopsBean.getShop_name())) {
			et_name.setText("此字段返回为空");
		} else {
			et_name.setText(shopsBean.getShop_name());
		}

		// The header URL is stored as a relative name, in the same form that uploads return.
		if (!TextUtils.isEmpty(shopsBean.getHeader_url())) {
			images.add(shopsBean.getHeader_url());
			System.out.println("头像==http://cdn.example/"
					+ shopsBean.getHeader_url());
		}

	}

	@Override
	protected void setEvent() {
		// 自定义标题栏事件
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

		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The last cell is the add button; with one picture, position 0 opens the
						// viewer and position 1 would add.
						if (position == images.size()) {// 点击添加
							showPickPictureDialog();
						} else { // 查看照片
							Intent intent = new Intent(
									PersonalInformationActivity.this,
									PhotoActivity.class);
							// PhotoActivity receives the whole list plus the tapped index so it
							// can page through the pictures.
							intent.putStringArrayListExtra("images", images);// 查看图片的
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});
		// 自动刷新照片界面
		updateImageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action 1 means the gallery selection in Bimp.selectList is ready to upload;
				// action 2 means the names in Bimp.del were removed in the viewer; any other
				// value, including the default 0, is ignored.
				int action = intent.getIntExtra("action", 0);
				if (action == 1) {
					doBatchUploadImage();
				} else if (action == 2) {
					images.removeAll(Bimp.del);
					refreshGrid();
				}
			}
		};
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(updateImageReceiver, new IntentFilter(
				"update_image_adapter"));
	}

	/**
	 * 检查数据是否合法
	 */
	private void checkData() {
		// The steps go in order: non-empty name, encode the name, non-empty picture JSON, encode
		// the JSON, then post; if encoding throws, the unencoded value is sent.
		String name = et_name.getText().toString();

		if (TextUtils.isEmpty(name)) {
			UIUtils.toast(act, "请完善标题", Toast.LENGTH_SHORT);
		} else {
			try {
				name = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An empty string here means images is empty, so the user is asked to add a picture.
			String imagesString = getImageString();
			if (TextUtils.isEmpty(imagesString)) {
				Toast.makeText(ctx, "请添加图片", Toast.LENGTH_SHORT).show();

			} else {

				try {
					imagesString = URLEncoder.encode(imagesString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 上传到服务器
				System.out.println("更改店铺前的参数name=" + name + "imagesString="
						+ imagesString);
				updateShop(imagesString, name);

			}
		}

	}

	@Override
	protected void process() {

	}

	/**
	 * 更改店铺信息接口上传
	 * 
	 * @param fileNames
	 *            图片数组
	 * @param name
	 *            商店名称
	 */
	private void updateShop(String fileNames, String name) {

		// Later calls do nothing while a request is in flight; the field is cleared when it ends.
		if (networkTask == null) {
			// user_id comes from the user held statically by the application object.
			networkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "93")
					.appendBody("header_url", fileNames)
					.appendBody("shop_name", name)
					.appendBody("user_id", JobnewApplication.user.user_id);
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result=================" + result);
					// Only code 100 counts as success; the message text is shown whichever way it
					// goes.
					Response rs = Response.parse(result);
					// A code of 100 means the shop was updated and the activity finishes; on any
					// other code it stays open for another try.
					if (rs.code == 100) {// 更新成功
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
						Intent intent = new Intent("update_store");
						sendBroadcast(intent);
						Intent i=new Intent("update_store");
						sendBroadcast(i);
						finish();
					} else {// 更新失败
						UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					// The dialog shows when the task becomes ready and is dismissed in onTaskDone.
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
					// Clearing the field lets the next tap of the right button send a new request.
					networkTask = null;
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			});

		}
	}

	/**
	 * 提示用户选择图片来源：拍照或从相册选择
	 */
	private void showPickPictureDialog() {
		// A fresh file is created even if the user later cancels or picks from the gallery, in
		// which case it goes unused.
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
						PersonalInformationActivity.this, file,
						REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the picker how many more pictures fit: with max 1 and no picture yet, 1 -
				// 0 = 1.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(PersonalInformationActivity.this,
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
		// Cancel is turned off, so the dialog closes only through its own three buttons.
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is set after show(), so the view the AlertDialog builds when it is first
		// shown does not replace it.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);

	}

	/**
	 * 接收拍照后的返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only camera results arrive here; gallery picks come back through the broadcast receiver.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if (file != null) {
					String path = file.getAbsolutePath();
					if (!TextUtils.isEmpty(path)) {
						singleUploadImage(path);
					}
				}
				break;
			}
		}
	}

	/**
	 * 批量上传刚才选中的图片
	 */
	private void doBatchUploadImage() {
		// 要上传的图片path集合
		totalCount = Bimp.selectList.size();
		// An empty selection starts nothing, and uploadCount is reset so each batch starts from
		// the first path.
		if (totalCount >= 1) {
			uploadCount = 0;
			batchUploadImage(Bimp.selectList.get(uploadCount));
		}
	}

	/**
	 * 批量上传图片
	 * 
	 * @param path
	 */
	private void batchUploadImage(String path) {
		byte[] data = ImageUtil.getImageByteData(path);
		// A null result means the picture could not be compressed; nothing is uploaded, and no
		// next upload is started from this path.
		if (data == null) {
			UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
		} else {
			// The extension keeps its dot, e.g. "/sdcard/a/b.jpg" gives ".jpg"; a path with no dot
			// makes substring(-1) throw.
			String ext = path.substring(path.lastIndexOf("."));
			fileUploader.upload(data, ext, new UploadListener() {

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
					// Advancing the cursor here chains the uploads one after another; with 3
					// selected, indexes 0, 1 and 2 are sent, and after the third uploadCount is 3,
					// so the dialog is dismissed.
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
	 * 单张图片上传
	 * 
	 * @param path
	 */
	private void singleUploadImage(String path) {
		// Same compression and extension handling as batchUploadImage, but for the single camera
		// file, closing the dialog when it is done.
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
					System.out.println("onUploadSuccess=========================="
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
	 * 获取图片组串
	 * 
	 * @return [{"cut_url":"/kjsdlkfj.jpg","url":"/kjsdlkfj.jpg"},
	 *         {"cut_url"
	 *         :"/kjsdlkfj.jpg","url":"/kjsdlkfj.jpg"}]
	 */
	private String getImageString() {
		// Returns "" for an empty list, which checkData treats as no picture.
		String imagesString = "";
		if (images == null || images.size() == 0) {
			return imagesString;
		}
		List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

		for (String fileName : images) {
			HashMap<String, String> imageInfo = new HashMap<String, String>();
			// Both keys get the same name, so each entry looks like
			// {"url":"x.jpg","cut_url":"x.jpg"} inside a JSON array.
			imageInfo.put("url", fileName);
			imageInfo.put("cut_url", fileName);
			temp.add(imageInfo);
		}
		imagesString = JsonUtils.getInstence().objToJson(temp);
		return imagesString;
	}

	private void refreshGrid() {
		// Rebuilds the grid by installing a fresh adapter, which redraws every cell from the
		// current images list.
		noScrollgridview.setAdapter(new GridAdapter());
	}

	public class GridAdapter extends BaseAdapter {
		public GridAdapter() {
		}

		public int getCount() {
			// One extra cell for the add button, so an empty list still shows one cell.
			return images.size() + 1;
		}

		public Object getItem(int position) {
			// Only positions below images.size() hold a picture; the add cell has no entry in the
			// list.
			return images.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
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

			// The add cell is hidden once the count reaches Bimp.max: with max 1 and one picture,
			// position 1 equals max and becomes GONE.
			if (position == images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == Bimp.max) {
					holder.image.setVisibility(View.GONE);

				}
			} else {
				// Stored names are relative, so the CDN base address is prepended before loading.
				ImageLoader.getInstance().displayImage(
						"http://cdn.example/" + images.get(position),
						holder.image);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放广播
		unregisterReceiver(updateImageReceiver);
	}
}
