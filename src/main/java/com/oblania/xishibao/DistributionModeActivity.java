/*
 * Lets a shop choose its delivery methods and set a price for each, then saves them to the server.
 * process reads the ShopsBean extra, and initData marks methods that already have a bssId and a
 * price as selected. The adapter binds rows directly to shopsBean.disList, so row toggles change
 * the same beans that saveData later walks. priceEdits links each method to the price field last
 * focused for it, and saveData reads prices from those fields or from the beans. On a response
 * with code 100 the screen broadcasts "update_store" and closes.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.parser.Response;
import com.bryant.utils.UIUtils;
import com.oblania.bean.ShopsBean;
import com.oblania.bean.ShopsBean.DistributionModeBean;
import com.oblania.constant.Constant;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 配送方式
 */
public class DistributionModeActivity extends BaseActivity {

    private TopBar topBar;

    private ListView listView;
    private DataAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Created once in initViews; shown when a save request is ready and dismissed when it is done.
     */
    private CustomProgressDialog progressDialog = null;

    private ShopsBean shopsBean;
    /**
     * Non-null while a save request is running. saveData won't start another until onTaskDone
     * clears it, so repeated taps send one request.
     */
    private NetworkTask saveTask;

    /**
     * Maps each method to the price field that last gained focus in its row. Rows whose field
     * never gained focus have no entry, so their bean's stored price ("0" if none) is sent instead;
     * when a row's field is reused for another method, the typed price goes into the bean first.
     */
    private HashMap<DistributionModeBean, EditText> priceEdits = new HashMap<DistributionModeBean, EditText>();
    private Button saveBt;

    @Override
    protected int initLayout() {
        return R.layout.distribution_mode;
    }

    @Override
    protected void initViews() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        inflater = LayoutInflater.from(ctx);
        topBar = (TopBar) findViewById(R.id.distribution_mode_tbr);
        listView = (ListView) findViewById(R.id.data_list);
        // Starts with an empty list; initData later swaps in the shop's methods.
        adapter = new DataAdapter();
        listView.setAdapter(adapter);

        saveBt = (Button) findViewById(R.id.save_bt);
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
        saveBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the extra there is nothing to save, so the tap is ignored.
                if (shopsBean == null) return;
                v.requestFocus();
                saveData();
            }
        });
    }

    @Override
    protected void process() {
        shopsBean = (ShopsBean) getIntent().getSerializableExtra("shopsBean");
        // 第一次初始化数据，后面如果有变化保存的时候在处理
        if (shopsBean != null) {
            initData();
        }
    }

    /**
     * 第一次加载数据
     */
    private void initData() {
        // A method counts as already chosen only when both its bssId and price are non-empty; e.g.
        // a method with a price but no bssId starts unselected.
        for (DistributionModeBean bean : shopsBean.disList) {
            if (!TextUtils.isEmpty(bean.getBssId()) && !TextUtils.isEmpty(bean.getPrice())) {
                bean.setSelected(true);
            }
        }
        // The adapter holds the same list object as shopsBean.disList, not a copy, so selection
        // changes made through the rows are seen by saveData.
        adapter.data = shopsBean.disList;
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存配送方式
     */
    private void saveData() {
        // Builds comma-joined "id:price" pairs for the selected methods. E.g. method 3 with "15"
        // typed and method 5 never edited and with no stored price give "3:15,5:0". A recorded
        // field's text wins over the bean's price, and an empty price becomes "0".
        String data = "";
        for (DistributionModeBean bean : shopsBean.disList) {
            if (bean.isSelected()) {
                EditText priceEdit = priceEdits.get(bean);
                // The first pair gets no leading comma; apart from that, both branches pick the
                // price the same way.
                if (TextUtils.isEmpty(data)) {
                    String price = "";
                    if (priceEdit != null) {
                        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                            price = "0";
                        } else {
                            price = priceEdit.getText().toString();
                        }
                    } else {
                        price = TextUtils.isEmpty(bean.getPrice()) ? "0" : bean.getPrice();
                    }
                    data = data + bean.getDistribution_id() + ":" + price;
                } else {
                	String price = "";
                    if (priceEdit != null) {
                        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                            price = "0";
                        } else {
                            price = priceEdit.getText().toString();
                        }
                    } else {
                        price = TextUtils.isEmpty(bean.getPrice()) ? "0" : bean.getPrice();
                    }
                    data = data + "," + bean.getDistribution_id() + ":" + price;
                }

            }
        }
        System.out.println("data==============" + data);
        // Skips the request while one is running, and also when no method is selected, since data
        // is then empty.
        if (saveTask == null && !TextUtils.isEmpty(data)) {
            // The body carries type 113, the shop id and the joined pairs under shopSetting.
            saveTask = NetworkTask.create(Constant.Url.BASE_URL)
                    .appendBody("type", "113").appendBody("shop_id", shopsBean.shop_id)
                    .appendBody("shopSetting", data);

            saveTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("result=======================" + result);
                    Response rs = Response.parse(result);
                    // The server message is shown whatever the code. Only code 100 sends the
                    // "update_store" broadcast and closes the screen.
                    UIUtils.toast(ctx, rs.message, Toast.LENGTH_SHORT);
                    if (rs.code == 100) {
                        Intent intent = new Intent("update_store");
                        ctx.sendBroadcast(intent);
                        finish();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {

                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared here so that later taps can save again.
                    saveTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    class DataAdapter extends BaseAdapter {

        /**
         * Replaced by initData with shopsBean.disList; stays empty if no bean arrived.
         */
        public List<DistributionModeBean> data = new ArrayList<DistributionModeBean>();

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
            final DistributionModeBean bean = data.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.distribution_mode_list_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.state = (ImageView) convertView.findViewById(R.id.state);
                holder.price = (EditText) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(bean.getDistribution_name());
            // The state view's selected flag mirrors the bean, and the click listener checks that
            // flag.
            holder.state.setSelected(bean.isSelected());
            // A field reused from another method hands that method's typed price back to its bean;
            // the field then shows this method's price (empty if none), unless it holds the price
            // being typed for this method.
            for (Iterator<Map.Entry<DistributionModeBean, EditText>> it = priceEdits.entrySet().iterator(); it.hasNext();) {
                Map.Entry<DistributionModeBean, EditText> e = it.next();
                if (e.getValue() == holder.price && e.getKey() != bean) {
                    e.getKey().setPrice(holder.price.getText().toString());
                    // Removed through the iterator so the map can change during the walk without a
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
            if (priceEdits.get(bean) != holder.price) {
                holder.price.setText(bean.getPrice());
            }
            // Each bind installs a listener tied to this row's bean. Deselecting is allowed only
            // while more than one method is selected: with two selected, tapping one leaves one
            // selected; with one selected, a toast is shown and it stays selected.
            holder.state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        int selectedCount = 0;
                        for (DistributionModeBean mode : shopsBean.disList) {
                            if (mode.isSelected()) {
                                selectedCount++;
                            }
                        }
                        if (selectedCount > 1) {
                            bean.setSelected(false);
                            // Rebinding all rows redraws every state icon from the beans.
                            adapter.notifyDataSetChanged();
                        } else {
                            UIUtils.toast(ctx, "至少选择一种配送方式", 3000);
                        }
                    } else {
                        bean.setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // Records the field only when it gains focus. Losing focus keeps the entry, so
            // saveData still reads what was typed there.
            holder.price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    System.out.println("onFocusChange================================");
                    if (hasFocus) {
                        priceEdits.put(bean, (EditText) v);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView state;
            EditText price;
        }
    }

}
