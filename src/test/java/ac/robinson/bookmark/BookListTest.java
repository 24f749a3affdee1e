/*
 * Robolectric tests of MainActivity's two lists and of search. The bookshelf shows items that are
 * neither archived nor deleted. The booklist shows archived items that are not deleted, each with
 * a found status. Other tests cover selection mode with its Delete and Mark done actions,
 * searching through SearchActivity and SearchParserActivity, and the provider's handling of
 * single-item updates and deletes. Two more check EllipsizingTextView's line limit and
 * AppUtils.daysSince across a clock change. Items are stored with AppTestCase.insert, which sets
 * the flags and dates left out to 0. The list is then read back through helpers that render each
 * card as text.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ac.robinson.bookmark.util.BookMarkProvider;
import ac.robinson.bookmark.util.EllipsizingTextView;
import app.bookmark.support.AppUtils;
import app.resources.DrawableIds;
import app.resources.ViewIds;

public class BookListTest extends AppTestCase {

	private static final Uri ITEMS = BookMarkProvider.contentUri;

	@Test
	public void bookshelfAndBooklistShowTheirItems() throws Exception {
		MainActivity main = start();
		ListView list = main.findViewById(android.R.id.list);
		// The empty message shows first; the items are inserted afterwards, so the list has to
		// pick them up while it is on screen.
		waitFor(() -> shown(main, "Your bookshelf is empty.") != null);
		long now = System.currentTimeMillis(), day = 86400000L;
		insert("title", "Old", "year", 2001, "dateAdded", 1);
		insert("title", "New", "author", "Author", "publisher", "Pub", "year", 1999, "dateAdded", 2, "coverImageUrl",
				server.url() + "/no-such-cover.jpg");
		insert("title", "Done", "isArchived", 1, "isFound", 1, "dateCompleted", now - day);
		insert("title", "Gone", "isDeleted", 1, "dateAdded", 3);
		waitFor(() -> list.getChildCount() == 2);
		// "New" comes first because its dateAdded of 2 is higher than 1. Publisher and year are
		// joined as "Pub (1999)", and the author and status views are hidden where a "-" shows.
		// "Done" is left out for being archived and "Gone" for being deleted.
		assertEquals("New|Author|Pub (1999)|-\nOld|-|2001|-\n", texts(list));
		// a cover still loading, or one that can't be had: Fresco's placeholder (1) or failure (5) layer shows the placeholder
		FadeDrawable cover = (FadeDrawable) ((SimpleDraweeView) list.getChildAt(0).findViewById(ViewIds.itemImage))
				.getHierarchy().getTopLevelDrawable().getCurrent();
		assertTrue(cover.isLayerOn(1) || cover.isLayerOn(5));
		// Both the placeholder and failure layers are built from the same cover placeholder
		// drawable.
		for (int layer : new int[]{1, 5}) {
			assertEquals(DrawableIds.coverPlaceholder, shadowOf(cover.getDrawable(layer).getCurrent()).getCreatedFromResId());
		}

		insert("title", "Today", "isArchived", 1, "isFound", 1, "dateCompleted", now);
		insert("title", "Earlier", "isArchived", 1, "isFound", 1, "dateCompleted", now - 5 * day);
		insert("title", "Missed", "isArchived", 1, "dateCompleted", now - 9 * day);
		insert("title", "Dropped", "isArchived", 1, "isDeleted", 1, "dateCompleted", now);
		((NavigationView) main.findViewById(ViewIds.navigationView)).getMenu().performIdentifierAction(ViewIds.navBooklist, 0);
		// Switching lists from the navigation menu is posted work, so the looper is idled before
		// the new ListView is looked up.
		idle();
		ListView archived = main.findViewById(android.R.id.list);
		waitFor(() -> archived.getChildCount() == 4);
		// The booklist is newest dateCompleted first. Found items read "Found today", "Found
		// yesterday" (one day back) or plain "Found" (five days back). "Missed" has isFound 0 and
		// reads "Not found", and "Dropped" is hidden for being deleted.
		assertEquals("Today|-|-|Found today\nDone|-|-|Found yesterday\nEarlier|-|-|Found\nMissed|-|-|Not found\n", texts(archived));
		card(archived, 0).performLongClick(); // the booklist offers no Mark done
		assertNotNull(shown(main, "Delete"));
		assertNull(shown(main, "Mark done"));
	}

	@Test
	public void layoutLineLimitAndDaysAcrossAClockChange() {
		EllipsizingTextView title = new EllipsizingTextView(context(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "2").build());
		assertEquals(2, title.getMaxLines()); // the limit that ellipsizing keeps to

		TimeZone zone = TimeZone.getDefault();
		// forward starts at this moment in UTC, moved back a day; back is the same moment 30 days
		// on.
		Calendar forward = Calendar.getInstance(TimeZone.getTimeZone("UTC")), back = (Calendar) forward.clone();
		forward.add(Calendar.DAY_OF_YEAR, -1); // the clocks went forward an hour yesterday
		back.add(Calendar.DAY_OF_YEAR, 30);
		try {
			// The test zone has raw offset 0 and a daylight saving of 3600000 ms, one hour, from
			// forward's day to back's day. Today is inside that span and two days ago is outside
			// it. So the two moments are 47 hours apart while being two calendar days apart.
			TimeZone.setDefault(new SimpleTimeZone(0, "forward", forward.get(Calendar.MONTH), forward.get(Calendar.DAY_OF_MONTH), 0,
					3600000, back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 3600000));
			Calendar twoDaysAgo = Calendar.getInstance();
			twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
			assertEquals(2, AppUtils.daysSince(twoDaysAgo.getTime())); // not yesterday
		} finally {
			// The default zone is global to the JVM, so it is restored even if the assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void selectionDeletesAndMarksDone() throws Exception {
		// Ids come back in insert order, so third has the newest dateAdded.
		long first = insert("dateAdded", 1), second = insert("dateAdded", 2), third = insert("dateAdded", 3);
		MainActivity main = start();
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() == 3); // newest first
		card(list, 0).performLongClick();
		card(list, 1).performLongClick();
		assertNotNull(shown(main, "2 selected")); // the mode's title
		// After back, the earlier selection of cards 0 and 1 is gone. Card 2, the oldest item
		// first, is then selected alone.
		main.onBackPressed(); // ends the mode and its selection, not the screen
		assertFalse(main.isFinishing());
		card(list, 2).performLongClick();
		assertNotNull(shown(main, "1 selected"));

		shown(main, "Delete").performClick();
		assertEquals("Items deleted", ShadowToast.getTextOfLatestToast());
		idle(); // the mode ends 250 ms later
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Deleting sets only isDeleted on first; the flags read archived, found, deleted.
		assertEquals("0 0 1", flags(first));
		card(list, 0).performLongClick();
		shown(main, "Mark done").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Mark done archives third without marking it found, and second is left untouched.
		assertEquals("1 0 0", flags(third));
		assertEquals("0 0 0", flags(second));
	}

	@Test
	public void searchResultIsStoredAndShownOnTheBookshelf() throws Exception {
		MainActivity main = start();
		View add = main.findViewById(ViewIds.addButton);
		add.performLongClick();
		// A long click on the add button starts the scanner in mode 2 with request code 466. A
		// plain click starts SearchActivity with request code 5346 and no scan_mode.
		assertEquals("466 2 " + BarcodeScannerActivity.class.getName(), describe(shadowOf(main).getNextStartedActivityForResult()));
		add.performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("5346 0 " + SearchActivity.class.getName(), describe(started));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		idle();
		WebView webView = search.findViewById(ViewIds.webView);
		// An empty query loads nothing into the WebView.
		search.onQueryTextSubmit("");
		assertNull(shadowOf(webView).getLastLoadedUrl());
		((SearchView) ((Toolbar) search.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.menuSearch).getActionView())
				.setQuery("war and peace", true);
		// Submitting the search view loads search.php with the spaces encoded as +. The query is
		// also stored where the search suggestions provider returns it.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("search.php?q=war+and+peace"));
		waitFor(() -> "war and peace".equals(first(Uri.parse("content://com.example.bookmark.searchsuggestions/suggestions"), "query")));

		// the WebView's part: load the results page and tap its link
		String page = new String(new URL(server.url() + "/projects/bookmark2/search.php?q=war+and+peace").openStream().readAllBytes());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.replaceAll("(?s).*?(bookmark://\\d+).*", "$1"));
		Intent parse = shadowOf(search).getNextStartedActivityForResult().intent;
		// The link starts SearchParserActivity, which stores the item and answers OK.
		assertEquals(Activity.RESULT_OK, parse(parse));
		assertTrue(first(ITEMS, "coverImageUrl").contains("/115472803X.")); // from isbn 9781154728033

		// The parser's OK finishes SearchActivity with OK. Passing that on to MainActivity makes
		// the bookshelf show the stored item.
		shadowOf(search).receiveResult(parse, Activity.RESULT_OK, null);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		ListView list = main.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("War and Peace|Tolstoy, Leo|Old Quay Classics (2007)|-\n", texts(list));
	}

	@Test
	public void searchIntentQueryLoadsOnStart() {
		Intent intent = new Intent(Intent.ACTION_SEARCH, null, context(), SearchActivity.class).putExtra(SearchManager.QUERY, "moby dick");
		WebView webView = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(ViewIds.webView);
		// The query in an ACTION_SEARCH intent is loaded during setup, without any typing.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("q=moby+dick"));
	}

	@Test
	public void parserCancelsUnknownOrMissingIds() throws Exception {
		for (String mmsId : new String[]{"99000000000000", null}) {
			// The toast shadow is reset so each pass checks the toast of its own id, the unknown
			// one and then the missing one.
			ShadowToast.reset();
			assertEquals(Activity.RESULT_CANCELED, parse(new Intent(context(), SearchParserActivity.class).putExtra("mms_id", mmsId)));
			assertEquals("The item could not be loaded", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void singleItemUpdateAndDeleteHonourSelection() {
		// Both rows are inserted with isFound 0. The comment's point is that id is 2, a value no
		// row's isFound holds, so the id cannot match by being in the wrong place.
		long other = insert(), id = insert(); // id 2, unlike any isFound
		var resolver = context().getContentResolver();
		Uri item = ContentUris.withAppendedId(ITEMS, id);
		ContentValues found = new ContentValues();
		found.put("isFound", 1);
		assertEquals(0, resolver.update(item, found, "isFound=?", new String[]{"1"})); // the id goes last
		assertEquals(1, resolver.update(item, found, "isFound=?", new String[]{"0"}));
		// The OR matches both rows, yet only the row in the URI is changed.
		assertEquals(1, resolver.update(item, found, "isFound=0 OR isFound=1", null)); // the addressed row alone
		// isFound is now 1, so neither of these selections matches the addressed row.
		assertEquals(0, resolver.delete(item, "isFound=0", null));
		assertEquals(0, resolver.delete(item, "isFound=0 OR isFound=2", null));
		assertEquals(1, resolver.delete(item, "isFound=?", new String[]{"1"}));
		// The row is gone, so first returns null for it; the other row keeps all flags at 0.
		assertNull(flags(id));
		assertEquals("0 0 0", flags(other));
	}

	private static MainActivity start() {
		// The welcome flag is stored before the activity is built, so MainActivity opens on its
		// list.
		skipWelcome();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int parse(Intent intent) throws InterruptedException { // its result code
		// The parser loads the item off the main thread, so the test waits until it finishes
		// before reading its result code.
		Activity parser = Robolectric.buildActivity(SearchParserActivity.class, intent).setup().get();
		waitFor(parser::isFinishing);
		return shadowOf(parser).getResultCode();
	}

	private static void idle() {
		// 300 ms covers the 250 ms delay before selection mode ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static String first(Uri uri, String column) {
		try (Cursor c = context().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
			// A query with no rows gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static String flags(long id) {
		// The column is an SQL expression that joins the three flags with spaces into one string,
		// for example "1 0 0".
		return first(ContentUris.withAppendedId(ITEMS, id), "isArchived || ' ' || isFound || ' ' || isDeleted");
	}

	private static String texts(ListView list) { // a line a card, "-" for a hidden view
		String texts = "";
		for (int row = 0; row < list.getChildCount(); row++) {
			for (int id : new int[]{ViewIds.itemTitle, ViewIds.itemSubtitle, ViewIds.itemDetails, ViewIds.itemStatus}) {
				TextView view = list.getChildAt(row).findViewById(id);
				// Each card gives title, subtitle, details and status. Hidden views read "-",
				// fields are separated by "|", and each card ends with a newline after its status.
				texts += (view.getVisibility() == View.VISIBLE ? view.getText() : "-") + (id == ViewIds.itemStatus ? "\n" : "|");
			}
		}
		return texts;
	}

	private static String describe(IntentForResult started) { // a fragment's request code is the low 16 bits
		return (started.requestCode & 0xffff) + " " + started.intent.getIntExtra("scan_mode", 0) + " " + started.intent.getComponent().getClassName();
	}

	private static View card(ListView list, int row) {
		return list.getChildAt(row).findViewById(ViewIds.itemCard);
	}

	private static View shown(Activity activity, String text) {
		idle(); // the selection mode's bar fades in
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first matching view is returned, or null when none is shown.
		return found.isEmpty() ? null : found.get(0);
	}
}
