/*
 * Shows the parameters of one product from the CommodityDetailBean passed in the
 * commodityDetailBean extra. initViews reads the bean and calls initdata, which writes the
 * category as parent name, a colon and child name, and, when the bean has specification types,
 * attaches a SelectDataAdapter and fills it through onStateChange. Each list row shows a
 * specification type's name and its child names joined by two tabs.
 */
package com.oblania.xishibao;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.bean.CommodityDetailBean;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;

import java.util.ArrayList;

public class ProductParametersActivity extends BaseActivity {

	private TopBar topBar;
	private LayoutInflater inflater;
	private CommodityDetailBean commodityDetailBean;
	private ExpandableHeightListView listView;
	private SelectDataAdapter selectDataAdapter;
	private TextView type_text;

	@Override
	protected int initLayout() {
		return R.layout.product_parameters;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.product_parameters_topBar);

		listView = (ExpandableHeightListView) findViewById(R.id.selected_specifications);
		listView.setExpanded(true);
		
		type_text = (TextView) findViewById(R.id.type_text);
		// Null when the extra is absent; initdata then changes nothing and the screen stays empty.
		commodityDetailBean = (CommodityDetailBean) getIntent().getSerializableExtra("commodityDetailBean");
		
		
		initdata();
	}
	
	private void initdata() {
		if (commodityDetailBean != null) {
			System.out.println("商品的详情！！！=="+commodityDetailBean);
			// Both category names must be non-empty; otherwise type_text keeps whatever text the
			// layout gives it.
			if (!TextUtils.isEmpty(commodityDetailBean.getProduce_parent_kind_name()) && !TextUtils.isEmpty(commodityDetailBean.getProduce_children_kind_name())) {
				type_text.setText(commodityDetailBean.getProduce_parent_kind_name()+":"+commodityDetailBean.getProduce_children_kind_name());
			}
			// No adapter is attached when the type list is null or empty, so the list stays blank.
			if (commodityDetailBean.getProduceTypeList() != null && commodityDetailBean.getProduceTypeList().size() != 0) {
				selectDataAdapter = new SelectDataAdapter();
				listView.setAdapter(selectDataAdapter);
				onStateChange();
			}

		}
	}
	
	/**
	 * Copies every specification type into a new list, swaps it in as the adapter data and
	 * notifies, so the list redraws with all types.
	 */
	private void onStateChange()
	{
		ArrayList<SpecificationsBean> selectData = new ArrayList<SpecificationsBean>();

		for (SpecificationsBean bean : commodityDetailBean.getProduceTypeList()) {
			System.out.println("看看bean="+bean);
			
			selectData.add(bean);
		}

		selectDataAdapter.data = selectData;
		selectDataAdapter.notifyDataSetChanged();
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
	}

	@Override
	protected void process() {

	}
	
	class SelectDataAdapter extends BaseAdapter
	{
		/**
		 * Starts empty, so getCount is 0 until onStateChange replaces it.
		 */
		private ArrayList<SpecificationsBean> data = new ArrayList<SpecificationsBean>();

		@Override
		public int getCount()
		{
			return this.data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Reuses a recycled row through its ViewHolder tag, inflating and looking up views
			// only when convertView is null.
			SpecificationsBean bean = data.get(position);
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.commodity_selected_specifications_item, null, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.child = (TextView) convertView.findViewById(R.id.child);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(bean.getProduce_type_name());
			
			String childStr = "";
			// The two-tab separator is added only once childStr holds text: children A, B and C
			// give A, two tabs, B, two tabs, C. The child list must be non-null for this loop.
			for (SpecificationsTypeBean typeBean : bean.getChildrenlist()) {
				if ("".equals(childStr)) {
					childStr += typeBean.getProduce_type_children_name();
				}else {
					childStr +=  "\t\t" + typeBean.getProduce_type_children_name();
				}
			}
			holder.child.setText(childStr);

			return convertView;

		}

		class ViewHolder
		{
			TextView name;
			TextView child;
		}

	}
}
