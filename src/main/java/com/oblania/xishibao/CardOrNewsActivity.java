/*
 * Shows a paged list of items for the user whose "user_id" arrives with the launching intent, each
 * row with an image, a title and a comment/browse count, loaded by posting a type 6 request to the
 * base URL. process creates the adapter and, if user_id is non-empty, first loads from cache only.
 * When that cache load finishes, onTaskDone starts one network reload. Pull-to-refresh resets
 * pageNum to 1 and replaces the list, while load-more raises pageNum first and appends, lowering
 * it again if the request fails, is rejected, or is dropped. cardOrNewsTask lets only one request
 * run at a time and is cleared in onTaskDone.
 */
package com.oblania.xishibao;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.bean.CardOrNewsBean;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片或新闻列表Activity
 */
public class CardOrNewsActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{

    private static final String TAG = "CardOrNewsActivity";
    private LayoutInflater inflater;
    private View emptyView;//listview空数据时，显示此View
    private TopBar topBar;

    private NetworkTask cardOrNewsTask;

    private DataAdapter adapter;
    private PullToRefreshAndLoadMoreListView listView;

    private String user_id;

    /**
     * Stays true until the first cache-only request finishes, so the follow-up network reload in
     * onTaskDone happens just once.
     */
    private boolean firstLoad = true; // 是否第一次加载列表
    /**
     * One-based page number sent as "page"; it is read when the request is built, so it must
     * already hold the wanted page by then.
     */
    private int pageNum = 1;
    /**
     * Page size sent as "size".
     */
    private int rowNum = 10;

    @Override
    protected int initLayout() {
        return R.layout.card_or_news;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.card_or_news_tbr);
        inflater = LayoutInflater.from(this);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ptr_card_or_news);
        View emptyView=inflater.inflate(R.layout.list_empty_view, null,false);
        TextView tips=(TextView) emptyView.findViewById(R.id.empty_tips);
        // Tapping the empty-list tip reloads from the network with the current pageNum and
        // replaces the list's contents.
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(true, false);
            }
        });
        listView.initEmptyView(emptyView);
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "user_id" leaves null, and process then skips loading.
        user_id = getIntent().getExtras().getString("user_id");
    }

    /**
     * 加载名片或新闻列表
     * @param network
     * @param loadMore
     */
    public void update(boolean network, boolean loadMore) {
        // With network requested but unavailable, the cached copy is still shown and the user is
        // told there is no connection.
        if (network) {
            // 网络可用
            if (CommonUtils.isNetworkAvailable(ctx)) {
                doGetCardOrNews(true, loadMore);
            } else {
                // 网络不可用
                doGetCardOrNews(false, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 从缓存载入
            doGetCardOrNews(false, loadMore);
        }
    }

    private void doGetCardOrNews(final boolean isNet, final boolean loadMore) {
        // Only one request runs at a time; a call made while one is pending is dropped. For
        // load-more the increment made in onLoadMore is undone, e.g. pageNum 2 becomes 3 in
        // onLoadMore, then returns to 2 here.
        if (cardOrNewsTask == null) {
            // 请求列表数据
            cardOrNewsTask = NetworkTask
                    .create(Constant.Url.BASE_URL)
                    .appendBody("size", rowNum+"")
                    .appendBody("page", pageNum+"")
                    .appendBody("type", 6+"")
            		.appendBody("user_id",user_id);
            // The last argument chooses between a network request and reading only the cached
            // response.
            cardOrNewsTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    ListDataResponse<CardOrNewsBean> rs 
                        = ListDataResponse.parse(result, CardOrNewsBean.class);
                    // Code 100 counts as success; the server message is shown either way.
                    if (rs.code == 100) {
                    	Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                        setData(rs.data.list, loadMore);
                    }else {
                    	Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT).show();
                    	// A rejected load-more gives back its page so the next attempt asks for
                    	// the same page again.
                    	if (loadMore) pageNum--;
					}
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    // Turns on the list's loading indicator, choosing the kind by loadMore;
                    // onTaskDone turns the same kind off.
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    if (loadMore) pageNum--;
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    listView.setLoading(loadMore, false);
                    // Cleared before the possible reload below, otherwise that reload would be
                    // dropped by the guard in doGetCardOrNews.
                    cardOrNewsTask = null;
                    // After the first cache-only load, one network load follows. firstLoad is
                    // cleared first, so if the network is also unavailable the nested cache-only
                    // load does not loop.
                    if (firstLoad && ! isNet) {
                    	firstLoad = false;
                        update(true, false);
                    }
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            }, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
        } else if (loadMore) {
            pageNum--;
        }
    }

    /**
     * Replaces the adapter's rows on refresh and appends them on load-more. It relies on process
     * having created the adapter.
     */
    private void setData(List<CardOrNewsBean> data, boolean loadMore) {
        if(!loadMore){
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

            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });
    }

    @Override
    protected void process() {
        // The adapter must exist before any load, because setData writes straight into
        // adapter.data.
        adapter=new DataAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // With an empty or null user_id nothing is requested and the list stays empty.
        if(!TextUtils.isEmpty(user_id)){
            update(false, false);
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request is built; doGetCardOrNews and its callbacks lower
        // it back if that page is not loaded.
        pageNum++;
        update(true, true);
    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from the first page and, with loadMore false, replaces the
        // rows.
        pageNum = 1;
        update(true, false);
    }

    /**
     * 适配器
     */
    private class DataAdapter extends BaseAdapter{

        /**
         * Public so setData can clear and fill it directly before calling notifyDataSetChanged.
         */
        public List<CardOrNewsBean> data = new ArrayList<CardOrNewsBean>();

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
            // Row ids are the positions themselves, so they change whenever rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final CardOrNewsBean cardOrNewsBean = data.get(position);
            // A recycled row reuses its views through the ViewHolder stored as its tag; a new row
            // is inflated and tagged.
            if(convertView==null){

                convertView = inflater.inflate(R.layout.card_or_news_item, parent,false);
                holder = new ViewHolder();
                holder.pictur_img=(ImageView) convertView.findViewById(R.id.pictur_img);
                holder.theme_title=(TextView) convertView.findViewById(R.id.theme_title);
                holder.count=(TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            if (TextUtils.isEmpty(cardOrNewsBean.getPicture_url())) {
                // Setting the default image also stops a recycled row from keeping the previous
                // item's picture.
                holder.pictur_img.setImageResource(R.drawable.default_img);
            }else {
                ImageLoader.getInstance().displayImage(cardOrNewsBean.getPicture_url() ,holder.pictur_img,ImageLoderUtil.getInstance().getoptions());
            }
            if (TextUtils.isEmpty(cardOrNewsBean.getTitle())) {
                holder.theme_title.setText("暂无标题");
            }else {
                holder.theme_title.setText(cardOrNewsBean.getTitle());
            }
            //负数视为无效值，只显示有效的评论数或浏览数

            if (cardOrNewsBean.getEval_num()>=0&&cardOrNewsBean.getBrower_num()>=0) {

                // Example: eval 3 and browse 10 show "3/10"; eval -1 and browse 10 skip to the
                // browse-only branch and show "10".
                holder.count.setText(cardOrNewsBean.getEval_num()+"/"+cardOrNewsBean.getBrower_num());

            }else if (cardOrNewsBean.getEval_num()>=0){

                holder.count.setText(cardOrNewsBean.getEval_num()+"");
            }else if (cardOrNewsBean.getBrower_num()>=0){

                holder.count.setText(cardOrNewsBean.getBrower_num()+"");

            }else {
                // Both counts negative, e.g. -1 and -1.
                holder.count.setText("无记录");
            }

            return convertView;
        }

        /**
         * Caches the three child views of a row so getView avoids repeated findViewById calls.
         */
        class ViewHolder{
            ImageView pictur_img;
            TextView theme_title;
            TextView count;
        }

    }



}
