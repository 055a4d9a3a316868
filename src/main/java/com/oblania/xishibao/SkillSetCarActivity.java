/*
 * Shows a list of wedding cars in a pull-to-refresh list, and the top bar's right button opens a
 * screen for adding one. Loading goes through update, which picks cache-only or network mode and
 * passes it to doGetWeddingCar. That method posts one request at a time and, on a success code,
 * hands the parsed list to setData, which fills the adapter. The first load reads the cache, and
 * when it completes it starts one network reload. Pull-to-refresh, a tap on the empty view and an
 * ACTION_UPDATE broadcast each start a network reload that replaces the rows.
 */
package com.oblania.xishibao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.WeddingCarBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 技师端，可增加婚车的界面
 *
 */

public class SkillSetCarActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener {

    /**
     * Broadcast action that this screen listens for; any broadcast with it reloads the list from
     * the network.
     */
    public static final String ACTION_UPDATE = "update_car";
    /**
     * Stays true until the first cache-only request completes, so only that first load chains into
     * a network reload.
     */
    private boolean firstLoad = true;
    private DataAdapter adapter;
    private PullToRefreshAndLoadMoreListView listView;
    private LayoutInflater inflater;
    private TopBar topBar;
    /**
     * Request in flight, or null when idle; doGetWeddingCar only starts a new request while it is
     * null.
     */
    private NetworkTask networkTask;
    private BroadcastReceiver receiver;
    private CustomProgressDialog progressDialog = null;

    @Override
    protected int initLayout() {
        return R.layout.activity_skill_car_set;
    }

    @Override
    protected void initViews() {

        inflater = LayoutInflater.from(ctx);
        topBar = (TopBar) findViewById(R.id.car_set_topBar);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.skill_car_list);

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }

        View emptyView = inflater.inflate(R.layout.list_empty_view, null,
                false);
        TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
        // Tapping the empty-list hint retries the load from the network.
        emptyTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                update(true, false);
            }
        });
        listView.initEmptyView(emptyView);

    }

    @Override
    protected void setEvent() {

        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                Intent intent = new Intent(act, SkillAddCarActivity.class);
                startActivity(intent);
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });

        // A broadcast with ACTION_UPDATE reloads from the network and replaces the rows rather
        // than appending.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("进入刷新婚车列表的广播");
                update(true, false);
            }
        };
        ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
    }

    /**
     * 获取婚车列表的接口
     *
     * @param network
     * @param loadMore
     */
    public void update(boolean network, boolean loadMore) {
        // When network is requested but unavailable, the load falls back to the cache and a toast
        // reports it. For example, update(true, false) while offline runs doGetWeddingCar(false,
        // false).
        if (network) {
            if (CommonUtils.isNetworkAvailable(ctx)) {
                doGetWeddingCar(true, loadMore);
            } else {
                doGetWeddingCar(false, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            doGetWeddingCar(false, loadMore);
        }
    }

    private void doGetWeddingCar(final boolean isNet, final boolean loadMore) {

        // A call made while a request is still running does nothing, because networkTask is only
        // cleared in onTaskDone.
        if (networkTask == null) {
            // The request body carries the shop and user ids taken from JobnewApplication.user, so
            // that user must be set before this runs.
            networkTask = NetworkTask.create(Constant.Url.BASE_URL)
                    .appendBody("shop_id", JobnewApplication.user.getShop_id())
                    .appendBody("type", 47 + "")
                    .appendBody("user_id", JobnewApplication.user.getUser_id());
            networkTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {

                    progressDialog.dismiss();
                    SpecialListDataResponse<WeddingCarBean> rs = SpecialListDataResponse.parse(result, WeddingCarBean.class);
                    // Only code 100 fills the list. Any other code leaves the current rows as they
                    // are and shows the server's message.
                    if (rs.code == 100) {
                        setData(rs.data, loadMore);
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    progressDialog.show();
                    // Puts the list into its loading state for either a refresh or a load-more,
                    // depending on loadMore. onTaskDone clears it again.
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    progressDialog.dismiss();
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    listView.setLoading(loadMore, false);
                    // Clearing the task here is what lets the next update call post a new request.
                    networkTask = null;
                    // On the very first load the list is filled through the non-network path
                    // (CACHE_ONLY), then one network reload follows. firstLoad flips to false here, so this
                    // chain runs only once.
                    if (firstLoad && !isNet) {
                        firstLoad = false;
                        update(true, false);
                    }
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            }, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
        }
    }

    /**
     * 将接口请求到的数据设置到列表
     *
     * @param data
     * @param loadMore
     */
    private void setData(List<WeddingCarBean> data, boolean loadMore) {
        // A refresh clears the old rows first, while a load-more keeps them and appends the new
        // page.
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void process() {

        // The adapter is built before the first update, because setData writes into adapter.data.
        adapter = new DataAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // The first load reads only the cache. Its onTaskDone then triggers the network reload.
        update(false, false);
    }

    class DataAdapter extends BaseAdapter {

        public List<WeddingCarBean> data = new ArrayList<WeddingCarBean>();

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

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WeddingCarBean bean = data.get(position);

            // Rows are recycled: a new view is inflated only when convertView is null, and its
            // holder is kept in the view's tag for reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.skill_car_list_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.car_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String text = getFormatText(bean.getCar_name(), bean.getCar_type(), bean.getCar_year(), bean.getColor_name());

            holder.text.setText(text);
            return convertView;
        }

        class ViewHolder {

            TextView text;
        }
    }

    private String getFormatText(String name, String type, String year, String color) {
        // Joins the four fields with a carriage return and tab pair repeated twice between them.
        // For example, "A", "B", "2015" and "red" become "A\r\t\r\tB\r\t\r\t2015\r\t\r\tred".
        return String.format("%s\r\t\r\t%s\r\t\r\t%s\r\t\r\t%s", name, type, year, color);
    }

    @Override
    public void onRefresh() {

        // A pull-down reload fetches from the network and replaces all rows.
        update(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that setEvent registered, so broadcasts no longer reach this
        // screen once it is destroyed.
        unregisterReceiver(receiver);
    }
}
