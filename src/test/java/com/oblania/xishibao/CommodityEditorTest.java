package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Adding a commodity: the editor and the category, specification and price screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class CommodityEditorTest extends ScreenTestBase {

	@Test
	public void addCommodityWithAllItsPartsAppearsInTheList() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		final CommodityManagementActivity list = Robolectric.setupActivity(CommodityManagementActivity.class);
		Ui.right(list, R.id.commodity_management_tbr);
		final EditCommodityActivity editor = Robolectric.buildActivity(EditCommodityActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.add_commodity_submit).getVisibility());

		submit(editor, "请输入标题");
		((EditText) editor.findViewById(R.id.et_Title)).setText("婚纱 A款");
		submit(editor, "请选择分类");
		pickCategory(editor, 0, "婚纱礼服", 0);
		Ui.waitFor(Ui.shows(editor, R.id.type_text, "婚纱礼服-婚纱"));
		submit(editor, "请设置规格");

		SelectCommoditySpecificationActivity specs = open(editor, R.id.specifications_layout);
		Ui.waitFor(Ui.rows(specs, R.id.commodity_specifications_list, 2));
		group(specs, 0).findViewById(R.id.state_layout).performClick();
		tag(specs, 1, 0).performClick();
		Ui.right(specs, R.id.commodity_specifications_topBar);
		Ui.waitFor(Ui.shows(editor, R.id.specifications_text, "尺码-颜色"));
		submit(editor, "请选择出租或出售");
		editor.findViewById(R.id.sell_switchButton).performClick();

		CommodityPriceAndStoreSetActivity prices = open(editor, R.id.price_layout);
		ViewGroup rows = (ViewGroup) prices.findViewById(R.id.price_store_container);
		assertEquals(3, rows.getChildCount());
		assertEquals("M码-纯白", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.row2).getVisibility());
		for (int i = 0; i < 3; i++) {
			type(rows.getChildAt(i), R.id.edit_price, (100 + i) + "");
			type(rows.getChildAt(i), R.id.edit_store_num, (5 + i) + "");
		}
		Ui.right(prices, R.id.topBar);
		assertTrue(prices.isFinishing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		submit(editor, "请输入详细说明");

		DeviceImages.store(DeviceImages.picture("dress.png"));
		AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_photo).performClick();
		SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		((AdapterView<?>) picker.findViewById(R.id.select_pic_grid)).performItemClick(null, 0, 0);
		Ui.right(picker, R.id.select_pic_tbr);
		Ui.waitFor(Ui.rows(editor, R.id.noScrollgridview, 2));
		final String picture = (String) ((AdapterView<?>) editor.findViewById(R.id.noScrollgridview)).getAdapter().getItem(0);

		editor.clickVideo(null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_take_photo).performClick();
		result(editor, RecordVideoActivity.class, new Intent().putExtra("data", file("clip.mp4")));
		Ui.waitFor(visible(editor, R.id.frame_video_layout));
		editor.clickVoice(null);
		result(editor, VoiceActivity.class, new Intent().putExtra("path", file("voice.amr")).putExtra("time", 4));
		Ui.waitFor(visible(editor, R.id.frame_layout));
		assertEquals("4s", Ui.text(editor, R.id.player));

		((EditText) editor.findViewById(R.id.limitedEditText)).setText("白色拖尾婚纱");
		submit(editor, "商品详情描述不能少于20字!");
		((EditText) editor.findViewById(R.id.limitedEditText)).setText("白色拖尾婚纱，手工钉珠，适合室内外婚礼，含头纱一件");
		editor.findViewById(R.id.add_commodity_submit).performClick();
		Ui.waitFor(Ui.finishing(editor));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> stored = server.table("commodity").get(0);
		assertEquals("婚纱 A款", stored.get("title"));
		assertEquals("11", stored.get("produce_kind"));
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(stored.get("is_sale"), stored.get("is_rent")));
		assertEquals("白色拖尾婚纱，手工钉珠，适合室内外婚礼，含头纱一件", stored.get("content"));
		assertEquals(Arrays.asList(Ui.row("url", picture, "cut_url", picture)), stored.get("picList"));
		List<?> store = (List<?>) stored.get("StorageList");
		assertEquals(Ui.row("produce_type_children_id", "102,201", "storage_num", 6, "price", 101.0, "deposit", 0.0,
				"rent_price", 0.0), store.get(1));
		List<?> files = (List<?>) stored.get("fileList");
		assertEquals(2, ((Map<?, ?>) files.get(0)).get("file_type"));
		assertEquals(1, ((Map<?, ?>) files.get(1)).get("file_type"));
		assertEquals(4, server.file((String) ((Map<?, ?>) files.get(0)).get("url")).length);

		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter rows = Ui.data(list, R.id.ptr_commodity_management);
				return rows.getCount() == 1 && Ui.texts(rows.getView(0, null, null)).contains("婚纱 A款");
			}
		});
	}

	@Test
	public void categorySpecificationAndPriceRules() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		server.insert("produce_spec", Ui.row("produce_type_id", "9", "produce_kind", "11", "produce_type_name", "款式",
				"childrenlist", Arrays.asList(Ui.row("produce_type_children_id", "901", "produce_type_children_name", "拖尾"))));
		EditCommodityActivity editor = Robolectric.setupActivity(EditCommodityActivity.class);
		editor.findViewById(R.id.specifications_layout).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.price_layout).performClick();
		assertEquals("请设置规格", ShadowToast.getTextOfLatestToast());

		CommodityTypeActivity types = open(editor, R.id.commodity_type_layout);
		Ui.waitFor(Ui.rows(types, R.id.commodity_type_list, 3));
		Ui.data(types, R.id.commodity_type_list).getView(0, null, null).performClick();
		CommodityTypeChildrenActivity children = Robolectric.buildActivity(CommodityTypeChildrenActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		Ui.waitFor(Ui.rows(children, R.id.commodity_type_children_list, 2));
		Ui.right(children, R.id.commodity_type_children_topBar);
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		assertTrue(!children.isFinishing());
		children.finish();
		types.finish();
		pickCategory(editor, 0, "婚纱礼服", 0);

		SelectCommoditySpecificationActivity specs = open(editor, R.id.specifications_layout);
		Ui.waitFor(Ui.rows(specs, R.id.commodity_specifications_list, 3));
		Ui.right(specs, R.id.commodity_specifications_topBar);
		assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
		group(specs, 0).findViewById(R.id.state_layout).performClick();
		tag(specs, 1, 1).performClick();
		ShadowToast.reset();
		group(specs, 2).findViewById(R.id.state_layout).performClick();
		assertEquals("最多设置两种规格", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tag(specs, 2, 0).performClick();
		assertEquals("最多设置两种规格", ShadowToast.getTextOfLatestToast());
		tag(specs, 1, 0).performClick();
		assertEquals(2, Ui.data(specs, R.id.selected_specifications).getCount());
		assertEquals(Arrays.asList("颜色", "纯白\t\t象牙白"),
				Ui.texts(Ui.data(specs, R.id.selected_specifications).getView(1, null, null)));
		Ui.right(specs, R.id.commodity_specifications_topBar);
		Ui.waitFor(Ui.shows(editor, R.id.specifications_text, "尺码-颜色"));
		editor.findViewById(R.id.price_layout).performClick();
		assertEquals("请选择出租或出售", ShadowToast.getTextOfLatestToast());

		// the earlier choice comes back when the screen opens again
		specs = open(editor, R.id.specifications_layout);
		Ui.waitFor(Ui.rows(specs, R.id.selected_specifications, 2));
		specs.finish();

		editor.findViewById(R.id.rent_switchButton).performClick();
		CommodityPriceAndStoreSetActivity prices = open(editor, R.id.price_layout);
		ViewGroup rows = (ViewGroup) prices.findViewById(R.id.price_store_container);
		assertEquals(6, rows.getChildCount());
		assertEquals("S码-纯白", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.price_layout).getVisibility());
		type(rows.getChildAt(0), R.id.edit_rent_price, "");
		Ui.right(prices, R.id.topBar);
		assertEquals("请填写租金", ShadowToast.getTextOfLatestToast());
		type(rows.getChildAt(0), R.id.edit_rent_price, "20");
		type(rows.getChildAt(0), R.id.edit_deposit, "");
		Ui.right(prices, R.id.topBar);
		assertEquals("请填写押金", ShadowToast.getTextOfLatestToast());
		assertTrue(!prices.isFinishing());

		// another sub-category drops the specifications, the sale choices and the prices
		pickCategory(editor, 0, "婚纱礼服", 1);
		Ui.waitFor(Ui.shows(editor, R.id.type_text, "婚纱礼服-礼服"));
		assertEquals("", Ui.text(editor, R.id.specifications_text));
		assertTrue(!((CompoundButton) editor.findViewById(R.id.rent_switchButton)).isChecked());
		editor.findViewById(R.id.price_layout).performClick();
		assertEquals("请设置规格", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the submit button and checks that it is refused with the message. */
	private static void submit(EditCommodityActivity editor, String message) {
		editor.findViewById(R.id.add_commodity_submit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.isFinishing());
	}

	/** Opens the category screens from the editor and confirms the sub-category at that row. */
	private static void pickCategory(EditCommodityActivity editor, int top, String topName, int child) {
		CommodityTypeActivity types = open(editor, R.id.commodity_type_layout);
		Ui.waitFor(Ui.rows(types, R.id.commodity_type_list, 3));
		View row = Ui.data(types, R.id.commodity_type_list).getView(top, null, null);
		assertEquals(topName, Ui.texts(row).get(0));
		row.performClick();
		CommodityTypeChildrenActivity children = Robolectric.buildActivity(CommodityTypeChildrenActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		Ui.waitFor(Ui.rows(children, R.id.commodity_type_children_list, 2));
		Ui.data(children, R.id.commodity_type_children_list).getView(child, null, null)
				.findViewById(R.id.commodity_type_checkbox).performClick();
		Ui.right(children, R.id.commodity_type_children_topBar);
		Ui.waitFor(Ui.finishing(types));
	}

	/** Taps the editor's row and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the screen that the activity started for a result. */
	private static void result(Activity activity, Class<?> started, Intent data) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(started.getName(), intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
	}

	/** @return the path of a new small file on the device */
	private static String file(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return file.getPath();
	}

	private static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
	}

	private static View group(SelectCommoditySpecificationActivity specs, int position) {
		return Ui.data(specs, R.id.commodity_specifications_list).getView(position, null, null);
	}

	private static View tag(SelectCommoditySpecificationActivity specs, int group, int position) {
		AdapterView<?> tags = (AdapterView<?>) group(specs, group).findViewById(R.id.tags_grid);
		return tags.getAdapter().getView(position, null, tags);
	}


	private static Callable<Boolean> visible(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

}
