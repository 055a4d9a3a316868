/*
 * Drives ReleasePicActivity, which gathers delivery pictures for an order, against a StubServer,
 * and checks both what its grid shows and what the order row holds after submission. Each test
 * seeds a commodity_order row and device pictures, then opens the screen through open() with an
 * order id and an editOrder flag. Pictures are added through the gallery picker
 * (SelectPicActivity) or the camera intent, and one is removed in the viewer (PhotoActivity). The
 * grid's items, read by uploaded(), are the names the server stored, so they double as keys into
 * server.file(). The waits poll gridHolds() and other callables because uploads and loads finish
 * asynchronously.
 */
package com.oblania.xishibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.oblania.pic.Bimp;
import com.oblania.pic.PhotoActivity;
import com.oblania.pic.SelectPicActivity;
import com.oblania.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReleasePicActivityTest extends ScreenTestBase {

	@Test
	public void pickTwoRemoveOneSubmitShipsTheOrderWithTheOtherPicture() throws Exception {
		StubServer server = Ui.server();
		// The screen is opened below with this order's id "7" and editOrder 0, so it starts with
		// no pictures.
		server.insert("commodity_order", Ui.row("order_id", "7", "order_status", "3", "order_type", "1"));
		// a picture that can't be read is passed over, and the batch goes on
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Three bytes make no valid image, and with invalid image data disallowed, decoding this
		// file fails; it is stored between two readable pictures.
		File broken = new File(DeviceImages.picture("broken.png"));
		Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
		DeviceImages.store(DeviceImages.picture("a.png"), broken.getPath(), DeviceImages.picture("b.png"));
		final ReleasePicActivity screen = open("7", 0);

		// With the grid still empty, the submit is refused with a toast and the screen stays open.
		Ui.right(screen, R.id.release_tbr);
		assertEquals("请添加发货图片", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		SelectPicActivity picker = pickFromGallery(screen);
		clickItem(picker, R.id.select_pic_grid, 0);
		clickItem(picker, R.id.select_pic_grid, 1);
		clickItem(picker, R.id.select_pic_grid, 2);
		Ui.right(picker, R.id.select_pic_tbr);
		assertTrue(picker.isFinishing());
		// Three picked minus the unreadable one leaves two tiles, and the failed-compression toast
		// is still the latest once both uploads land.
		Ui.waitFor(gridHolds(screen, 2));
		assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast());
		// The names in the grid are the server's keys, and each one must map to stored bytes.
		List<String> keys = uploaded(screen);
		assertEquals(2, keys.size());
		assertNotNull(server.file(keys.get(0)));
		assertTrue(server.file(keys.get(1)).length > 0);

		// Tapping a picture opens the viewer with every key in the grid as its "images" list, in
		// grid order.
		clickItem(screen, R.id.noScrollgridview, 0);
		Intent show = shadowOf(screen).getNextStartedActivity();
		assertEquals(keys, show.getStringArrayListExtra("images"));
		final PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
		// the viewer shows the picture decoded from the bytes that the server stored, not the placeholder
		final BitmapFactory.Options stored = new BitmapFactory.Options();
		// Only the bounds are decoded, which gives the width and height that the viewer's drawable
		// must match once its load ends.
		stored.inJustDecodeBounds = true;
		byte[] bytes = server.file(keys.get(0));
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, stored);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable shown = ((ImageView) photos.findViewById(R.id.image)).getDrawable();
				return shown.getIntrinsicWidth() == stored.outWidth && shown.getIntrinsicHeight() == stored.outHeight;
			}
		});
		// Acting on the viewer's toolbar while it shows the first picture takes that picture out,
		// leaving one tile on the screen.
		Ui.right(photos, R.id.photo_tbr);
		Ui.waitFor(gridHolds(screen, 1));

		Ui.right(screen, R.id.release_tbr);
		// The screen finishes only after the server answers the submission, so this polls rather
		// than asserting at once.
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Map<String, Object> order = server.table("commodity_order").get(0);
		assertEquals("4", order.get("order_status"));
		// Only the remaining key is shipped, as both url and cut_url, and the order moves from
		// status "3" to "4".
		assertEquals(Arrays.asList(Ui.row("url", keys.get(1), "cut_url", keys.get(1))), order.get("deliverPictureList"));
	}

	@Test
	public void editKeepsStoredPicturesAddsAPhotoAndPicksOnlyUpToTheMax() throws Exception {
		StubServer server = Ui.server();
		// The order already carries one stored picture, which an edit must keep in first place.
		server.insert("commodity_order", Ui.row("order_id", "8", "order_status", "4", "order_type", "1",
				"deliverPictureList", Arrays.asList(Ui.row("url", "old.jpg", "cut_url", "old.jpg"))));
		// a screen seen before left its own cap; this one takes up to 9 pictures again
		Bimp.max = 3;
		// Eight device pictures are one more than the seven slots left once the stored picture and
		// a photo fill two of the nine.
		String[] device = new String[8];
		for (int i = 0; i < device.length; i++) {
			device[i] = DeviceImages.picture("p" + i + ".png");
		}
		DeviceImages.store(device);
		// editOrder 1 loads the order's stored pictures into the grid, which gives one tile before
		// the add tile.
		final ReleasePicActivity screen = open("8", 1);
		Ui.waitFor(gridHolds(screen, 1));

		// Position 1 is the add tile, right after the single stored picture.
		clickItem(screen, R.id.noScrollgridview, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_take_photo).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file, and a picture is moved there before RESULT_OK
		// is returned, as a camera app would do.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		new File(DeviceImages.picture("photo.png")).renameTo(photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Ui.waitFor(gridHolds(screen, 2));

		SelectPicActivity picker = pickFromGallery(screen);
		for (int i = 0; i < device.length; i++) {
			clickItem(picker, R.id.select_pic_grid, i);
		}
		// 9 minus the 2 pictures already in the grid leaves 7, so the eighth click is refused with
		// this toast.
		assertEquals("最多只能选择7张图片", ShadowToast.getTextOfLatestToast());
		Ui.right(picker, R.id.select_pic_tbr);
		// 2 + 7 = 9 tiles, the cap.
		Ui.waitFor(gridHolds(screen, 9));
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		// At the cap the adapter still has a tenth item, the add tile at position 9, but its image
		// is hidden.
		assertEquals(View.GONE, grid.getAdapter().getView(9, null, grid).findViewById(R.id.item_grida_image).getVisibility());

		Ui.right(screen, R.id.release_tbr);
		Ui.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Map<String, Object> order = server.table("commodity_order").get(0);
		// On an edit the status stays "4", and the list holds all nine pictures with the old one
		// first.
		assertEquals("4", order.get("order_status"));
		List<?> stored = (List<?>) order.get("deliverPictureList");
		assertEquals(9, stored.size());
		assertEquals(Ui.row("url", "old.jpg", "cut_url", "old.jpg"), stored.get(0));
	}

	/** Opens the screen as the order screens do. */
	private static ReleasePicActivity open(String orderId, int editOrder) {
		// The screen reads these extras: "order_id" selects the order, and "editOrder" 1 loads its
		// stored pictures.
		Intent intent = new Intent().putExtra("order_id", orderId).putExtra("editOrder", editOrder);
		return Robolectric.buildActivity(ReleasePicActivity.class, intent).setup().get();
	}

	/** Taps the add tile, then "从相册选择" in the dialog, and opens the picker that starts. */
	private static SelectPicActivity pickFromGallery(ReleasePicActivity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		// The add tile is the adapter's last item, so count - 1 addresses it whatever the grid
		// holds.
		clickItem(screen, R.id.noScrollgridview, grid.getAdapter().getCount() - 1);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.tv_select_photo).performClick();
		// Robolectric only records a started intent, so the intent is replayed into a real picker.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
	}

	private static void clickItem(Activity activity, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		// No item view is passed, and the position doubles as the row id.
		grid.performItemClick(null, position, position);
	}

	/** The names the screen's grid shows, without its trailing add tile. */
	private static List<String> uploaded(ReleasePicActivity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.noScrollgridview);
		// One less than the adapter count, because the last item is the add tile even when it is
		// hidden at the cap; a grid with only the add tile gives an empty list.
		String[] names = new String[grid.getAdapter().getCount() - 1];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) grid.getAdapter().getItem(i);
		}
		return Arrays.asList(names);
	}

	private static Callable<Boolean> gridHolds(final ReleasePicActivity screen, final int pictures) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The waits poll this until the tile count reaches the wanted number, for example
				// 2 after three picks with one unreadable.
				return uploaded(screen).size() == pictures;
			}
		};
	}
}
