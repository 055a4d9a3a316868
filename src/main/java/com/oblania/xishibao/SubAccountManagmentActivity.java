/*
 * Shows the current user's sub-accounts in a pull-to-refresh list and reloads them on demand. The
 * overridden hooks find the views, attach the top-bar, refresh and broadcast listeners, and start
 * the first load from the cache only. When that cache-only task finishes, it chains one network
 * request for fresh data. Every load goes through update, which chooses network or cache, and then
 * doGetSubAccounts, which lets only one request run at a time through accountNumberTask and passes
 * the parsed users to setData for the adapter.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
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
import com.oblania.bean.User;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SubAccountManagmentActivity extends BaseActivity
        implements PullToRefreshAndLoadMoreListView.OnRefreshListener {
    private static final String TAG = SubAccountManagmentActivity.class.getSimpleName();
    private TopBar topBar;
    private PullToRefreshAndLoadMoreListView listView;
    private DataAdapter adapter;
    private LayoutInflater inflater;
    private CustomProgressDialog progressDialog = null;
    /**
     * Non-null while a sub-account request is running; doGetSubAccounts starts nothing while it is
     * set, and onTaskDone clears it.
     */
    private NetworkTask accountNumberTask;
    /**
     * Cleared when the first cache-only load finishes, so only that load chains a network refresh.
     */
    private boolean firstLoad = true;// 是否是第一次加载
    private int pageNum = 1;// 当前页
    private int rowNum = 10;// 每页条数
    private View emptyView;

    /**
     * Registered in setEvent and unregistered in onDestroy; any broadcast it receives reloads the
     * list from the network.
     */
    public BroadcastReceiver receiver;// 接收广播
    /**
     * Intent action the receiver filters on; a broadcast with this action replaces the list with
     * fresh network data.
     */
    public static final String ACTION_UPDATE = "update_account";// 子帐号变动广播

    @Override
    protected int initLayout() {
        return R.layout.sub_account_management;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.sub_account_managment_management_tbr);
        // Creates the dialog only once and keeps an existing one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        inflater = LayoutInflater.from(this);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_sub_account_managment_management);
        // Tapping the tips inside the empty view retries with a network-checked refresh that
        // replaces the list.
        View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
        TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
        emptyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(true, false);
            }
        });
        listView.initEmptyView(emptyView);
    }

    /**
     * network true 检测网络 loadMore false 刷新
     */
    public void update(boolean network, boolean loadMore) {
        // With network false the request reads only the cache. With network true the connectivity
        // check chooses the mode: online gives a network request, and offline falls back to the
        // cache and shows a toast. For example, update(true, false) while offline still replaces
        // the list with the cached users.
        if (network) {
            if (CommonUtils.isNetworkAvailable(ctx)) {
                doGetSubAccounts(true, loadMore);
            } else {
                doGetSubAccounts(false, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            doGetSubAccounts(false, loadMore);
        }
    }

    /**
     * 请求子帐号列表
     *
     */
    private void doGetSubAccounts(final boolean isNet, final boolean loadMore) {
        // While a request is in flight this call does nothing, so repeated refreshes or broadcasts
        // do not stack up, and the skipped call is not retried later.
        if (accountNumberTask == null) {
            /** 当前条数 ***/
            int i = pageNum * rowNum;
            // The POST body carries type 49 and the logged-in user's id, so JobnewApplication.user
            // must be set before this runs.
            accountNumberTask = NetworkTask.create(Constant.Url.BASE_URL)
                    .appendBody("type", "49")
                    .appendBody("user_id", JobnewApplication.user.getUser_id());
            accountNumberTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    progressDialog.dismiss();
                    SpecialListDataResponse<User> rs = SpecialListDataResponse.parse(result, User.class);
                    // Code 100 means success. Any other code only shows the server's message and
                    // leaves the list as it was.
                    if (rs.code == 100) {
                        setData(rs.data, loadMore);
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask t) {
                    // Shows the dialog and marks the list as loading, passing loadMore along with
                    // the flag.
                    progressDialog.show();
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    progressDialog.dismiss();
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    // Ends the loading state that onTaskReady set.
                    listView.setLoading(loadMore, false);
                    // This must be cleared before the chained update below. Otherwise doGetSubAccounts
                    // would still see a task and skip the follow-up request.
                    accountNumberTask = null;
                    // This runs only once: firstLoad is cleared first, and the chained request has
                    // isNet true, so it cannot chain again.
                    if (firstLoad && !isNet) {// 第一次加载读缓存,弹出对话框，再请求网络获取最新数据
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
     * A refresh replaces the adapter's rows and a load-more appends to them. For example, with 3
     * rows shown and 2 loaded, loadMore true gives 5 rows and false gives 2. The adapter must
     * already exist, and process creates it before its first update.
     */
    private void setData(List<User> data, boolean loadMore) {
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {
                // The right top-bar button opens the add-sub-account screen; any reload after that
                // comes through the update broadcast or a pull-to-refresh.
                Intent intent = new Intent(ctx, AddSubAccountActivity.class);
                startActivity(intent);
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        listView.setOnRefreshListener(this);

        // 注册广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 刷新数据
                update(true, false);
            }

        };
        ctx.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
    }

    @Override
    protected void process() {
        // The adapter is created before the first update so that setData has a list to fill.
        adapter = new DataAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // The first load reads only the cache; its onTaskDone then chains the network request.
        update(false, false);
    }

    @Override
    public void onRefresh() {
        // Resets the page counter before a full network refresh that replaces the list.
        pageNum = 1;
        update(true, false);
    }

    /**
     * Keeps the rows in its own public list, which setData changes directly before it calls
     * notifyDataSetChanged.
     */
    private class DataAdapter extends BaseAdapter {

        public List<User> data = new ArrayList<User>();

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
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final User user = data.get(position);
            ViewHolder holder;
            // Inflates a row and caches its TextViews only when there is no recycled view;
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sub_account_management_item, parent, false);
                holder = new ViewHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.account = (TextView) convertView.findViewById(R.id.account);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name column shows the sub-account's own nickname.
            if (!TextUtils.isEmpty(user.getUser_name())) {
                holder.userName.setText(user.getUser_name());
            }

            if (!TextUtils.isEmpty(user.getAccount())) {
                holder.account.setText(user.getAccount());
            }

            return convertView;
        }

        /**
         * Holds the two TextViews found once per inflated row, so binding skips findViewById.
         */
        class ViewHolder {
            TextView userName;
            TextView account;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in setEvent; the receiver must be removed when the activity
        // is destroyed.
        super.onDestroy();
        // 关闭广播
        unregisterReceiver(receiver);
    }
}
