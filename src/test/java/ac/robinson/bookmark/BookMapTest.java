/*
 * Robolectric tests of BookMapActivity and the map data behind it. The map is opened either for a
 * scanned code (map_mode 1) or for a stored item (map_mode 2), starting from a scanned position or
 * from the main entrance. The tests check the floor shown, the selected bookcases, the route, the
 * messages, the details panel and the move to another floor. The Done dialog sets the item's
 * archive and found flags and returns a result that MainActivity acts on. Other tests check
 * Cell.findPath on a small grid and the floor plans SvgParser reads against BookcaseLayouts'
 * links. open waits for the progress view to hide, because the map loads in the background.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ac.robinson.bookmark.util.BookMarkProvider;
import ac.robinson.bookmark.util.BookcaseLayouts;
import ac.robinson.bookmark.util.SvgParser;
import app.bookmark.support.Cell;
import app.bookmark.support.MapItem;
import app.resources.StringIds;
import app.resources.ViewIds;

@SuppressWarnings("unchecked")
public class BookMapTest extends AppTestCase {

	@Test
	public void scannedItemShowsItsFloorAndDoneReturnsOk() throws Exception {
		BookMapActivity map = open(1, 3, "9788194821991", -1); // 811.3 WHI: bookcase 2-6
		assertEquals("Floor 2", map.getSupportActionBar().getTitle());
		// currentFloor and selectedBookcaseIds are private fields of the map view, read by
		// reflection.
		assertEquals(2, field(map.findViewById(ViewIds.mapView), "currentFloor"));
		assertEquals(List.of(6), field(map.findViewById(ViewIds.mapView), "selectedBookcaseIds"));
		shadowOf(map).clickMenuItem(ViewIds.menuDone);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
	}

	@Test
	public void sameFloorRouteShowsFoundMessageAndDetails() throws Exception {
		long id = insertAt("2-6"); // scanned: 576.82 DAR on bookcase 2-1
		// The scanned code sets the start on the same floor as the item, so a route is computed
		// and its points are not empty.
		BookMapActivity map = open(2, 3, "9781609139094", id);
		assertTrue(((float[]) field(map.findViewById(ViewIds.mapView), "pathPoints")).length > 0);
		// The message is built from itemFoundMessage with the item's cover URL. It is then passed
		// through Html.fromHtml, so it compares equal to the TextView's plain text.
		assertEquals(text(map, StringIds.itemFoundMessage, "http://cover"), message(map));
		View details = map.findViewById(ViewIds.mapDetailsPanel);
		assertEquals(View.GONE, details.getVisibility());
		// The action button shows the details panel, which starts with the item's title. Tapping
		// the message hides it again.
		map.findViewById(ViewIds.mapActionButton).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		assertTrue(((TextView) map.findViewById(ViewIds.mapDetailsText)).getText().toString().startsWith("Test title"));
		map.findViewById(ViewIds.mapMessage).performClick();
		assertEquals(View.GONE, details.getVisibility());
	}

	@Test
	public void otherFloorPromptLeadsToTheItem() throws Exception {
		// code_type 1 without a code starts at the main entrance on floor 3, but the item is on
		// floor 2. So a prompt is shown instead of a route.
		BookMapActivity map = open(2, 1, null, insertAt("2-6")); // from the main entrance, floor 3
		assertEquals("Floor 3", map.getSupportActionBar().getTitle());
		assertEquals("Go down 1 floor to floor 2, then tap here", message(map));
		map.findViewById(ViewIds.mapActionButton).performClick();
		// The tap loads floor 2 in the background, so the test waits for the progress view again.
		waitFor(() -> map.findViewById(ViewIds.mapProgress).getVisibility() == View.GONE);
		assertEquals("Floor 2", map.getSupportActionBar().getTitle());
		assertEquals(2, field(map.findViewById(ViewIds.mapView), "currentFloor"));
		assertEquals(text(map, StringIds.itemFoundMessage, "http://cover"), message(map));
	}

	@Test
	public void doneAnswerArchivesItemAndReachesTheList() throws Exception {
		long notFound = insertAt("3-7");
		// Choosing 3 archives the item as not found; the result's destination value is then 0.
		Intent result = answer(notFound, 3);
		assertEquals(0, result.getIntExtra(context().getString(StringIds.destinationResultKey), -1));
		assertArrayEquals(new int[]{1, 0}, status(notFound));

		long found = insertAt("3-7");
		skipWelcome();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(ViewIds.itemCard).performClick(); // newest first
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// Tapping a bookshelf card starts the scanner aimed at that item.
		assertEquals(found, scan.getLongExtra("destination_item", -1));
		result = answer(found, 0);
		assertArrayEquals(new int[]{1, 1}, status(found));
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result); // the scanner passes the map's answer on
		// MainActivity, given the map's answer, reports to the server and stores a found count of
		// 1 in the bookmark preferences.
		waitFor(() -> server.feedback().contains("found=3"));
		assertEquals(1, main.getSharedPreferences("bookmark", 0).getInt(main.getString(StringIds.foundCountKey), 0));
	}

	@Test
	public void invalidIntentsCloseWithToasts() {
		// The three intents lack code_type, ask for map_mode 3, and ask for mode 2 without an
		// item_id. Only create() is run, since the activity finishes there with the matching
		// toast.
		Intent[] intents = {new Intent().putExtra("map_mode", 1), new Intent().putExtra("code_type", 1).putExtra("map_mode", 3),
				new Intent().putExtra("code_type", 1).putExtra("map_mode", 2)};
		int[] toasts = {StringIds.invalidRequestError, StringIds.invalidModeError, StringIds.invalidRequestError};
		for (int i = 0; i < intents.length; i++) {
			BookMapActivity map = Robolectric.buildActivity(BookMapActivity.class, intents[i]).create().get();
			assertTrue(map.isFinishing());
			assertEquals(context().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void findPathGoesAroundWallsAndFailsWhenWalledOff() {
		// The grid is 5 columns by 4 rows, with a wall at x 2 for y 0 to 2 that leaves a gap at y
		// 3.
		Cell[][] grid = new Cell[5][4];
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 4; y++) {
				grid[x][y] = new Cell(x, y, x == 2 && y < 3);
			}
		}
		for (Cell[] column : grid) { // as SvgParser does once the grid is read
			for (Cell cell : column) {
				cell.prepare(grid, 5, 4);
			}
		}
		// The route goes around the wall through the gap: 3 steps down, 4 across and 3 up, which
		// gives 11 cells with both ends counted. The path runs from the goal back to the start.
		ArrayList<Cell> path = Cell.findPath(grid, grid[0][0], grid[4][0]);
		assertEquals(11, path.size()); // down 3, across 4, up 3
		assertSame(grid[4][0], path.get(0));
		assertSame(grid[0][0], path.get(10));
		for (int i = 1; i < path.size(); i++) {
			Cell a = path.get(i - 1), b = path.get(i);
			assertFalse(b.blocked);
			assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
		}
		assertTrue(Cell.findPath(grid, grid[0][0], grid[0][0]).isEmpty()); // nothing to walk: map mode 1 frames the bookcase
		grid[2][3].blocked = true;
		// Once the gap is closed no route exists, and the result is empty rather than null.
		assertTrue(Cell.findPath(grid, grid[0][0], grid[4][0]).isEmpty());
	}

	@Test
	public void plansHoldTheirBookcasesEntrancesAndLabels() {
		List<List<Integer>> entrances = new ArrayList<>();
		for (int floor = 1; floor <= 4; floor++) {
			SvgParser.Layout layout = SvgParser.parseLayout(context().getAssets(), floor);
			assertEquals(List.of(floor, 60, 40), List.of(layout.layoutId, layout.columns, layout.rows));
			List<Integer> bookcases = new ArrayList<>(), doors = new ArrayList<>();
			for (MapItem item : layout.rects) {
				(item.type == 11 ? bookcases : MapItem.ENTRANCE_IDS.contains(item.type) ? doors : new ArrayList<Integer>()).add(item.id);
			}
			assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), bookcases);
			entrances.add(doors);
			String label = "Floor " + floor;
			assertTrue(layout.texts.stream().anyMatch(t -> t.lines[0].equals(label)));
		}
		for (int floor = 1; floor <= 4; floor++) { // every link leads from and to an entrance on its plan
			SparseArray<BookcaseLayouts.Slot[]> links = BookcaseLayouts.layouts.get(floor);
			for (int i = 0; i < links.size(); i++) {
				// Each link is keyed by an entrance id on its own floor and leads to entrances on
				// the floors it names.
				assertTrue(entrances.get(floor - 1).contains(links.keyAt(i)));
				for (BookcaseLayouts.Slot to : links.valueAt(i)) {
					assertTrue(entrances.get(to.floor - 1).contains(to.id));
				}
			}
		}
		SvgParser.Layout three = SvgParser.parseLayout(context().getAssets(), 3);
		assertTrue(three.cells[30][10].blocked); // h-1: x 30..40, y 10
		assertFalse(three.cells[30][11].blocked);
	}

	private static BookMapActivity open(int mode, int codeType, String code, long itemId) throws Exception {
		Intent intent = new Intent(context(), BookMapActivity.class).putExtra("map_mode", mode).putExtra("code_type", codeType)
				.putExtra("code_data", code);
		if (itemId >= 0) {
			intent.putExtra("item_id", itemId);
		}
		// setup() starts the map's background load, and the helper returns only after the progress
		// view is gone.
		BookMapActivity map = Robolectric.buildActivity(BookMapActivity.class, intent).setup().get();
		waitFor(() -> map.findViewById(ViewIds.mapProgress).getVisibility() == View.GONE);
		return map;
	}

	private static Intent answer(long id, int choice) throws Exception {
		// Each answer opens the map from the main entrance for the item and taps Done. The dialog
		// offers four choices, and choice is clicked as both position and id.
		BookMapActivity map = open(2, 1, null, id);
		shadowOf(map).clickMenuItem(ViewIds.menuDone);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, choice, choice);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		return shadowOf(map).getResultIntent();
	}

	private static long insertAt(String positions) {
		// joinedPositions holds the item's bookcases, such as "2-6". The mmsid, title and cover
		// URL are what the map and the details panel show.
		return insert("mmsid", "99123", "title", "Test title", "author", "Author", "joinedPositions", positions,
				"coverImageUrl", "http://cover");
	}

	private static int[] status(long id) {
		// The row is addressed by appending the id to the content URI as a path segment. The
		// assertion fails if no such row exists.
		try (Cursor c = context().getContentResolver().query(Uri.withAppendedPath(BookMarkProvider.contentUri, "" + id),
				new String[]{"isArchived", "isFound"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			return new int[]{c.getInt(0), c.getInt(1)};
		}
	}

	private static String text(Activity activity, int id, Object... args) {
		return Html.fromHtml(activity.getString(id, args)).toString();
	}

	private static String message(Activity activity) {
		return ((TextView) activity.findViewById(ViewIds.mapMessage)).getText().toString();
	}
}
