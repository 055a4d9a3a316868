package com.oblania.xishibao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

/**
 * 我的服务单
 *
 */
public class MyServiceOrderActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
    private static final String TAG = MyServiceOrderActivity.class.getSimpleName();
    private TopBar topBar;
    private PullToRefreshAndLoadMoreListView listView;
    private TempAdapter adapter;

    private LayoutInflater inflater;
    private View emptyView;
    /**
     * pageNumber starts at 1, and refresh() sets it back to 1.
     */
    private int totalPage = -1;
    private int pageSize = 10;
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
        // Empty-list view: tapping its tips text calls refresh().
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
        // The adapter is attached before the first refresh so the list shows rows at once.
        adapter = new TempAdapter(ctx);
        listView.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        pageNumber = 1;
    }

    public void onRefresh() {

    }

    public void onLoadMore() {

    }

    /**
     * Always reports 15 rows of my_service_order_item. getItem and getItemId return the position
     * itself, with no data behind the rows.
     */
    private class TempAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public TempAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return 15;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view comes in; recycled rows carry their
            // ViewHolder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_service_order_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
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
