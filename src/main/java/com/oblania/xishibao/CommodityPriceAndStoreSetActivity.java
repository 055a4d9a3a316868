/*
 * Edits price, stock, rent price and deposit for each specification passed in, then sends the
 * edited list back by broadcast. process reads the sell and rent flags and the priceStore list
 * from the intent, and setView inflates one row per entry into container in list order. saveData
 * walks container's children by index and writes each into priceStore at the same index, so child
 * i must match element i. Once every row passes, it broadcasts "UPDATE_ATTRIBUTE" carrying what=3
 * and the list, then finishes.
 */
package com.oblania.xishibao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.utils.UIUtils;
import com.oblania.bean.CommodityPriceStore;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.util.ArrayList;

/**
 * 价格和库存设置
 */
public class CommodityPriceAndStoreSetActivity extends BaseActivity {

	private TopBar topBar;
	/**
	 * True when the commodity is sold, which shows and requires the price field.
	 */
	private boolean sell;
	/**
	 * True when the commodity is rented, which shows and requires the rent price and deposit row.
	 */
	private boolean rent;
	/**
	 * Replaced in process by the list from the intent; the row order in container follows this
	 * list.
	 */
	private ArrayList<CommodityPriceStore> priceStore = new ArrayList<CommodityPriceStore>();
	private LinearLayout container;

	private LayoutInflater inflater;

	@Override
	protected int initLayout() {
		return R.layout.commodity_price_and_store_set_layout;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.topBar);
		container = (LinearLayout) findViewById(R.id.price_store_container);

	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				saveData();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void process() {
		// Both flags default to false, e.g. with neither extra only the stock field stays visible
		// and required.
		sell = getIntent().getBooleanExtra("sell", false);
		rent = getIntent().getBooleanExtra("rent", false);
		priceStore = (ArrayList<CommodityPriceStore>) getIntent().getSerializableExtra("priceStore");

		setView();
	}

	private void setView() {
		for (CommodityPriceStore cps : priceStore) {
			// Each row is inflated without a parent and then added, so container's child index
			// equals the list index.
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.commodity_price_and_store_list_item, null, false);
			container.addView(item);
			TextView name = (TextView) item.findViewById(R.id.name);
			View priceLayout = item.findViewById(R.id.price_layout);
			View priceEmpty = item.findViewById(R.id.price_empty_view);

			View row2 = item.findViewById(R.id.row2);

			EditText price = (EditText) item.findViewById(R.id.edit_price);
			EditText storeNum = (EditText) item.findViewById(R.id.edit_store_num);
			EditText rentPrice = (EditText) item.findViewById(R.id.edit_rent_price);
			EditText deposit = (EditText) item.findViewById(R.id.edit_deposit);

			name.setText(cps.getSpecificationsName());

			if (sell) {
				priceLayout.setVisibility(View.VISIBLE);
				priceEmpty.setVisibility(View.VISIBLE);
			} else {
				priceLayout.setVisibility(View.GONE);
				priceEmpty.setVisibility(View.GONE);
			}

			if (rent) {
				row2.setVisibility(View.VISIBLE);
			} else {
				row2.setVisibility(View.GONE);
			}

			// Values are shown as their string forms, so a price of 0 appears as "0.0".
			price.setText(cps.getPrice() + "");
			storeNum.setText(cps.getStorage_num() + "");
			rentPrice.setText(cps.getRent_price() + "");
			deposit.setText(cps.getDeposit() + "");
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// Stops at the first empty required field or unreadable number without broadcasting. Rows before it have
		// already been written into priceStore.
		for (int i = 0; i < container.getChildCount(); i++) {
			View item = container.getChildAt(i);
			EditText price = (EditText) item.findViewById(R.id.edit_price);
			EditText storeNum = (EditText) item.findViewById(R.id.edit_store_num);
			EditText rentPrice = (EditText) item.findViewById(R.id.edit_rent_price);
			EditText deposit = (EditText) item.findViewById(R.id.edit_deposit);

			// The price is required only for sale, matching its visibility in setView.
			if (sell)
				if (TextUtils.isEmpty(price.getText().toString())) {
					UIUtils.toast(act, "请填写价格", Toast.LENGTH_SHORT);
					price.requestFocus();
					return;
				}
			// Stock is required for every row whatever the flags.
			if (TextUtils.isEmpty(storeNum.getText().toString())) {
				UIUtils.toast(act, "请填写库存", Toast.LENGTH_SHORT);
				storeNum.requestFocus();
				return;
			}
			// Rent price and deposit are required only when renting.
			if (rent) {
				if (TextUtils.isEmpty(rentPrice.getText().toString())) {
					UIUtils.toast(act, "请填写租金", Toast.LENGTH_SHORT);
					rentPrice.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(deposit.getText().toString())) {
					UIUtils.toast(act, "请填写押金", Toast.LENGTH_SHORT);
					deposit.requestFocus();
					return;
				}
			}
			 
           // An empty field counts as 0, e.g. a hidden rent price "" becomes 0.0. Non-numeric text,
           // such as a lone "." or a decimal such as "12.5" in the stock field, is refused.
           try {
           double  priceA=Double.parseDouble( "".equals(price.getText().toString())?"0":price.getText().toString());
           int	storeNumB=Integer.parseInt(  "".equals(storeNum.getText().toString())?"0":storeNum.getText().toString()) ;
           double  rentPriceC=Double.parseDouble( "".equals(rentPrice.getText().toString())?"0":rentPrice.getText().toString());
          double  depositD=Double.parseDouble( "".equals(deposit.getText().toString())?"0":deposit.getText().toString());
											
			// Parsed values go into the element at the same index as the row, in the list that is
			// later broadcast.
			priceStore.get(i).setPrice(priceA );

			priceStore.get(i).setStorage_num(storeNumB);
			priceStore.get(i).setRent_price(rentPriceC);
			priceStore.get(i).setDeposit(depositD);
           } catch (NumberFormatException e) {
				UIUtils.toast(act, "请填写正确的数字", Toast.LENGTH_SHORT);
				return;
           }

		}

		// The whole list goes out under "priceStore" only after every row has passed, and then the
		// screen closes.
		Intent intent = new Intent("UPDATE_ATTRIBUTE");
		intent.putExtra("what", 3);
		intent.putExtra("priceStore", priceStore);
		ctx.sendBroadcast(intent);

		finish();
	}

}
