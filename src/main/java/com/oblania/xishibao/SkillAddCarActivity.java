/*
 * Shows a car list, lets the user pick one car and one or more colors, and saves that choice. The
 * list is a type-40 request, read from the cache first and then from the network, with each name
 * sorted under its pinyin initial. A side bar of letters jumps to the first row for a letter.
 * Tapping a row finds that car's id and opens the right drawer, which loads the type-41 car
 * details and then the type-42 colors. The top-right button, shown only while the drawer is open,
 * posts a type-45 save, broadcasts "update_car" and finishes.
 */
package com.oblania.xishibao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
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
import com.oblania.parser.Response;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.ColorBean;
import com.oblania.bean.WeddingCarBean;
import com.oblania.constant.Constant;
import com.oblania.parser.SpecialListDataResponse;
import com.oblania.sortlistview.CharacterParser;
import com.oblania.sortlistview.PinyinComparator;
import com.oblania.sortlistview.SideBar;
import com.oblania.sortlistview.SortAdapter;
import com.oblania.sortlistview.SortModel;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.widget.SkillCarMarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *  技师个人信息-编辑-添加车
 */
public class SkillAddCarActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener {

	/**
	 * The code maps list positions and adapter positions with a shift of one, in both directions:
	 * the side bar adds one and the item click subtracts one.
	 */
	private PullToRefreshAndLoadMoreListView sortListView;
	/**
	 * The raw type-40 result. It feeds filledData and is also searched by name on a tap to recover
	 * the car_id that the SortModel rows do not carry.
	 */
	private List<WeddingCarBean> data = null;
	private SideBar sideBar;
	private TopBar topBar;
	private SortAdapter sortAdapter;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;

	private PinyinComparator pinyinComparator;

	private NetworkTask networkTask;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Stays true until the first cache-only load finishes, so that exactly one network reload
	 * follows it.
	 */
	private boolean firstLoad = true;

	private LayoutInflater inflater;

	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerView;
	private LinearLayout contentView;
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams paramsColor;
	private SkillCarMarkView carView;
	private NetworkTask carNetworkTask;
	private NetworkTask colorTask;
	private NetworkTask saveTask;
	private boolean carfirstLoad = true;
	private boolean colorfirstLoad = true;
	/**
	 * Set by an item tap before openDrawer, and sent as car_id in the type-41 request.
	 */
	private String carId;
	/**
	 * Replaced each time colors load. save reads its selectData, so a null value or an empty
	 * selection blocks saving.
	 */
	private TagAdapter colorAdapter;

	@Override
	protected int initLayout() {
		return R.layout.activity_skill_car_add;
	}

	@Override
	protected void initViews() {

		inflater = LayoutInflater.from(ctx);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar can be touched before any data has arrived, when there is no
				// adapter to ask.
				if (sortAdapter == null) return;
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that initial letter, so the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}

			}
		});

		sortListView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.car_category_list);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// 锁定右侧个滑动菜单
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The right button triggers save, so it only appears while the car and color
				// choices are on screen.
				topBar.getRightBtn().setVisibility(View.VISIBLE);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				topBar.getRightBtn().setVisibility(View.GONE);
			}
		});
		mDrawerView = (LinearLayout) findViewById(R.id.right_drawer);
		contentView = (LinearLayout) findViewById(R.id.right_drawer_layout);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.END);
		topBar = (TopBar) findViewById(R.id.car_add_topBar);
		// Hidden at start to match the drawer, which starts closed.
		topBar.getRightBtn().setVisibility(View.GONE);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}

		View emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		final TextView emptyTips = (TextView) emptyView
				.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty-list tip asks for the network path rather than the cache.
				update(true, false);
			}
		});
		sortListView.initEmptyView(emptyView);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<WeddingCarBean> data) {
		// Builds one SortModel per car, in input order; sorting happens later in initData. For
		// example, a pinyin string "aodi" gives "A", and one starting with a digit gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getCar_name());
			System.out.println("sortModel.setName(date[i])==="
					+ data.get(i).getCar_name() + "i=" + i);
			// 汉字转换成拼音

			String pinyin = characterParser.getSelling(data.get(i)
					.getCar_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * With network true but no connection, it still loads from the cache and shows a toast. With
	 * network false it always reads the cache only.
	 */
	public void update(boolean network, boolean isRefresh) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetWeddingCar(true, isRefresh);
			} else {
				doGetWeddingCar(false, isRefresh);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetWeddingCar(false, isRefresh);
		}
	}

	private void doGetWeddingCar(final boolean isNet, final boolean isRefresh) {
		// The null check lets only one list request run at a time. A call made while one is
		// pending does nothing.
		if (networkTask == null) {
			networkTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody(
					"type", "40");
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					SpecialListDataResponse<WeddingCarBean> rs = SpecialListDataResponse
							.parse(result, WeddingCarBean.class);

					// Code 100 is the success code here and in every request below.
					if (rs.code == 100) {
						data = rs.data;
						System.out.println("车辆的list=" + rs.data);
						initData();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
					sortListView.setLoading(isRefresh, true);
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					sortListView.setLoading(isRefresh, false);
					// Cleared before the chained update below, or the null check in
					// doGetWeddingCar would drop that follow-up request.
					networkTask = null;
					// On the first run, process loads from the cache (isNet false). Finishing that
					// load starts one network reload, whether the cache read succeeded or failed.
					if (firstLoad && !isNet) {
						firstLoad = false;
						update(true, false);
					}
				}

			}, isNet ? NetworkTask.NETWORK : NetworkTask.CACHE_ONLY);
		}
	}

	/**
	 * Builds a new adapter on each load, so the old list and its section positions are replaced
	 * entirely.
	 */
	private void initData() {
		// 根据a-z进行排序源数据
		SourceDateList = filledData(data);
		System.out.println("SourceDateList=" + SourceDateList);
		Collections.sort(SourceDateList, pinyinComparator);
		sortAdapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(sortAdapter);
	}

	@Override
	protected void setEvent() {

		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				save();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position==============" + position);
				// position - 1 turns the list position into an adapter index. Position 1 maps to
				// the first sorted row.
				Toast.makeText(
						getApplication(),
						((SortModel) sortAdapter.getItem(position - 1))
								.getName(), Toast.LENGTH_SHORT).show();

				CharSequence name = ((SortModel) sortAdapter
						.getItem(position - 1)).getName();

				// If the drawer is closed, the tapped name is matched against data and the first
				// car with that name wins. If no name matches, nothing opens. If the drawer is
				// open, a tap only closes it.
				if (!mDrawerLayout.isDrawerOpen(mDrawerView)) {
					for (int i = 0; i < data.size(); i++) {
						System.out.println("name=" + data.get(i).getCar_name());
						if (data.get(i).getCar_name().equals(name.toString())) {
							carId = data.get(i).getCar_id();
							System.out.println("carId=" + carId);
							openDrawer();
							return;
						}
					}
				} else {
					closeDrawer();
				}

			}
		});

	}

	@Override
	protected void process() {
		// Starts with the cache-only load. onTaskDone then chains the network load.
		update(false, false);
	}

	private void openDrawer() {
		// Reopening rebuilds content only after a close, so a tap while open does not reload.
		if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
			return;
		}
		initMarksView();
		mDrawerLayout.openDrawer(mDrawerView);
	}

	private void closeDrawer() {
		if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
			mDrawerLayout.closeDrawer(mDrawerView);
		}
	}

	private void initMarksView() {
		// Clears the previous car view and color grid so that reopening does not stack a second
		// copy.
		contentView.removeAllViews();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		paramsColor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		doGetCarDetails();
	}

	/**
	 * Groups cars by car_type and keeps the order in which each type first appears. Types X, Y, X
	 * give {X:[car1, car3], Y:[car2]}. A null input gives an empty map.
	 */
	private LinkedHashMap<String, List<WeddingCarBean>> getMarkData(
			List<WeddingCarBean> cars) {

		LinkedHashMap<String, List<WeddingCarBean>> data = new LinkedHashMap<String, List<WeddingCarBean>>();
		if (cars != null) {
			for (WeddingCarBean car : cars) {
				if (data.containsKey(car.getCar_type())) {
					List<WeddingCarBean> list = data.get(car.getCar_type());
					list.add(car);
					continue;
				} else {
					List<WeddingCarBean> list = new ArrayList<WeddingCarBean>();
					list.add(car);
					data.put(car.getCar_type(), list);
				}
			}
			return data;
		}
		return data;
	}

	private void doGetCarDetails() {
		// There is no cache fallback here. Without a connection the drawer opens with nothing
		// loaded, so carView can stay null.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (carNetworkTask == null) {
			carNetworkTask = NetworkTask.create(Constant.Url.BASE_URL)
					.appendBody("type", "41").appendBody("car_id", carId);
			carNetworkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result===========" + result);
					progressDialog.dismiss();
					SpecialListDataResponse<WeddingCarBean> rs = SpecialListDataResponse
							.parse(result, WeddingCarBean.class);

					if (rs.code == 100) {
						carView = new SkillCarMarkView(ctx,
								getMarkData(rs.data));
						contentView.addView(carView, params);
						// Colors are fetched only after the car view has been added, so the color
						// grid always sits below it in contentView.
						doGetColorName();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
				}

				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					carNetworkTask = null;
				}

			});
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// A pull-down always asks for the network path.
		update(true, false);
	}

	private void doGetColorName() {

		if (colorTask == null) {
			colorTask = NetworkTask.create(Constant.Url.BASE_URL).appendBody(
					"type", "42");
			colorTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					progressDialog.dismiss();
					SpecialListDataResponse<ColorBean> rs = SpecialListDataResponse
							.parse(result, ColorBean.class);

					if (rs.code == 100) {
						setColorData(rs.data);
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}

				}

				public void onTaskReady(NetworkTask task) {
					progressDialog.show();
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					progressDialog.dismiss();
					Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					progressDialog.dismiss();
					colorTask = null;
				}

			});
		}
	}

	/**
	 * A new adapter means earlier color choices are dropped each time the drawer content is
	 * rebuilt.
	 */
	private void setColorData(List<ColorBean> data) {

		ExpandGridView view = new ExpandGridView(ctx);
		view.setNumColumns(3);
		view.setVerticalSpacing(10);
		colorAdapter = new TagAdapter();
		colorAdapter.data = data;
		colorAdapter.notifyDataSetChanged();
		view.setAdapter(colorAdapter);
		paramsColor.leftMargin = 10;
		paramsColor.topMargin = 20;
		contentView.addView(view, paramsColor);
	}

	private void save() {
		// The checks run in order: car details loaded, then a car selected, then at least one
		// color selected. Each failure shows its own toast and stops.
		if (carView == null) {
			UIUtils.toast(act, "未获取到婚车数据", Toast.LENGTH_SHORT);
			return;
		}

		if (carView.getSelected() == null) {
			UIUtils.toast(act, "请选择婚车", Toast.LENGTH_SHORT);
			return;
		}
		if (colorAdapter == null || colorAdapter.selectData.size() == 0) {
			UIUtils.toast(act, "请选择颜色", Toast.LENGTH_SHORT);
			return;
		}
		String selectedCarId = carView.getSelected().getCar_id();
		System.out.println("tt=====================" + selectedCarId);
		String car_color_ids = "";
		// An empty car_color_ids marks the first element, which gets no leading comma. For ids 5
		// and 7 the result is [{"car_color_id":"5"},{"car_color_id":"7"}].
		for (ColorBean bean : colorAdapter.selectData) {
			if ("".equals(car_color_ids)) {
				car_color_ids += "{\"car_color_id\":\"" + bean.getId() + "\"}";
			} else {
				car_color_ids += ",{\"car_color_id\":\"" + bean.getId() + "\"}";
			}
		}
		car_color_ids = "[" + car_color_ids + "]";
		// The car is sent as a one-element JSON array string, for example [{"car_id":"12"}], in
		// the same form as the color list.
		String car_id = "[{\"car_id\":\"" + carView.getSelected().getCar_id()
				+ "\"}]";
		System.out.println("ids==============" + car_id + "====" + car_color_ids);

		doSaveCar(car_id, car_color_ids);
	}

	/**
	 * The user and shop come from JobnewApplication.user. The null check on saveTask stops a
	 * second submit while one is in flight.
	 */
	private void doSaveCar(String car_id, String car_color_id) {
		if (saveTask == null) {
			saveTask = NetworkTask
					.create(Constant.Url.BASE_URL)
					.appendBody("type", "45")
					.appendBody("user_id", JobnewApplication.user.getUser_id())
					.appendBody("shop_id", JobnewApplication.user.getShop_id())
					.appendBody("car_id", car_id)
					.appendBody("car_color_id", car_color_id);
			saveTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("result===============" + result);
					Response rs = Response.parse(result);

					if (rs.code == 100) {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
						// The "update_car" broadcast lets other screens refresh their car data
						// before this one finishes.
						Intent intent = new Intent("update_car");
						ctx.sendBroadcast(intent);
						finish();
					} else {
						Toast.makeText(ctx, rs.message, Toast.LENGTH_SHORT)
								.show();
					}
					// Runs on success and on a rejected save alike. A transport error only prints
					// to the console and leaves the drawer open.
					closeDrawer();
				}

				public void onTaskReady(NetworkTask task) {
				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println("error===============" + error);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					saveTask = null;
				}

			});

		}

	}

	/**
	 * A multi-select color grid. An item counts as selected when selectData contains it, and any
	 * number of items can be selected.
	 */
	class TagAdapter extends BaseAdapter {

		private List<ColorBean> data = new ArrayList<ColorBean>();

		/**
		 * Holds the chosen ColorBean objects in the order they were tapped. save reads this order.
		 */
		private List<ColorBean> selectData = new ArrayList<ColorBean>();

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

		@SuppressLint("WrongViewCast")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ColorBean bean = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.specification_taggrid_item, parent, false);
				holder = new ViewHolder();
				holder.state = (ImageView) convertView
						.findViewById(R.id.item_state);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getColor_name());
			// isChoose is fixed when the row binds. notifyDataSetChanged after each toggle rebinds
			// the row, so the next click sees the new state.
			final boolean isChoose = selectData.contains(bean);
			holder.state.setSelected(isChoose);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isChoose) {
						selectData.remove(bean);
					} else {
						selectData.add(bean);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Caches the two child views per recycled row, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView name;
			ImageView state;
		}
	}
}
