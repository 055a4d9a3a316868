/*
 * Drives the skill settings screens under Robolectric against a stub server. A skill row opens the
 * right drawer with that skill's marks; a mark or the whole-skill switch is chosen, and the
 * title-bar save stores it and shows its tags in the row. The car skill instead leads to a car
 * list and a letter-indexed brand list, whose drawer offers models and colours. Drawer slides are
 * advanced by settle, and asynchronous loads are awaited with the count and tagged Callables.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.app.JobnewApplication;
import com.oblania.sortlistview.SideBar;
import com.oblania.stubserver.StubServer;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.widget.SkillCarMarkView;
import com.oblania.widget.SkillMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SkillScreensTest extends ScreenTestBase {

	@Test
	public void approvedProviderLogsInOpensSkillsFromTheStoreAndSavesTwo() {
		StubServer server = Ui.server();
		String id = Ui.signIn(server).getUser_id();
		// Seeds a certification row for the signed-in user before logging in through MainActivity.
		// The store then reaches the skill list.
		server.insert("certification", Ui.row("user_id", id, "status", "2", "check_type", "1", "content", ""));
		Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000000", "123456")).setup();
		StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
		store.findViewById(R.id.goto_skill).performClick();
		SkillSettingActivity screen = Robolectric.buildActivity(SkillSettingActivity.class,
				shadowOf(store).getNextStartedActivity()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.skill_list);
		Ui.waitFor(count(list, 8));
		assertEquals("婚车", Ui.texts(row(list, 0)).get(0));
		row(list, 0).performClick();
		// Row 0 is the car skill, which starts the car screen instead of opening the drawer.
		assertEquals(SkillSetCarActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		assertEquals("化妆", Ui.texts(row(list, 1)).get(0));
		SkillMarkView marks = openSkill(screen, list, 1);
		// The marks view lists the category and then each option, with empty strings between them.
		assertEquals(Arrays.asList("妆容", "", "新娘妆", "", "伴娘妆"), Ui.texts(marks));
		// The whole-skill switch stays hidden for this provider. The next test shows it after
		// setStatus(4).
		assertEquals(View.GONE, screen.findViewById(R.id.skill_switchButton_layout).getVisibility());
		item(marks, 1).performClick();
		Ui.right(screen, R.id.skill_set_topBar);
		// Container child 1 is the second option, so the row must then show only 伴娘妆, and the
		// first skill table row holds its stored mark.
		Ui.waitFor(tagged(list, 1, "伴娘妆"));
		assertEquals("5002", server.table("skill").get(0).get("mark"));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.skill_checkbox)).isChecked());
		// The drawer is slid fully shut before the next skill opens. Otherwise openSkill could see
		// the old drawer's content.
		settle(screen);

		// A save for another skill adds a second table row; the first skill's mark stays
		// unchanged.
		item(openSkill(screen, list, 2), 0).performClick();
		Ui.right(screen, R.id.skill_set_topBar);
		Ui.waitFor(tagged(list, 2, "百人以内"));
		assertEquals(Arrays.asList("5002", "3001"), Arrays.asList(server.table("skill").get(0).get("mark"),
				server.table("skill").get(1).get("mark")));
	}

	@Test
	public void enterpriseProviderTurnsAWholeSkillOnAndOff() {
		StubServer server = Ui.server();
		Ui.signIn(server).setStatus(4);
		SkillSettingActivity screen = Robolectric.setupActivity(SkillSettingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.skill_list);
		Ui.waitFor(count(list, 8));
		openSkill(screen, list, 1);
		CompoundButton switchButton = (CompoundButton) screen.findViewById(R.id.skill_switchButton);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.skill_switchButton_layout).getVisibility());
		assertEquals(false, switchButton.isChecked());
		// Turning the switch on and saving selects every option: both tags show and both marks are
		// stored together.
		switchButton.setChecked(true);
		Ui.right(screen, R.id.skill_set_topBar);
		Ui.waitFor(tagged(list, 1, "新娘妆", "伴娘妆"));
		assertEquals("5001,5002", server.table("skill").get(0).get("mark"));
		settle(screen);

		openSkill(screen, list, 1);
		// Reopening the skill reads the saved state back into the switch. Turning it off and
		// saving stores an empty mark and leaves no tags.
		assertEquals(true, switchButton.isChecked());
		switchButton.setChecked(false);
		Ui.right(screen, R.id.skill_set_topBar);
		Ui.waitFor(tagged(list, 1));
		assertEquals("", server.table("skill").get(0).get("mark"));
	}

	@Test
	public void addsACarChosenFromTheLetterIndexedListWithItsColours() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		String shopId = JobnewApplication.user.getShop_id();
		// One car is already stored for the shop, so the car list starts with one row.
		server.insert("shop_car", Ui.row("shop_id", shopId, "car_id", "101", "color_ids", Arrays.asList("2")));
		for (String brand : new String[] { "大众", "丰田", "福特", "本田", "别克", "保时捷", "哈弗", "捷豹", "凯迪拉克",
				"路虎", "雷克萨斯", "林肯", "玛莎拉蒂", "日产", "特斯拉", "沃尔沃", "现代", "英菲尼迪" }) {
			server.insert("car_brand", Ui.row("car_name", brand));
		}
		// offline the brands never come: the letter index does nothing
		Ui.online(false);
		touch((SideBar) Robolectric.setupActivity(SkillAddCarActivity.class).findViewById(R.id.sidrbar), "H");
		Ui.online(true);
		SkillSetCarActivity cars = Robolectric.setupActivity(SkillSetCarActivity.class);
		PullToRefreshAndLoadMoreListView carList = (PullToRefreshAndLoadMoreListView) cars.findViewById(R.id.skill_car_list);
		Ui.waitFor(count(carList, 1));
		// Adapter position 0 is the pull header, so the stored car is at position 1. Brand, model,
		// year and colour are joined by \r\t\r\t.
		assertEquals("奔驰\r\t\r\tS级\r\t\r\t2016款\r\t\r\t黑色", Ui.texts(carList.getAdapter().getView(1, null, carList)).get(0));
		Ui.right(cars, R.id.car_set_topBar);
		SkillAddCarActivity add = Robolectric.buildActivity(SkillAddCarActivity.class,
				shadowOf(cars).getNextStartedActivity()).setup().get();
		final PullToRefreshAndLoadMoreListView brands = (PullToRefreshAndLoadMoreListView) add.findViewById(R.id.car_category_list);
		// 21 brands: the 18 inserted above plus those the stub already holds, such as 奥迪 and 宝马.
		Ui.waitFor(count(brands, 21));
		// list position 0 is the pull header: A (奥迪) at 1, then the B brands
		assertEquals(Arrays.asList("A", "奥迪"), Ui.texts(brands.getAdapter().getView(1, null, brands)));
		assertEquals("B", Ui.texts(brands.getAdapter().getView(2, null, brands)).get(0));
		// A brand that is not first in its letter group shows an empty letter.
		assertEquals(Arrays.asList("", "福特"), Ui.texts(brands.getAdapter().getView(9, null, brands)));

		touch((SideBar) add.findViewById(R.id.sidrbar), "H");
		settle(add);
		// Touching H scrolls the list so that its first visible child is the H group's first
		// brand. Its letter is text 0 and its name is text 1.
		assertEquals("哈弗", Ui.texts(brands.getChildAt(0)).get(1));

		// Position 3 is 宝马. Tapping a brand toasts its name and loads its models and colours into
		// the drawer as two children.
		brands.performItemClick(null, 3, 3);
		assertEquals("宝马", ShadowToast.getTextOfLatestToast());
		final ViewGroup drawer = (ViewGroup) add.findViewById(R.id.right_drawer_layout);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return drawer.getChildCount() == 2;
			}
		});
		settle(add);
		SkillCarMarkView models = (SkillCarMarkView) drawer.getChildAt(0);
		assertEquals(View.VISIBLE, add.findViewById(R.id.car_add_topBar).findViewById(3).getVisibility());
		assertEquals(Arrays.asList("7系", "", "2016款", "5系", "", "2017款"), Ui.texts(models));
		Ui.right(add, R.id.car_add_topBar);
		// Saving is refused first for a missing model, then for a missing colour.
		assertEquals("请选择婚车", ShadowToast.getTextOfLatestToast());
		((ViewGroup) models.findViewById(R.id.marks_container)).getChildAt(0).performClick();
		Ui.right(add, R.id.car_add_topBar);
		assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) drawer.getChildAt(1);
		assertEquals(4, grid.getAdapter().getCount());
		// Colour 0 is picked, so it is the only colour stored (as id "1") and shown as 白色.
		grid.getAdapter().getView(0, null, grid).performClick();
		// 红色 picked, then removed again
		grid.getAdapter().getView(2, null, grid).performClick();
		grid.getAdapter().getView(2, null, grid).performClick();
		Ui.right(add, R.id.car_add_topBar);
		Ui.waitFor(Ui.finishing(add));

		List<Map<String, Object>> stored = server.table("shop_car");
		// The new car is table row 1, after the seeded one. The car list, which stays open,
		// reloads to two rows.
		assertEquals("201", stored.get(1).get("car_id"));
		assertEquals(Arrays.asList("1"), stored.get(1).get("color_ids"));
		Ui.waitFor(count(carList, 2));
		assertEquals("宝马\r\t\r\t7系\r\t\r\t2016款\r\t\r\t白色", Ui.texts(carList.getAdapter().getView(2, null, carList)).get(0));
	}

	/** Taps the skill's row and waits for the drawer to show its marks. */
	private static SkillMarkView openSkill(Activity screen, ListView list, int position) {
		// Waits until the drawer holds the marks view, then settles the slide. The top bar's right
		// action must by then read 保存.
		row(list, position).performClick();
		final ViewGroup content = (ViewGroup) screen.findViewById(R.id.right_drawer_content);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content.getChildCount() > 0;
			}
		});
		settle(screen);
		assertEquals("保存", ((TextView) screen.findViewById(R.id.skill_set_topBar).findViewById(3)).getText().toString());
		return (SkillMarkView) content.getChildAt(0);
	}

	/** Runs the drawer's slide to its end. */
	private static void settle(Activity screen) {
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		// Sixty 16 ms frames give about a second of main-looper time. Each computeScroll lets the
		// drawer's scroller move to its next frame.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	private static void touch(SideBar bar, String letter) {
		int index = Arrays.asList(SideBar.LETTERS).indexOf(letter);
		// Aims at the middle of the letter's band: y = height × (index + 0.5) / letters. For
		// example, index 2 of 10 letters on a 100 px bar gives 25.
		float y = bar.getHeight() * (index + 0.5f) / SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		// A down followed by an up at the same point makes the bar report that letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no convertView, so it shows current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static View item(SkillMarkView marks, int index) {
		return ((ViewGroup) marks.findViewById(R.id.marks_container)).getChildAt(index);
	}

	/** The list's adapter rows (a pull list adds its header and footer rows). */
	private static Callable<Boolean> count(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int extra = list instanceof PullToRefreshAndLoadMoreListView ? 2 : 0;
				// The adapter stays null until the first load sets it, so the wait checks for it
				// before counting.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + extra;
			}
		};
	}

	/** The skill's row shows exactly these tags. */
	private static Callable<Boolean> tagged(final ListView list, final int position, final String... tags) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView grid = (GridView) row(list, position).findViewById(R.id.tags_grid);
				List<Object> shown = new ArrayList<Object>();
				// Collects the tag grid's items in order. An exact match means that no tags at all
				// matches only an empty list.
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					shown.add(grid.getAdapter().getItem(i));
				}
				return shown.equals(Arrays.asList((Object[]) tags));
			}
		};
	}
}
