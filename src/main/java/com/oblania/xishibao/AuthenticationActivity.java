/*
 * Screen where the user attaches up to three photos, uploads each one to a file server, and
 * submits the resulting file names to the backend as a request of type 52, with check_type taken
 * from the "tag" extra. The images list is the shared state. Upload callbacks append to it, the
 * broadcast receiver removes deleted entries, and GridAdapter draws one cell per entry plus a
 * trailing add cell. Photos from the gallery picker arrive through an "update_image_adapter"
 * broadcast and are uploaded one after another, each upload starting from the previous one's
 * onUploadDone. When tag is 3 the screen is read-only: it fetches existing pictures with request
 * type 101 and only displays them.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PicUrlBean;
import com.oblania.bean.PictureBean;
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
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

public class AuthenticationActivity extends BaseActivity {
	private TopBar topBar;
	private EditText et_detailedDescription;
	private Button real_name_authentication_btn;
	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	private ExpandGridView noScrollgridview;
	private GridAdapter adapter;
	private LayoutInflater inflater;
	private TextView prompting_text;
	private TextView explain_text;
    private FileUploader fileUploader;
    /**
     * Index into Bimp.selectList of the file the running batch is uploading; reset to 0 at each
     * batch start.
     */
    private int uploadCount;
    /**
     * Size of Bimp.selectList captured when the batch starts; the chain stops when uploadCount
     * reaches it.
     */
    private int totalCount;
    /**
     * File names returned by the uploader, or URLs loaded from the server in tag 3 mode; grid
     * position n shows images.get(n), and getImageString builds the submitted payload from it.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Camera output target, recreated each time the picker dialog opens and read back in
     * onActivityResult.
     */
    private File file;
	private NetworkTask picTask;
	private PicUrlBean picUrl;
	/**
	 * 1 or 2 is sent as check_type on submit, and 3 switches the screen to view-only; the adapter
	 * and setEvent both branch on it.
	 */
	private int tag;
	private String explain;
	@Override
	protected int initLayout() {
		// Runs before the layout id is returned, so the limit and uploader exist before any view
		// or callback uses them.
		init();
		return R.layout.real_name_authentication;
	}

	private void init() {
		// Bimp.max is static, so the picker screen and GridAdapter's add-cell check read this same
		// limit.
		Bimp.max = 3;//最多选择3张图片
		fileUploader = new FileUploader();
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		topBar = (TopBar) findViewById(R.id.add_a_hand_holding_card_photo_tbr);
		et_detailedDescription = (EditText) findViewById(R.id.et_detailedDescription);
		noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		prompting_text = (TextView) findViewById(R.id.prompting_text);
		real_name_authentication_btn = (Button) findViewById(R.id.real_name_authentication_btn);
		explain_text = (TextView) findViewById(R.id.explain_text);
		
		// Read here so that setEvent and GridAdapter, which both branch on tag, see the value
		// passed by the caller.
		tag = getIntent().getIntExtra("tag", 0);
		explain = getIntent().getStringExtra("explain");
		
		// View-only mode: submitting and the prompt are hidden, and the existing pictures are
		// fetched and shown instead.
		if (tag == 3) {
			real_name_authentication_btn.setVisibility(View.GONE);
			prompting_text.setVisibility(View.GONE);
			getAuthentication();
		}
	}

	@Override
	protected void setEvent() {
		// The explain text is shown only for tags 1 and 2, and only when the caller passed a
		// non-empty one.
		if (tag == 1) {
			if (!TextUtils.isEmpty(explain)) {
				explain_text.setText(explain);
			}
		} else if (tag == 2) {
			if (!TextUtils.isEmpty(explain)) {
				explain_text.setText(explain);
			}
		}
		// 顶部导航条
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
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position images.size() is the trailing add cell; any other position opens
                // PhotoActivity with the whole list and the tapped index.
                if (position == images.size()) {
                    // 调用选择图片
                    showPickPictureDialog();
                } else {
                    Intent intent = new Intent(AuthenticationActivity.this,PhotoActivity.class);
                    intent.putStringArrayListExtra("images",images);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        
        // Action 1 starts uploading the picker's selection, action 2 drops the entries in Bimp.del
        // from images and redraws; any other action is ignored.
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
        // Registered here and unregistered in onDestroy, so it stays live while the picker and
        // preview screens are on top.
        registerReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
		real_name_authentication_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 校验数据
				checkData();
			}
		});
	}

	private void checkData() {
		String imagesString = getImageString();
		// Blank means no photo has been uploaded yet, because getImageString returns "" for an
		// empty list.
		if(TextUtils.isEmpty(imagesString)){
			Toast.makeText(ctx, "请添加个人手持身份证图片", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// The JSON is URL-encoded as UTF-8 before being placed in the image_urls field.
				imagesString = URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			addRealNameAuthentication(imagesString);
		}
	}

	// 添加/修改个人实名认证
	private void addRealNameAuthentication(String images) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// A non-null networkTask means a request is still in flight, so a repeat tap does
			// nothing; onTaskDone clears it. getAuthentication shares the same field and guard.
			if (networkTask == null) {

				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "52")
						.appendBody("check_type", tag +"")
						.appendBody("image_urls", images)
						.appendBody("user_id",JobnewApplication.user.getUser_id());
				System.out.println("tag========"+tag);

				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						SingleDataResponse<User> rs = SingleDataResponse
								.parse(result, User.class);
						// On code 100 two broadcasts are sent and the screen closes; any other
						// code only shows the server message and keeps the screen open.
						if (rs.code == 100) {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent("update_login_shop");
							sendBroadcast(intent);
							Intent intent_finish = new Intent("action_finish");
							sendBroadcast(intent_finish);

							finish();
						} else {
							Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						// The progress dialog opens when the task is ready, and both the success
						// and error callbacks dismiss it.
						progressDialog.show();
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	}
	private void showPickPictureDialog() {
		// A fresh target file is made each time the dialog opens, so each camera shot is written
		// to a new file.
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
						AuthenticationActivity.this, file, REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		tv_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery selection is capped by the slots left, e.g. 3 minus 1 uploaded image
				// gives 2.
				Bimp.canSelectCount = Bimp.max - images.size();
				Intent intent = new Intent(AuthenticationActivity.this,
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
		dialog.setCancelable(false);
		dialog.show();
		// The content view is set after show because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	// 调用最终的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result is handled: the photo in file is uploaded on its own,
		// while gallery picks come in through the broadcast instead.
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
			}
		}

	}

	@Override
	protected void process() {
	}

	/**
	 * Request code passed to the camera intent and matched in onActivityResult.
	 */
	public static final int REQUEST_TAKE_PHOTO = 0x01;
    private BroadcastReceiver updateImageReceiver;
    
    // 批量上传图片
    private void doBatchUploadImage() {
        // An empty selection starts nothing; otherwise the chain begins at index 0.
        totalCount = Bimp.selectList.size();
        if (totalCount >= 1) {
            uploadCount = 0;
            batchUploadImage(Bimp.selectList.get(uploadCount));
        }
    }
    
    /**
     * Uploads Bimp.selectList[uploadCount]; the next file is started from onUploadDone, or
     * straight away when compression fails. Example with 3 files where the second fails to
     * compress: 0 uploads, done moves to 1, 1 fails and moves to 2, 2 uploads, done makes 3, which
     * equals totalCount, so the dialog is dismissed.
     */
    private void batchUploadImage(String path){
    	
        byte[] data = ImageUtil.getImageByteData(path);
        if(data == null){
            UIUtils.toast(act, "图片压缩失败",Toast.LENGTH_SHORT, true);
            // the batch goes on with the next file, as after an upload
            if (++uploadCount < totalCount) {
                batchUploadImage(Bimp.selectList.get(uploadCount));
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }else{
            // The extension keeps its dot, e.g. "/sd/x/a.jpg" gives ".jpg".
            String ext = path.substring(path.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                
                @Override
                public void onUploadSuccess(String fileName) {
                    // Each successful file is appended in completion order, and the grid is
                    // rebuilt to show it.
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
                    UIUtils.toast(act, "图片上传失败"+msg, Toast.LENGTH_SHORT, true);
                }
                
                @Override
                public void onUploadDone() {
                    // Advancing here means the next upload starts only after this one has
                    // finished.
                    uploadCount ++;
                    if (uploadCount < totalCount) {
                        batchUploadImage(Bimp.selectList.get(uploadCount));
                    } 
                    else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }
  //上传图片
    private void singleUploadImage(String path){
        // Used for camera photos: uploads a single file with no chaining, and closes the dialog
        // when it is done.
        byte[] data = ImageUtil.getImageByteData(path);
        if(data == null){
            UIUtils.toast(act, "图片压缩失败",Toast.LENGTH_SHORT, true);
        }else{
            String ext = path.substring(path.lastIndexOf("."));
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
                    UIUtils.toast(act, "图片上传失败"+msg, Toast.LENGTH_SHORT, true);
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
    
    //获得图片链接
    private String getImageString(){
    	String str = "";
    	// An empty list yields "", which checkData treats as no photo added.
    	if(images == null || images.size() == 0 ){
    		return str;
    	}
    	List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		// Each name becomes a map whose url and cut_url both hold it, e.g. ["a.jpg"] becomes one
		// map {url: a.jpg, cut_url: a.jpg}, which JsonUtils then serialises.
		for( String s: images) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("url", s);
			map.put("cut_url", s);
			data.add(map);
		}
		str  = JsonUtils.getInstence().objToJson(data);
    	return str;
    }

    private void refreshGrid(){
        // A new adapter is installed, so every cell is rebuilt from the current images list.
        noScrollgridview.setAdapter(new GridAdapter());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateImageReceiver);
    }
    
    /**
     * Shows one cell per entry in images, plus a trailing add cell unless tag is 3.
     */
    public class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
        	if(tag == 3) {
        		return images.size();
        	} else {
        		// The extra cell is the add button at position images.size().
        		return images.size() + 1;
        	}
        }

        @Override
        public Object getItem(int position) {
            // Valid only for image positions; the add cell's position has no entry.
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
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(tag == 3) {
            	// Entries are appended to the CDN base, so images holds paths relative to it.
            	ImageLoader.getInstance().displayImage("http://cdn.example/" + images.get(position), holder.image);
            } else {
	            if (position ==images.size()) {
	                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
	                // Once the list is full, the add cell is hidden: with 3 images the count is 4,
	                // and position 3 equals Bimp.max.
	                if (position == Bimp.max) {
	                    holder.image.setVisibility(View.GONE);
	                }
	            } else {
					ImageLoader.getInstance().displayImage("http://cdn.example/" + images.get(position), holder.image);
	            }
            }
			return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
        
    }
	/**
	 * Loads pictures already on the server for tag 3 mode. check_type comes from the user status:
	 * 2 gives "1", 4 gives "2", and any other status sends an empty string.
	 */
	private void getAuthentication() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				String checkType = "";
				if(JobnewApplication.user.getStatus() == 2) {
					checkType = 1 +"";
				} else if(JobnewApplication.user.getStatus() == 4) {
					checkType = 2 +"";
				}
				networkTask = NetworkTask.create(Constant.Url.BASE_URL)
						.appendBody("type", "101")
						.appendBody("check_type", checkType)
						.appendBody("user_id", JobnewApplication.user.getUser_id());
				System.out.println("查询认证i========"+checkType);
				
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						progressDialog.dismiss();
						SpecialListDataResponse<PictureBean> rs = SpecialListDataResponse.parse(result,PictureBean.class);
						// Pictures are filled in only on code 100 with non-null data; other codes
						// show the message and leave the grid empty.
						if (rs.code == 100) {
							if(rs.data != null) {
								Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
								initData(rs.data);
							}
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
						progressDialog.dismiss();
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * Appends to images without clearing it first, then rebuilds the grid.
	 */
	private void initData(List<PictureBean> pictures) {
		for(PictureBean pb: pictures) {
			images.add(pb.getUrl());
		}
		refreshGrid();
	}
}
