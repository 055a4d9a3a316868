/*
 * Lets the user compose a work entry and post it to the server: a title, a category, a
 * description, up to Bimp.max images and one optional video. Images and the video are uploaded
 * through FileUploader as soon as they are chosen. Only the server file names that come back are
 * kept, in images and uploadVideoName. Submit sends those names as JSON lists, together with the
 * URL-encoded text fields. The category arrives through a broadcast that sets typeId, and gallery
 * picks arrive through another broadcast that starts a sequential batch upload from
 * Bimp.selectList. One CustomProgressDialog is shared by every upload and by the submit request.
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
import android.os.Build;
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
 * @Description 添加作品
 */

public class AddingWorkActivity extends BaseActivity {

    private TopBar topBar;
    /**
     * Shown when an upload or the submit request starts if it is not already showing, and
     * dismissed when that operation reports it is done.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Request codes matched in onActivityResult for photo capture, video recording and picking a
     * video file; SelectPicActivity is started with startActivity, so no result for it comes back
     * there.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_RECORD_VIDEO = 2;
    public static final int GET_VIDEO = 3;
    public static final int REQUEST_SELECT_PHOTO = 4;
    /**
     * refreshGrid installs a fresh GridAdapter each time, so this field only ever holds the first
     * instance.
     */
    private GridAdapter adapter;
    private LayoutInflater inflater; // 视图容器
    private ExpandGridView noScrollgridview;
    private FileUploader fileUploader;
    private RelativeLayout type_layout;
    private Button add_work_submit;
    private EditText et_Title;
    private EditTextWatcher titleWatcher;
    /**
     * Server file names of uploaded images, in the order their uploads succeed; the grid shows one
     * cell per entry plus a trailing add cell, and getImageString turns them into image_urls.
     */
    private ArrayList<String> images = new ArrayList<>();
    private BroadcastReceiver updateImageReceiver;
    /**
     * totalCount is the size of Bimp.selectList when a batch starts, and uploadCount is the index
     * of the file now being uploaded; batchUploadImage advances uploadCount until it reaches
     * totalCount.
     */
    private int totalCount;
    private int uploadCount;
    public BroadcastReceiver receiver;
    /**
     * Assigned only by the ACTION_UPDATE receiver; checkData refuses to submit while it is empty.
     */
    private String typeId;
    private TextView type_text;
    /**
     * Capture target for the camera, created anew each time the image picker dialog opens and read
     * back for REQUEST_TAKE_PHOTO.
     */
    private File file;
    private String sData;
    private ImageView video2, video1;
    private FrameLayout frame_video_layout;
    /**
     * Local path of the last successfully uploaded video; used only by clickPreview.
     */
    private String localVideoPath;
    private LimitedEditText limitedEditText;
    /**
     * Intent action this screen listens on for a chosen category's typeId and typeName.
     */
    public static final String ACTION_UPDATE = "update_worktype";
    private NetworkTask addWorkTask;
    /**
     * Server name of the uploaded video, or null when there is none; getFileString then yields an
     * empty string.
     */
    private String uploadVideoName;

    @Override
    protected int initLayout() {
        init();
        return R.layout.adding_or_edit_work;
    }

    private void init() {
        // Caps images at 9: the grid hides its add cell at that size, and the gallery picker is
        // allowed Bimp.max minus the images already held.
        Bimp.max = 9;
        fileUploader = new FileUploader();
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        topBar = (TopBar) findViewById(R.id.work_management_tbr);
        topBar.setTitle("添加作品");
        et_Title = (EditText) findViewById(R.id.et_Title);
        limitedEditText = (LimitedEditText) findViewById(R.id.limitedEditText);
        /*********************添加图片**************************/
        noScrollgridview = (ExpandGridView) findViewById(R.id.noScrollgridview);
        // A transparent selector removes the pressed highlight from grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter();
        noScrollgridview.setAdapter(adapter);
        add_work_submit = (Button) findViewById(R.id.add_work_submit);
        add_work_submit.setVisibility(View.VISIBLE);
        type_layout = (RelativeLayout) findViewById(R.id.type_layout);
        type_text = (TextView) findViewById(R.id.type_text);
        video2 = (ImageView) findViewById(R.id.video2);
        video1 = (ImageView) findViewById(R.id.video1);
        frame_video_layout = (FrameLayout) findViewById(R.id.frame_video_layout);
        // Created once and reused by every upload and by the submit.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
        add_work_submit.setOnClickListener(listener);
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A position equal to images.size() is the trailing add cell, so it opens the
                // picker; any other position opens PhotoActivity on the whole list, with the
                // tapped index passed as ID.
                if (position == images.size()) {
                    showPickPictureDialog();
                } else {
                    Intent intent = new Intent(AddingWorkActivity.this, PhotoActivity.class);
                    intent.putStringArrayListExtra("images",images);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        updateImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Action 1 uploads everything in Bimp.selectList one file at a time. Action 2
                // removes every name found in Bimp.del from images (removeAll drops all equal
                // entries) and rebuilds the grid. Any other value, including the default 0, does
                // nothing.
                int action = intent.getIntExtra("action", 0);
                if (action == 1) {
                    doBatchUploadImage();
                } else if (action == 2) {
                    images.removeAll(Bimp.del);
                    refreshGrid();
                }
            }
        };
        // Both receivers go through registerLocalReceiver and are unregistered in onDestroy.
        registerLocalReceiver(updateImageReceiver, new IntentFilter("update_image_adapter"));
        type_layout.setOnClickListener(listener);

        //*********************注册类型**********************

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This is the only place typeId is set; the displayed name and the id always
                // change together.
                typeId = intent.getStringExtra("typeId");
                String typeName = intent.getStringExtra("typeName");
                type_text.setText(typeName);
                System.out.println("typeId===========" + typeId);
            }
        };
        registerLocalReceiver(receiver, new IntentFilter(ACTION_UPDATE));
    }

    private void registerLocalReceiver(BroadcastReceiver r, IntentFilter filter) {
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions use the two-argument overload, which has no such
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(r, filter);
        }
    }

    /**
     * 视频预览
     *
     * @param v
     */
    public void clickPreview(View v) {
        // Plays localVideoPath in RecordVideoPlaybackActivity with the preview and auto flags set.
        Intent preview = new Intent(this, RecordVideoPlaybackActivity.class);
        preview.putExtra("preview", true);
        preview.putExtra("auto", true);
        preview.putExtra("video", localVideoPath);
        startActivity(preview);
    }

    /**
     * 删除视频
     */
    private void delectVideo() {
        // Shows the add-video image again and hides the preview frame. Clearing uploadVideoName
        // makes the next submit send an empty file_urls; no request is made here about the file
        // already uploaded.
        video1.setVisibility(View.VISIBLE);
        frame_video_layout.setVisibility(View.GONE);
        sData = "没有视频";
        uploadVideoName = null;
    }

    /**
     * 添加视频页面
     *
     * @param v
     */
    public void clickVideo(View v) {
        showSelectVideoDialog();
    }

    /**
     * 录制或选择本地视频
     */
    private void showSelectVideoDialog() {
        // Reuses the photo picker layout and relabels its two option rows for video.
        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        View view = View.inflate(ctx, R.layout.select_photo_window, null);
        TextView tv_take_video = (TextView) view.findViewById(R.id.tv_take_photo);
        tv_take_video.setText("录制");
        TextView tv_select_video = (TextView) view.findViewById(R.id.tv_select_photo);
        tv_select_video.setText("视频文件");
        TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);
        // 录制
        tv_take_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordVideo = new Intent(AddingWorkActivity.this, RecordVideoActivity.class);
                // The recorder's result comes back under REQUEST_RECORD_VIDEO, with the video path
                // in the data extra.
                startActivityForResult(recordVideo, REQUEST_RECORD_VIDEO);
                dialog.dismiss();
            }
        });
        // 选择本地视频
        tv_select_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PictureUtils starts the chooser, and the chosen Uri returns under GET_VIDEO.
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
        // Not cancelable, so back presses and outside taps leave it open; only the three rows
        // close it.
        dialog.setCancelable(false);
        dialog.show();
        // The content view is set after show, because an AlertDialog installs its own layout when
        // first shown, and that layout would replace a view set earlier.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    /**
     * 删除播放的视频
     *
     * @param v
     */
    public void clickDelectVideo(View v) {
        // Only the positive button deletes; the negative button just closes the dialog.
        new AlertDialog.Builder(ctx)
                .setMessage("确定删除视频？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                delectVideo();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                            }
                        }).show();
    }



    /**
     * Backed directly by the activity's images list, so any new instance reflects that list's
     * current contents.
     */
    public class GridAdapter extends BaseAdapter {

        public GridAdapter() {

        }

        public int getCount() {
            // One extra cell for the add button: three images give four cells at positions 0 to 3,
            // and position 3 is the add cell.
            return images.size() + 1;
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            // Ids are not used; the click handler works from position alone.
            return 0;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when there is no recycled view, and keeps its ImageView in a
            // ViewHolder tag so reused views skip findViewById.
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

            if (position == images.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // With images.size() equal to Bimp.max (nine images, so the add cell sits at
                // position 9), the add cell is hidden and no more can be added from the grid.
                if (position == Bimp.max) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Entries are server names, so each is loaded through ImageLoader after a fixed
                // base address is prefixed.
                ImageLoader.getInstance().displayImage("http://images.example/" + images.get(position), holder.image);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

    }

    private void showPickPictureDialog() {
        // Allocated before either choice is made, so the target already exists when takePhoto is
        // called.
        file = FileUtils.getNewImageFile();
        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        View view = View.inflate(ctx, R.layout.select_photo_window, null);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_select_photo = (TextView) view.findViewById(R.id.tv_select_photo);
        TextView tv_window_cancel = (TextView) view.findViewById(R.id.tv_window_cancel);
        // 拍一张
        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureUtils.getInstance().takePhoto(AddingWorkActivity.this, file, REQUEST_TAKE_PHOTO);
                dialog.dismiss();
            }
        });
        // 选择相册
        tv_select_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tells the picker how many more images it may select; with 4 images held and a
                // max of 9, that is 5.
                Bimp.canSelectCount = Bimp.max - images.size();
                Intent intent = new Intent(AddingWorkActivity.this,
                        SelectPicActivity.class);
                // Started without a result request; this screen learns of the selection only
                // through the update_image_adapter broadcast it listens for.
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
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // file is the capture target passed to takePhoto, so its path is uploaded as a
                    // single image.
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(path)) {
                            singleUploadImage(path);
                        }
                    }
                    break;
                case REQUEST_RECORD_VIDEO:
                    // The recorder returns the local path in the data extra.
                    String pathVideo = data.getStringExtra("data");
                    uploadVideo(pathVideo);
                    break;
                case GET_VIDEO:
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        // The content Uri is turned into a file path first, because uploadVideo
                        // takes a path.
                        String path = PictureUtils.getInstance().getPath(this, uri);
                        System.out.println("获取到选择视频文件的路径path=============================" + path);
                        uploadVideo(path);
                    }
                    break;
            }
        }
    }

    /**
     * 提交
     **/
    private void checkData() {
        // Checks run in this order: title, category, description, images. The first one that fails
        // shows a toast and returns, so later fields are not checked and nothing is sent.
        String title = et_Title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(ctx, "还有没有填写标题哟，赶紧去完善！", Toast.LENGTH_SHORT).show();
            return;
        }else{
            try {
                // Each text value is URL-encoded as UTF-8 before it goes into the body; UTF-8 is a
                // required charset, so the catch is not reached in practice.
                title = URLEncoder.encode(title,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(typeId)) {
            Toast.makeText(ctx, "请选择分类",Toast.LENGTH_SHORT).show();
            return;
        } else {
            String content = limitedEditText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(ctx, "还有没有填写详细说明哟，赶紧去完善！", Toast.LENGTH_SHORT).show();
                return;
            }else if(content.length() < 20){
                UIUtils.toast(act,"作品详情描述不能少于20字!",Toast.LENGTH_SHORT);
                return;
            }else{
                try {
                    content = URLEncoder.encode(content,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Empty only when no image has been uploaded, so at least one uploaded image is
            // required to submit.
            String imagesString = getImageString();
            if (TextUtils.isEmpty(imagesString)) {
                Toast.makeText(ctx, "请添加服务图片", Toast.LENGTH_SHORT).show();
                return;
            }else{
                try {
                    imagesString = URLEncoder.encode(imagesString,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The video is optional: an empty string skips encoding and is passed on as an empty
            // file_urls.
            String fileString = getFileString();
            if(!TextUtils.isEmpty(fileString)){
                try {
                    fileString = URLEncoder.encode(fileString,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("imagesString===========" + imagesString + "====" + fileString + "typeId=" + typeId);
            addWork(title, typeId, content, imagesString, fileString);
        }
    }

    /**
     * Uploads run one at a time. The next file starts only from onUploadDone of the previous one
     * (or at once when that one cannot be compressed), so uploaded names reach images in
     * Bimp.selectList order. An empty selection uploads nothing
     * and shows no dialog.
     */
    private void doBatchUploadImage() {
        totalCount = Bimp.selectList.size();
        if (totalCount >= 1) {
            uploadCount = 0;
            batchUploadImage(Bimp.selectList.get(uploadCount));
        }
    }

    private void refreshGrid() {
        // Rebuilds the grid with a new adapter instead of notifying the old one, so every cell is
        // redrawn from images.
        noScrollgridview.setAdapter(new GridAdapter());
    }

    /**
     * 上传图片
     *
     * @param file
     */
    private void batchUploadImage(String file) {
        // Compresses the file into bytes; a null result means compression failed, and that file is
        // skipped.
        byte[] data = ImageUtil.getImageByteData(file);
        if (data == null) {
            UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
            // 跳过这张,接着上传下一张(最后一张后关闭进度框)
            if (++uploadCount < totalCount) {
                batchUploadImage(Bimp.selectList.get(uploadCount));
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // The extension runs from the last dot, dot included: /sdcard/a.b/pic.jpg gives .jpg,
            // which is sent to the uploader along with the bytes.
            String ext = file.substring(file.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                @Override
                public void onUploadStart() {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onUploadSuccess(String fileName) {
                    // Names are appended as each upload succeeds; a failed upload adds nothing to
                    // images.
                    images.add(fileName);
                    refreshGrid();
                }

                @Override
                public void onUploadFiled(String msg) {
                    UIUtils.toast(act, "图片上传失败" + msg, Toast.LENGTH_SHORT, true);
                }

                @Override
                public void onUploadDone() {
                    // Moving to the next file only here keeps the uploads one at a time, in
                    // Bimp.selectList order.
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
     * 上传单张图片
     *
     * @param file
     */
    private void singleUploadImage(String file) {
        // Same compress-then-upload path as batchUploadImage, for one camera photo; onUploadDone
        // only closes the dialog, since there is no next file.
        byte[] data = ImageUtil.getImageByteData(file);
        if (data == null) {
            UIUtils.toast(act, "图片压缩失败", Toast.LENGTH_SHORT, true);
        } else {
            String ext = file.substring(file.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                @Override
                public void onUploadStart() {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    System.out.println("onUploadStart==========================");
                }

                @Override
                public void onUploadSuccess(String fileName) {
                    images.add(fileName);
                    refreshGrid();
                    System.out.println("onUploadSuccess==========================" + fileName);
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
     * uploadVideo
     */
    private void uploadVideo(final String file) {
        // Uploads by path rather than as compressed bytes. On success it records the server name
        // for submit and the local path for preview, and swaps the add-video image for the preview
        // frame. A later upload overwrites both values, so at most one video is sent.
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

    /**
     * Expects title, content and images already URL-encoded by checkData; files may be an empty
     * string.
     */
    private void addWork(String title, String type, String content, String images,
                         String files) {
        // While addWorkTask is non-null, further submit taps send nothing; the end of a post clears
        // it, so a later tap sends again.
        if (addWorkTask == null) {
            addWorkTask = NetworkTask.create(Constant.Url.BASE_URL)
                    .appendBody("type", "28")
                    .appendBody("title", title)
                    .appendBody("work_type", type)
                    .appendBody("content", content)
                    .appendBody("image_urls", images)
                    .appendBody("file_urls", files)
                    .appendBody("user_id", JobnewApplication.user.user_id)
                    .appendBody("shop_id", JobnewApplication.user.shop_id);
            addWorkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    // The same shared dialog as the uploads; it is closed in onTaskDone.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("result=================" + result);
                    Response rs = Response.parse(result);
                    // Only code 100 broadcasts "update_work_adapter" to refresh the work list. In
                    // both cases the server message is shown; only code 100 closes the screen.
                    if (rs.code == 100) {
                        UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
                        Intent intent = new Intent("update_work_adapter");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    addWorkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // Errors are only printed to standard output; no toast is shown here.
                    System.out.println("error=================" + error);
                }
            });
        }
    }

    @Override
    protected void process() {
        // Attaches the 18-character title limit and its message to et_Title through
        // EditTextWatcher.
        titleWatcher = new EditTextWatcher(this, et_Title);
        titleWatcher.setInfomation("标题不能超过18字!", 18);
        et_Title.addTextChangedListener(titleWatcher);
    }

    @Override
    protected void onDestroy() {
        // Releases both receivers registered in setEvent before the activity is torn down.
        unregisterReceiver(updateImageReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Initialised along with the activity object, so it already exists when setEvent attaches it.
     * Only the category row builds an Intent; submit runs checkData and leaves intent null, so
     * nothing is started for it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.type_layout:
                    intent = new Intent(ctx, ServiceOrWorkTypeActivity.class);
                    intent.putExtra("type", 2);
                    break;
                case R.id.add_work_submit:
                    checkData();
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    };


  /**
   * Builds one map per uploaded name, with url and cut_url both set to that name, and serialises
   * the list to JSON; two names give a two-element array. Returns an empty string when there are
   * no images, which checkData treats as missing images.
   */
  private String getImageString(){
      String result = "";
      if(images == null || images.size() == 0){
          return result;
      }
      List<HashMap<String,String>> data = new ArrayList<>();
      for (String str:images){
          HashMap<String,String> map = new HashMap<>();
          map.put("url",str);
          map.put("cut_url",str);
          data.add(map);
     }
      result = JsonUtils.getInstence().objToJson(data);
      return result;
  }

/**
 * Returns an empty string when no video name is held; otherwise it returns a one-element JSON list
 * whose single map holds the name under url.
 */
private String getFileString(){
    String result = "";
    List<HashMap<String,String>> data = new ArrayList<>();
    if(!TextUtils.isEmpty(uploadVideoName)){
        HashMap<String,String> map = new HashMap<>();
        map.put("url",uploadVideoName);
        data.add(map);
    }
    if(data.size() != 0){
        result = JsonUtils.getInstence().objToJson(data);
    }
    return result;
}

}
