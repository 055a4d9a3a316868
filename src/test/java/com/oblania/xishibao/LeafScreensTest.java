/*
 * Robolectric tests of several single-purpose screens: each test builds its activity, usually from
 * an Intent carrying the extras that screen reads, then checks the views it fills or the activity
 * it starts. The tests share no state; each starts its own activity, and the about test runs under
 * the xhdpi qualifier so text sizes are compared at that density.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblania.bean.CommodityDetailBean;
import com.oblania.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LeafScreensTest extends ScreenTestBase {

	@Test
	@Config(qualifiers = "xhdpi")
	public void aboutDialsTheNumberShownAndBackCloses() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		TextView phone = (TextView) about.findViewById(R.id.phone);
		// the back button's 16sp is the phone number's 16sp
		assertEquals(phone.getTextSize(), ((TextView) about.findViewById(R.id.about_tbr).findViewById(1)).getTextSize(), 0f);
		phone.performClick();
		// The dial is checked through the next started activity. The expected data is built from
		// the shown text with its outer whitespace trimmed, so the number in the URI must match
		// the visible number without padding.
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone.getText().toString().trim(), call.getData().toString());

		Ui.back(about, R.id.about_tbr);
		assertTrue(about.isFinishing());
	}

	@Test
	public void withdrawalResultShowsMessageOrFixedNotice() {
		Intent intent = new Intent().putExtra("message", "提现申请已提交");
		WithdrawalsActivity screen = Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
		assertEquals("提现申请已提交", Ui.text(screen, R.id.message_text));

		// Started without the message extra, the screen falls back to a fixed notice instead of an
		// empty text.
		screen = Robolectric.setupActivity(WithdrawalsActivity.class);
		assertEquals("申请返回提示为空！", Ui.text(screen, R.id.message_text));
	}

	@Test
	public void detailDescriptionShowsTextAndEachPicture() {
		Intent intent = new Intent().putExtra("detail", "婚礼全程跟拍")
				.putStringArrayListExtra("picList", new ArrayList<String>(Arrays.asList("http://a/1.jpg", "http://a/2.jpg")));
		DetailDescriptionActivity screen = Robolectric.buildActivity(DetailDescriptionActivity.class, intent).setup().get();
		assertEquals("婚礼全程跟拍", Ui.text(screen, R.id.detail));
		ListView pictures = (ListView) screen.findViewById(R.id.ptr_pic_list);
		assertEquals(2, pictures.getAdapter().getCount());
		// Item 1 is the second URL, so the adapter keeps the order of the picList extra.
		assertEquals("http://a/2.jpg", pictures.getAdapter().getItem(1));
	}

	@Test
	public void productParametersShowCategoryAndSpecificationGroups() {
		// The bean comes from JSON through Gson, so the nested group and child fields are filled
		// exactly as named there; the second group has an empty child list.
		CommodityDetailBean bean = new Gson().fromJson("{\"produce_parent_kind_name\":\"婚纱\",\"produce_children_kind_name\":\"拖尾\","
				+ "\"ProduceTypeList\":[{\"produce_type_id\":\"1\",\"produce_type_name\":\"尺码\",\"childrenlist\":"
				+ "[{\"produce_type_children_id\":\"11\",\"produce_type_children_name\":\"S\",\"ischoose\":true}]},"
				+ "{\"produce_type_id\":\"2\",\"produce_type_name\":\"颜色\",\"childrenlist\":[]}]}", CommodityDetailBean.class);
		Intent intent = new Intent().putExtra("commodityDetailBean", bean);
		ProductParametersActivity screen = Robolectric.buildActivity(ProductParametersActivity.class, intent).setup().get();
		// The category line joins the parent and child kind names with a colon: 婚纱 and 拖尾 give
		// 婚纱:拖尾.
		assertEquals("婚纱:拖尾", Ui.text(screen, R.id.type_text));
		ListView groups = (ListView) screen.findViewById(R.id.selected_specifications);
		// Both groups make rows, including the group with no children.
		assertEquals(2, groups.getAdapter().getCount());
		assertTrue(Ui.texts(groups.getAdapter().getView(0, null, groups)).contains("尺码"));
	}

	@Test
	public void pictureViewerPagesAndShowsPosition() {
		ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
		// The index extra is zero-based: 2 names the third of five pictures.
		Intent intent = new Intent().putStringArrayListExtra("pictures", pictures).putExtra("index", 2);
		PictureDetailActivity screen = Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
		TopBar bar = (TopBar) screen.findViewById(R.id.top_bar);
		// The title is the one-based position over the count: index 2 of five gives 3/5.
		assertEquals("3/5", bar.getTitle());
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(4);
		// Only the pager is turned here, so the title must follow the pager's current page: item 4
		// gives 5/5.
		assertEquals("5/5", bar.getTitle());
	}
}
