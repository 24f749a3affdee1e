/*
 * Checks the update map screen. Tapping a bookcase shows its starting call number, and a drag
 * leaves the selection alone. A scanned item preselects its bookcase and can set or clear a
 * bookcase's start, and an unknown code closes the screen with an error. The helpers open the
 * activity and wait until the map has loaded and been laid out, find a bookcase's screen point by
 * probing the drawn map, and tap it with synthetic touch events. Saved changes are read back
 * through a fresh item lookup over the web API.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.MapView;
import app.resources.StringIds;
import app.resources.ViewIds;
import callback.JsonCallback;
import response.Response;

public class UpdateMapTest extends AppTestCase {

	@Test
	public void tapShowsTheBookcaseRowAndDragSelectsNothing() throws Exception {
		UpdateMapActivity update = open(new Intent().putExtra("floor_number", 2));
		assertEquals("Floor 2", update.getSupportActionBar().getTitle());
		// The activity hands the intent's floor_number on to the map view's currentFloor.
		assertEquals(2, field(update.findViewById(ViewIds.mapView), "currentFloor"));
		tap(update, 1);
		assertEquals("Bookcase 2-1 starts at 500 (grouping 2)", info(update));
		assertFalse(menu(update).findItem(ViewIds.menuSetStart).isVisible()); // no scanned item
		assertTrue(menu(update).findItem(ViewIds.menuClear).isVisible());
		tap(update, 3);
		assertEquals("Bookcase 2-3 has no starting call number", info(update));

		// The drag starts on bookcase 1 and moves 60 px right over 100 ms, and the selection must
		// still be [3] from the last tap.
		PointF p = point(update, 1);
		MapView mapView = update.findViewById(ViewIds.mapView);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, p.x + 60, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p.x + 60, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(3), field(mapView, "selectedBookcaseIds"));
	}

	@Test
	public void scannedItemSetAsStartThenCleared() throws Exception {
		String barcode = "30114330792440"; // 823.8 BRO, grouping 2, on bookcase 4-2
		UpdateMapActivity update = open(new Intent().putExtra("code_type", 4).putExtra("code_data", barcode));
		assertEquals("Floor 4", update.getSupportActionBar().getTitle());
		// The scanned item's bookcase 2 comes preselected, and because an item was scanned the set
		// start action is shown.
		assertEquals(List.of(2), field(update.findViewById(ViewIds.mapView), "selectedBookcaseIds"));
		assertTrue(menu(update).findItem(ViewIds.menuSetStart).isVisible());

		tap(update, 3);
		assertEquals("Bookcase 4-3 has no starting call number", info(update));
		// Set start saves bookcase 3 as the item's start, so a lookup then gives [[4,3]].
		shadowOf(update).clickMenuItem(ViewIds.menuSetStart);
		waitFor(() -> info(update).equals("Bookcase 4-3 starts at 823.8 BRO (grouping 2)"));
		assertEquals(update.getString(StringIds.bookcaseSaved), ShadowToast.getTextOfLatestToast());
		assertEquals("[[4,3]]", positions(barcode));

		// Clearing removes that start, so the lookup falls back to [[4,2]].
		shadowOf(update).clickMenuItem(ViewIds.menuClear);
		waitFor(() -> info(update).equals("Bookcase 4-3 has no starting call number"));
		assertEquals("[[4,2]]", positions(barcode));
		shadowOf(update).clickMenuItem(ViewIds.menuClear); // nothing left to remove
		waitFor(() -> update.getString(StringIds.bookcaseSaveError).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unknownCodeShowsErrorAndCloses() throws Exception {
		UpdateMapActivity update = Robolectric.buildActivity(UpdateMapActivity.class,
				new Intent().putExtra("code_type", 3).putExtra("code_data", "9780000000000")).setup().get();
		// When the lookup of an unknown code fails, the screen finishes itself.
		waitFor(update::isFinishing);
		assertEquals(update.getString(StringIds.itemLoadError), ShadowToast.getTextOfLatestToast());
	}

	private static UpdateMapActivity open(Intent intent) throws Exception {
		UpdateMapActivity update = Robolectric.buildActivity(UpdateMapActivity.class, intent).setup().get();
		MapView mapView = update.findViewById(ViewIds.mapView);
		// Waits for the loaded flag and a non-zero width, because point draws into a bitmap of the
		// view's size and createBitmap rejects zero sizes.
		waitFor(() -> (boolean) field(mapView, "loaded") && mapView.getWidth() > 0);
		return update;
	}

	/**
	 * Draws the map (findBookcaseAt uses the last drawn viewport) and finds a screen point on the bookcase.
	 */
	private static PointF point(UpdateMapActivity update, int bookcase) {
		MapView mapView = update.findViewById(ViewIds.mapView);
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		// Probes every second pixel, row by row. The first hit is returned 1 px right and down,
		// inside its 2 × 2 cell; for example a hit at (40, 60) gives (41, 61).
		for (int y = 0; y < mapView.getHeight(); y += 2) {
			for (int x = 0; x < mapView.getWidth(); x += 2) {
				if (mapView.findBookcaseAt(new PointF(x, y)) == bookcase) {
					return new PointF(x + 1, y + 1);
				}
			}
		}
		// Fails the test when the bookcase is not on screen.
		throw new AssertionError("bookcase " + bookcase + " not on screen");
	}

	private static void tap(UpdateMapActivity update, int bookcase) throws Exception {
		PointF p = point(update, bookcase);
		MapView mapView = update.findViewById(ViewIds.mapView);
		long t = SystemClock.uptimeMillis();
		// A down and an up with the same time and place make a tap with no movement.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// The trailing space keeps bookcase 1 on floor 2, "Bookcase 2-1 ", from also matching
		// "Bookcase 2-10".
		String key = "Bookcase " + field(mapView, "currentFloor") + "-" + bookcase + " ";
		waitFor(() -> info(update).startsWith(key));
	}

	private static String info(UpdateMapActivity update) {
		return ((TextView) update.findViewById(ViewIds.bookcaseInfo)).getText().toString();
	}

	private static Menu menu(UpdateMapActivity update) {
		// Idling first lets a pending menu rebuild run before item visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) update.findViewById(ViewIds.toolbar)).getMenu();
	}

	/**
	 * The positions the stand-in gives the item in a later lookup.
	 */
	private static String positions(String barcode) throws Exception {
		// The callback may run on another thread, so an AtomicReference carries the answer across.
		// A failure stores "failed" so the wait still ends.
		AtomicReference<String> answer = new AtomicReference<>();
		// Looks the barcode up with code type 4, the type the scanned test opened the screen with.
		BookmarkApi.itemInfoRequest(4, barcode, "test").enqueue(new JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				// Gives the positions array as JSON text, such as [[4,3]], or "null" when the
				// result has none.
				answer.set(String.valueOf(result.optJSONArray("positions")));
			}

			@Override
			public void onFailure(Response response) {
				answer.set("failed");
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}
}
