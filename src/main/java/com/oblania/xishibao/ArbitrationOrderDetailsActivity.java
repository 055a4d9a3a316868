/*
 * Shows the details of one arbitration order. The order id and after-sales type arrive as intent
 * extras. process() posts a single request built from them. A successful parse hands the bean to
 * initData, which fills the header, text fields and a picture grid; the type picks which fields
 * appear. The picture URLs collected there are shared by GridAdapter, which draws the thumbnails,
 * and by the grid's click handler, which opens PhotoActivity at the tapped index.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.bean.CommodityArbitrationBean;
import com.oblania.bean.PictureBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.pic.PhotoActivity;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.CircleImageView;
import com.oblania.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 仲裁订单详情
 */
public class ArbitrationOrderDetailsActivity extends BaseActivity {
    /**
     * Section that is hidden when the server answers with a non-100 code or with no data.
     */
    private LinearLayout arbitation_layout;
    private TextView content;
    /**
     * Filled only when the after-sales type is "2".
     */
    private TextView bid_num;
    //详情布局
    private TextView details_layout;
    private TextView details_text;
    //仲裁内容
    private TextView arbitration_content;
    /**
     * Created in initViews and used by GridAdapter to inflate grid cells, so initViews must run
     * before any adapter is set.
     */
    private LayoutInflater inflater;
    /**
     * Non-null only while a request is in flight; doGetArbitrationDetails does nothing while it is
     * set.
     */
    private NetworkTask networkTask;
    private CustomProgressDialog progressDialog = null;
    private TopBar topBar;
    /**
     * Both come from intent extras; afterSalesType chooses the branch in initData and is also sent
     * to the server.
     */
    private String orderId, afterSalesType;
    /**
     * 图片
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Set only when the response carries at least one picture.
     */
    private GridAdapter adapter;
    //用户的头像，昵称，内容
    private CircleImageView civHead;
    private TextView userName;
    private ExpandGridView noScrollgridview;

    @Override
    protected int initLayout() {
        return R.layout.arbitration_order_details;
    }

    @Override
    protected void initViews() {
        this.inflater = LayoutInflater.from(this);
        civHead = (CircleImageView) this.findViewById(R.id.civ_head);
        userName = (TextView) this.findViewById(R.id.user_name);
        content = (TextView) this.findViewById(R.id.content);
        bid_num = (TextView) this.findViewById(R.id.bid_num);
        details_layout = (TextView) this.findViewById(R.id.details_layout);
        details_text = (TextView) this.findViewById(R.id.details_text);
        arbitration_content = (TextView) this.findViewById(R.id.arbitration_content);
        orderId = getIntent().getStringExtra("order_id");
        afterSalesType = getIntent().getStringExtra("after_sales_type");
        System.out.println("仲裁订单id===="+orderId+"afterSalesType="+afterSalesType);
        arbitation_layout = (LinearLayout) this.findViewById(R.id.arbitation_layout);
        // The null check keeps one dialog per activity instance if initViews runs again.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        topBar = (TopBar) this.findViewById(R.id.arbitration_order_details_tbr);
        noScrollgridview = (ExpandGridView) this.findViewById(R.id.noScrollgridview);
        // A transparent selector stops the grid from drawing a highlight on the tapped cell.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
        // Passes the whole URL list plus the tapped index, so PhotoActivity can page through every
        // picture; tapping the third thumbnail sends ID 2.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(ArbitrationOrderDetailsActivity.this,
                        PhotoActivity.class);
                intent.putStringArrayListExtra("images" , images);
                intent.putExtra("ID", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void process() {
        doGetArbitrationDetails();
    }

    /**
     * 获取仲裁详情网络任务
     */
    private void doGetArbitrationDetails() {
        if (networkTask == null) {
            // The request body carries "type", the order id and the after-sales type; the task is
            // kept in the field until onTaskDone clears it.
            networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "63").appendBody("order_id", orderId)
                    .appendBody("after_sales_type", afterSalesType);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    // The dialog is dismissed again in both the success and the error callbacks.
                    progressDialog.show();
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    progressDialog.dismiss();
                    SingleDataResponse<CommodityArbitrationBean> rs = SingleDataResponse.parse(result, CommodityArbitrationBean.class);
                    // Only code 100 counts as success; any other code hides the section and shows
                    // the server's message.
                    if (rs.code == 100) {
                        if (rs.data != null) {
                            System.out.println("仲裁详情==========="+rs.data);
                            initData(rs.data);
                        } else {
                            arbitation_layout.setVisibility(View.GONE);
                            Toast.makeText(ctx, "没有数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        arbitation_layout.setVisibility(View.GONE);
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    progressDialog.dismiss();
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    // Clearing the task here, after either success or error, is what allows
                    // doGetArbitrationDetails to send a new request.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }

    }

    /**
     * Fills the views from the bean for type "1" or "2"; any other type leaves the views
     * unchanged. Type "1" shows the order number as content. Type "2" shows the title, the bid
     * count and the detail text instead. Empty fields get fixed placeholder text, and the picture
     * step returns early when there are no pictures.
     */
    private void initData(CommodityArbitrationBean bean) {
        if (afterSalesType.equals("1")) {
            if (TextUtils.isEmpty(bean.getHeader_url())) {
                civHead.setImageResource(R.drawable.default_img);
            } else {
                // The bean holds a relative path, so it is joined to a fixed image host before
                // loading; an empty path shows the default drawable instead.
                ImageLoader.getInstance().displayImage("http://images.example/" + bean.getHeader_url(), civHead, ImageLoderUtil.getInstance().getoptions());
            }

            if (!TextUtils.isEmpty(bean.getUser_name())) {
                userName.setText(bean.getUser_name());
            } else {
                userName.setText("名字为空");
            }
            if (!TextUtils.isEmpty(bean.getOrder_num())) {
                content.setText(bean.getOrder_num());
            } else {
                content.setText("内容为空");
            }
            if (!TextUtils.isEmpty(bean.getReason())) {
                arbitration_content.setText(bean.getReason());
            } else {
                arbitration_content.setText("仲裁内容为空");
            }
            System.out.println("bean.getPictureList()" + bean.getPictureList());
            // With no pictures the grid never gets an adapter, so it stays empty.
            if (bean.getPictureList() == null || bean.getPictureList().size() == 0) return;
            // Appends to the shared images list, which GridAdapter and the click handler both
            // read.
            for (PictureBean pb : bean.getPictureList()) {
                images.add(pb.getUrl());
            }
            adapter = new GridAdapter();
            noScrollgridview.setAdapter(adapter);
        } else if (afterSalesType.equals("2")) {
            if (TextUtils.isEmpty(bean.getHeader_url())) {

                civHead.setImageResource(R.drawable.default_img);
            } else {
                ImageLoader.getInstance().displayImage("http://images.example/" + bean.getHeader_url(), civHead, ImageLoderUtil.getInstance().getoptions());
            }
            if (!TextUtils.isEmpty(bean.getUser_name())) {
                userName.setText(bean.getUser_name());
            } else {
                userName.setText("名字为空");
            }
            if (!TextUtils.isEmpty(bean.getTitle())) {
                content.setText(bean.getTitle());
            } else {
                content.setText("内容为空");
            }
            if (!TextUtils.isEmpty(bean.getBid_num())) {
                // The count is shown with a suffix, so a bid_num of "3" displays as "3个投标".
                bid_num.setText(bean.getBid_num() + "个投标");
            } else {
                bid_num.setText("内容为空");
            }
            // The detail section is made visible only in this branch, so for type "1" it keeps the
            // visibility set in the layout.
            details_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getDetail_demind())) {
                details_text.setText(bean.getDetail_demind());
            } else {
                details_text.setText("详情内容为空");
            }
            if (!TextUtils.isEmpty(bean.getReason())) {
                arbitration_content.setText(bean.getReason());
            } else {
                arbitration_content.setText("仲裁内容为空");
            }
            System.out.println("bean.getPictureList()" + bean.getPictureList());
            if (bean.getPictureList() == null || bean.getPictureList().size() == 0) return;
            for (PictureBean pb : bean.getPictureList()) {
                images.add(pb.getUrl());
            }
            adapter = new GridAdapter();
            noScrollgridview.setAdapter(adapter);
        }
    }

    /**
     * 图片适配器
     */
    public class GridAdapter extends BaseAdapter {

        /**
         * Reads the activity's images list directly, so the cell count always matches the URLs
         * collected in initData.
         */
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0; the click handler relies on position, not id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; a recycled view reuses
            // the ViewHolder in its tag, which avoids a findViewById on each bind.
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
            // Each cell joins its stored path to the same host prefix as the avatar, with the
            // loader's default options.
            ImageLoader.getInstance().displayImage("http://images.example/" + images.get(position), holder.image);
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
}
