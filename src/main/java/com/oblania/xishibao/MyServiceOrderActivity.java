/*
 * Lists the current user's service orders in a pull-to-refresh list that loads further pages on
 * demand. process attaches the adapter and calls refresh, which resets to page 1; onLoadMore
 * advances pageNumber before fetching. getOrder keeps at most one request running in orderTask,
 * which is cleared when the task is done. A response with code 100 fills the adapter's rows.
 * Tapping the empty view's tips text also refreshes.
 */
package com.oblania.xishibao;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ServiceOrderBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务单
 *
 */
public class MyServiceOrderActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
    private static final String TAG = MyServiceOrderActivity.class.getSimpleName();
    private TopBar topBar;
    private PullToRefreshAndLoadMoreListView listView;
    private TempAdapter adapter;
    private NetworkTask orderTask;

    private LayoutInflater inflater;
    private View emptyView;
    private int totalPage = -1;
    /**
     * Rows requested per page, sent as the size field.
     */
    private int pageSize = 10;
    /**
     * 1-based page number, sent as the page field.
     */
    private int pageNumber = 1;

    @Override
    protected int initLayout() {
        return R.layout.my_service_order;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.my_service_order_tbr);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_my_service_order);
        inflater = LayoutInflater.from(ctx);
        // Inflated without a parent and handed to the list to show when there are no rows. Its
        // tips text reloads from page 1 when tapped.
        emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
        TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
        emptyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        listView.initEmptyView(emptyView);
    }
    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {

            }
            @Override
            public void leftBtnClick() {
                MyServiceOrderActivity.this.finish();
            }
        });
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    @Override
    protected void process() {
        adapter = new TempAdapter(ctx);
        listView.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        // Example: after two load-mores, pageNumber is 3. refresh sets it to 1, and the next
        // successful response clears those rows before adding page 1.
        pageNumber = 1;
        getOrder(false);
    }

    public void onRefresh() {
        refresh();
    }

    public void onLoadMore() {
        // Incremented before the request so getOrder posts the next page: 1 becomes 2, and page=2
        // is sent.
        pageNumber++;
        getOrder(true);
    }

    /**
     * The provider's service orders of every status (type 9, order_type "3", no order_status),
     * one page of pageSize: a refresh replaces the rows, a load-more appends them (one that is
     * dropped while a request runs, or fails, gives its page back).
     */
    private void getOrder(final boolean loadMore) {
        // orderTask is non-null while a request is running.
        if (orderTask == null) {
            // The body is built for each request from the current pageSize and pageNumber and uses
            // the current user's id, so JobnewApplication.user must already be set.
            orderTask = NetworkTask.create(Constant.Url.BASE_URL)
                    .appendBody("size", pageSize + "")
                    .appendBody("page", pageNumber + "").appendBody("type", "9")
                    .appendBody("user_id", JobnewApplication.user.getUser_id())
                    .appendBody("order_type", "3");
            orderTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    // loadMore tells the list whether this request is a refresh or a load-more.
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    ListDataResponse<ServiceOrderBean> rs = ListDataResponse.parse(result, ServiceOrderBean.class);
                    // Rows change only on code 100 with a non-null list. Any other response leaves
                    // the rows as they are.
                    if (rs.code == 100 && rs.data.list != null) {
                        if (!loadMore) {
                            // Cleared only here, on success, so a failed refresh keeps the old
                            // rows visible.
                            adapter.data.clear();
                        }
                        adapter.data.addAll(rs.data.list);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    System.out.println(error);
                    if (loadMore) pageNumber--;
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    listView.setLoading(loadMore, false);
                    // Cleared when the task is done, so the next getOrder call can start a new
                    // request.
                    orderTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        } else if (loadMore) {
            pageNumber--;
        }
    }

    /**
     * Rows of my_service_order_item, one for each loaded order.
     */
    private class TempAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        /**
         * Backing list that the request callbacks fill directly; getCount and getView read from
         * it.
         */
        private List<ServiceOrderBean> data = new ArrayList<ServiceOrderBean>();

        public TempAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row inflates the item layout and caches its four views in a
            // ViewHolder tag, and a reused row takes them back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_service_order_item, parent, false);
                holder = new ViewHolder();
                holder.pictur_img = (ImageView) convertView.findViewById(R.id.pictur_img);
                holder.sort_title = (TextView) convertView.findViewById(R.id.sort_title);
                holder.theme_title = (TextView) convertView.findViewById(R.id.theme_title);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ServiceOrderBean bean = data.get(position);
            // Every view is set for each row, so a recycled row never keeps the previous order's
            // picture or text. An empty picture_url shows the bundled default image.
            if (TextUtils.isEmpty(bean.getPicture_url())) {
                holder.pictur_img.setImageResource(R.drawable.default_img);
            } else {
                ImageLoader.getInstance().displayImage("http://img.example/" + bean.getPicture_url(), holder.pictur_img, ImageLoderUtil.getInstance().getoptions());
            }
            holder.sort_title.setText(bean.getService_name());
            holder.theme_title.setText(bean.getTitle());
            holder.count.setText("数量：" + bean.getServer_num());
            return convertView;
        }

        class ViewHolder {
            ImageView pictur_img;
            TextView sort_title;
            TextView theme_title;
            TextView count;
        }

    }

}
