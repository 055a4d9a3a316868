/*
 * Shows a paged list of system messages fetched from the server with type 65 and message_type 1
 * for the current user, with pull-to-refresh and load-more on the list view. The first load reads
 * only the cache, and its completion starts a network refresh. Later loads come from refresh,
 * load-more, or a registered broadcast receiver that triggers a refresh. Every load goes through
 * update and doGetMessage, which share pageNum and the single in-flight messageTask. Results reach
 * DataAdapter through setData.
 */
package com.oblania.xishibao.fragment;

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

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.MesssgeBean;
import com.oblania.constant.Constant;
import com.oblania.jpush.ExampleUtil;
import com.oblania.parser.ListDataResponse;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageFragment extends BaseFragment implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * These are the keys of the string extras read from a received intent, and the only action the
     * receiver's filter admits.
     */
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String MESSAGE_RECEIVED_ACTION = "com.oblania.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * The flag is static, so all instances share it; it is true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    private PullToRefreshAndLoadMoreListView listView;
    private BroadcastReceiver receiver;
    private LayoutInflater inflater;
    private DataAdapter adapter;

    // 是否第一次加载数据
    private boolean firstLoad = true;
    /**
     * The page number is sent as "page"; it starts at 1, refresh resets it to 1, and load-more
     * moves it. rowNum is the page size sent as "size".
     */
    private int pageNum = 1;
    private int rowNum = 10;

    private NetworkTask messageTask;

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    @Override
    protected int initLayout() {

        return R.layout.system_message_fragment;
    }

    @Override
    protected void initViews(View view) {
        // The inflater is kept for DataAdapter.getView to inflate row views.
        inflater = LayoutInflater.from(ctx);
        listView = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.pull_system_message);


    }

    @Override
    public void onResume(){
        isForeground = true;
        super.onResume();
    }

    @Override
    public void onPause(){
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void setEvent() {
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // onRefresh runs after the action check rather than inside it, so it runs for every intent
        // delivered. The filter below admits only MESSAGE_RECEIVED_ACTION. The message and extras
        // are only logged.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("SystemMessageFragment进入消息广播发送");
        // 接收 JPush 推送的自定义消息
        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            String messge = intent.getStringExtra(KEY_MESSAGE);
            String extras = intent.getStringExtra(KEY_EXTRAS);
            StringBuilder showMsg = new StringBuilder();
            showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
            if (!ExampleUtil.isEmpty(extras)) {
                showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
            }
            System.out.println("system中获取到的内容=="+messge+"通知extras=" + extras);




        }
                    onRefresh();
            }
        };

        IntentFilter filter = new IntentFilter();
        // The priority sets this receiver's place among receivers of an ordered broadcast for the
        // same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // The receiver is registered on ctx and stays reachable through getReceiver.
        ctx.registerReceiver(receiver, filter);
    }

    @Override
    protected void process() {
        // The adapter must exist before the first update, because setData writes into
        // adapter.data.
        adapter = new DataAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // This first pass is cache-only; its onTaskDone then starts the network refresh.
        update(false, false);
    }

    @Override
    public void onLoadMore() {
        // For example, pageNum 2 becomes 3 and page 3 is requested. The error callback, or a busy
        // task, sets it back to 2.
        pageNum++;
        update(true, true);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        update(true, false);


    }


    /**
     * With network true but no connectivity, it still loads, but from the cache only, and shows a
     * toast.
     */
    public void update(boolean network, boolean loadMore) {
        if (network) {
            if (CommonUtils.isNetworkAvailable(ctx)) {
                doGetMessage(true, loadMore);
            } else {
                doGetMessage(false, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            doGetMessage(false, loadMore);
        }
    }


    /**
     * 获取列表信息
     */
    private void doGetMessage(final boolean isNet, final boolean loadMore) {
        // Only one request runs at a time. While messageTask is set, any refresh or load-more call
        // does nothing (a load-more gives its page back), and onTaskDone clears it again.
        if (messageTask == null) {
            // JobnewApplication.user must be set before any load, or getUser_id throws a
            // NullPointerException.
            messageTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody("type", "65")
                    .appendBody("size", "" + rowNum).appendBody("page", "" + pageNum).appendBody("message_type", "1")
                    .appendBody("user_id", JobnewApplication.user.getUser_id());
            System.out.println("进入方法");
            messageTask.doGet(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    ListDataResponse<MesssgeBean> rs = ListDataResponse.parse(result, MesssgeBean.class);

                    // Code 100 is treated as success, and the page in rs.data.list goes to
                    // setData. Other codes only show the server's message.
                    if (rs.code == 100) {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        setData(rs.data.list, loadMore);
                    } else {
                        Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    System.out.println("error================" + error);
                    // This undoes the increment from onLoadMore, so the same page is requested
                    // next time.
                    if (loadMore) pageNum--;

                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    listView.setLoading(loadMore, false);
                    // messageTask must be cleared before the update below, or doGetMessage would
                    // see a task in flight and skip the network request.
                    messageTask = null;

                    // 首次先读缓存，再从网络刷新
                    if (firstLoad && !isNet) {
                        firstLoad = false;
                        update(true, false);
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

            }, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
        } else if (loadMore) {
            // A load-more that could not start gives its page back; a skipped refresh needs
            // nothing, since pageNum was already reset to 1.
            pageNum--;
        }
    }

    private class DataAdapter extends BaseAdapter {
        public List<MesssgeBean> data = new ArrayList<>();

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MesssgeBean messsgeBean = data.get(position);
            System.out.println("messsgeBean="+messsgeBean);
            ViewHolder holder;
            // Inflation and lookups happen only for a new row; a recycled convertView reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.system_message_item, parent,
                        false);

                holder = new ViewHolder();
                holder.message_title = (TextView) convertView
                        .findViewById(R.id.message_title);
                holder.message_time = (TextView) convertView
                        .findViewById(R.id.message_time);
                holder.message_connect = (TextView) convertView
                        .findViewById(R.id.message_connect);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            System.out.println("holder.message_title="+holder.message_title);
            System.out.println("messsgeBean.getTitle()="+messsgeBean.getTitle());
            holder.message_title.setText(messsgeBean.getTitle());
            holder.message_time.setText(messsgeBean.getCreate_time());
            holder.message_connect.setText(messsgeBean.getContent());


            return convertView;
        }

        class ViewHolder {


            TextView message_title;
            TextView message_time;
            TextView message_connect;


        }
    }

    /**
     * A refresh replaces the adapter's whole list with the received page; a load-more page is added to it.
     */
    private void setData(List<MesssgeBean> data, boolean loadMore) {
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        // The list redraws with the new contents.
        adapter.notifyDataSetChanged();
    }
}
