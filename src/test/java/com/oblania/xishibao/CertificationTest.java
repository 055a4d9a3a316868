/*
 * Robolectric tests of the certification flow. A chooser screen, CertificationActivity, is started
 * with the kind of the last request and any rejection text, and it opens AuthenticationActivity
 * with a "tag" extra that names the kind. The first test walks a personal request from a refused
 * empty submit, through the gallery picker, to a stored server row. It then reopens the form
 * read-only once both the row and the signed-in user are marked certified. The second test checks
 * that the rejection text reaches only the form of the rejected kind, and the static helpers drive
 * and poll the form's picture grid.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblania.app.JobnewApplication;
import com.oblania.pic.Bimp;
import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends ScreenTestBase {

	@Test
	public void personalCertificationSubmitsPicturesAndTheUserSeesThemOnceCertified() throws Exception {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// Two pictures go on the device before the picker opens, so the picker's grid has
		// positions 0 and 1 to tap.
		DeviceImages.store(DeviceImages.picture("id1.png"), DeviceImages.picture("id2.png"));
		// "0" with an empty explanation means no earlier request, so the form shows no rejection
		// text.
		CertificationActivity choose = certification("0", "");
		choose.findViewById(R.id.personally_identifying_layout).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		// The personal row starts the form with tag 1, the enterprise row uses tag 2 and the
		// read-only view below uses tag 3.
		assertEquals(1, next.getIntExtra("tag", 0));
		final AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();

		form.findViewById(R.id.real_name_authentication_btn).performClick();
		// Submitting without pictures is refused with a toast, and the certification table must
		// still be empty afterwards.
		assertEquals("请添加个人手持身份证图片", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("certification").isEmpty());

		SelectPicActivity picker = pickFromGallery(form);
		clickItem(picker, R.id.select_pic_grid, 0);
		clickItem(picker, R.id.select_pic_grid, 1);
		Ui.right(picker, R.id.select_pic_tbr);
		// Two picked pictures give three cells: the two pictures plus the add tile at the end.
		Ui.waitFor(gridHolds(form, 3));
		// The adapter items of the picture cells are the keys the submit sends, so they are kept
		// to compare with the stored picList.
		List<Object> keys = Arrays.asList(grid(form).getAdapter().getItem(0), grid(form).getAdapter().getItem(1));

		form.findViewById(R.id.real_name_authentication_btn).performClick();
		// A successful submit finishes the form and also the chooser that started it.
		Ui.waitFor(Ui.finishing(form));
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(choose.isFinishing());
		Map<String, Object> row = server.table("certification").get(0);
		// check_type "1" matches the tag 1 form, and a fresh request is stored with status "1".
		assertEquals("1", row.get("check_type"));
		assertEquals("1", row.get("status"));
		// Each picture is sent with the same key as url and cut_url, in grid order.
		assertEquals(Arrays.asList(Ui.row("url", keys.get(0), "cut_url", keys.get(0)),
				Ui.row("url", keys.get(1), "cut_url", keys.get(1))), row.get("picList"));

		// once certified (status 2), the settings screen opens it read-only with what was sent
		row.put("status", "2");
		// The stored row and the in-memory user are both moved to status 2 before the view with
		// tag 3 is built.
		JobnewApplication.user.setStatus(2);
		AuthenticationActivity view = Robolectric.buildActivity(AuthenticationActivity.class,
				new Intent().putExtra("tag", 3)).setup().get();
		// Two cells and no add tile: the read-only grid holds exactly the sent pictures.
		Ui.waitFor(gridHolds(view, 2));
		assertEquals(keys.get(1), grid(view).getAdapter().getItem(1));
		assertEquals(View.GONE, view.findViewById(R.id.real_name_authentication_btn).getVisibility());
	}

	@Test
	public void aRejectedCertificationShowsItsReasonOnlyOnTheRejectedKind() {
		StubServer server = Ui.server();
		Ui.signIn(server);
		// tagNum "2" marks the enterprise kind as the rejected one and carries its reason.
		CertificationActivity choose = certification("2", "照片不清晰");
		choose.findViewById(R.id.enterprise_certification_layout).performClick();
		Intent enterprise = shadowOf(choose).getNextStartedActivity();
		assertEquals(2, enterprise.getIntExtra("tag", 0));
		AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class, enterprise).setup().get();
		assertEquals("照片不清晰", Ui.text(form, R.id.explain_text));

		choose.findViewById(R.id.personally_identifying_layout).performClick();
		form = Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		// The personal form is not the rejected kind, so its explanation stays empty.
		assertEquals("", Ui.text(form, R.id.explain_text));

		// Back on the chooser finishes only the chooser; the form it started stays open.
		Ui.back(choose, R.id.certification_tbr);
		assertTrue(choose.isFinishing());
		assertFalse(form.isFinishing());
	}

	/** Opens the chooser as the mine tab does: tagNum is the kind of the last request ("0" none). */
	private static CertificationActivity certification(String tagNum, String explain) {
		Intent intent = new Intent().putExtra("tagNum", tagNum).putExtra("explain", explain);
		return Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
	}

	/** Taps the add tile, then "从相册选择", and opens the picker that starts. */
	static SelectPicActivity pickFromGallery(Activity screen) {
		// The add tile is the last cell, so its position is the count minus one.
		clickItem(screen, R.id.noScrollgridview, grid(screen).getAdapter().getCount() - 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_select_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// canSelectCount is the room left: Bimp.max less the pictures already present, which is
		// the count minus the add tile; on an empty grid the count is 1, so it equals Bimp.max.
		assertEquals(Bimp.max - (grid(screen).getAdapter().getCount() - 1), Bimp.canSelectCount);
		return Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
	}

	static AdapterView<?> grid(Activity screen) {
		return (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
	}

	/**
	 * Passes a null view and uses the position as the id, so the clicked listener must not need
	 * the view.
	 */
	static void clickItem(Activity activity, int gridId, int position) {
		((AdapterView<?>) activity.findViewById(gridId)).performItemClick(null, position, position);
	}

	/**
	 * The count is read afresh on every call, so Ui.waitFor can poll this condition until the grid
	 * reaches the given size.
	 */
	static Callable<Boolean> gridHolds(final Activity screen, final int cells) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid(screen).getAdapter().getCount() == cells;
			}
		};
	}

}
