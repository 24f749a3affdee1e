/*
 * Drives the main activity under Robolectric through the welcome hand-off, the navigation drawer,
 * a link in an info screen, the feedback form and the map setup screen. It checks titles,
 * fragments, started intents, toasts and stored preferences. The helpers get the drawer menu,
 * trigger an item and read back the fragment held under the "content_frame" tag, so each test acts
 * through the same menu path a user's tap takes. Tests that need the main screen call skipWelcome
 * first. The map setup test writes a key into the "bookmark" preferences before building the
 * activity, since the drawer is asserted to lack that item when no key is stored.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Html;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.resources.InfoFragment;
import app.resources.MapSetupFragment;
import app.resources.StringIds;
import app.resources.ViewIds;

/** Main screen: welcome, drawer screens, feedback and map setup. */
public class MainScreenTest extends AppTestCase {

	/**
	 * Reads the NavigationView's menu, so items can be looked up, checked or triggered by id.
	 */
	private static Menu drawer(Activity main) {
		return ((NavigationView) main.findViewById(ViewIds.navigationView)).getMenu();
	}

	/** Taps a drawer item the way NavigationView does and lets the delayed fragment swap run. */
	private static Fragment tap(Activity main, int itemId) {
		drawer(main).performIdentifierAction(itemId, 0);
		// With the paused main looper, advancing its clock by 300 ms runs every task posted to run
		// within that time; idle() alone would run only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return content(main);
	}

	private static Fragment content(Activity main) {
		// Gives null when no fragment has been added under that tag.
		return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("content_frame");
	}

	private static String text(int id) {
		return context().getString(id);
	}

	@Test
	public void welcomeButtonShowsBookshelfAndBackCloses() {
		// setup() takes the activity through create, start and resume, and on a first start it
		// asks for the welcome screen for a result.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult welcomeIntent = shadowOf(main).getNextStartedActivityForResult();
		// Pins the request code, so the result fed back below is matched to this same request.
		assertEquals(3316, welcomeIntent.requestCode);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent.intent).setup().get();
		// Back on the welcome screen sets a result code; passing that result to the main screen
		// must finish it.
		welcome.onBackPressed();
		shadowOf(main).receiveResult(welcomeIntent.intent, shadowOf(welcome).getResultCode(), null);
		assertTrue(main.isFinishing());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		welcomeIntent = shadowOf(main).getNextStartedActivityForResult();
		welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent.intent).setup().get();
		// The welcome button must finish the welcome screen with a result that keeps the main
		// screen open on the bookshelf list.
		welcome.findViewById(ViewIds.welcomeButton).performClick();
		assertTrue(welcome.isFinishing());
		shadowOf(main).receiveResult(welcomeIntent.intent, shadowOf(welcome).getResultCode(), null);
		assertFalse(main.isFinishing());
		assertTrue(content(main) instanceof BookMarkListFragment);
		assertEquals("Bookshelf", main.getTitle().toString());
		// the flag is stored: the next start skips the welcome screen
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivityForResult());
	}

	@Test
	public void drawerItemsShowTheirScreens() {
		skipWelcome();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertNull(drawer(main).findItem(ViewIds.navMapSetup)); // no stored key

		Fragment list = tap(main, ViewIds.navBooklist);
		assertTrue(list instanceof BookMarkListFragment);
		// The book list uses the same BookMarkListFragment class as the bookshelf and is told
		// apart by its view_type argument of 2.
		assertEquals(2, list.getArguments().getInt("view_type"));
		assertEquals("Book list", main.getTitle().toString());

		// Each row is a drawer item id, a title string id and a text string id. The text is
		// compared after Html.fromHtml in legacy mode, because the info view shows rendered HTML
		// with its tags removed.
		int[][] infos = {{ViewIds.navHelp, StringIds.helpTitle, StringIds.helpText},
				{ViewIds.navAbout, StringIds.aboutTitle, StringIds.aboutText},
				{ViewIds.navLibrary, StringIds.libraryTitle, StringIds.libraryText}};
		for (int[] info : infos) {
			Fragment fragment = tap(main, info[0]);
			assertTrue(fragment instanceof InfoFragment);
			assertEquals(text(info[1]), main.getTitle().toString());
			assertEquals(Html.fromHtml(text(info[2]), Html.FROM_HTML_MODE_LEGACY).toString(),
					((TextView) fragment.getView().findViewById(ViewIds.info_text)).getText().toString());
		}

		Fragment feedback = tap(main, ViewIds.navFeedback);
		assertTrue(feedback instanceof FeedbackFragment);
		assertEquals("Feedback", main.getTitle().toString());

		// Scan starts the barcode scanner instead of swapping the content, so the fragment stays
		// the feedback one and the check mark stays on Feedback.
		assertSame(feedback, tap(main, ViewIds.navScan));
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
		// This drawer path passes scan_mode 4, while the map setup scan button passes 1.
		assertEquals(4, scan.getIntExtra("scan_mode", 0));
		assertFalse(drawer(main).findItem(ViewIds.navScan).isChecked());
		assertTrue(drawer(main).findItem(ViewIds.navFeedback).isChecked());

		// tapping the current item only closes the drawer
		DrawerLayout drawerLayout = main.findViewById(ViewIds.drawerLayout);
		// Passing false opens the drawer without animation, so it is open at once.
		drawerLayout.openDrawer(main.findViewById(ViewIds.navigationView), false);
		assertSame(feedback, tap(main, ViewIds.navFeedback));
		// Eight rounds of computeScroll, each followed by 100 ms of looper time, give the drag
		// helper 800 ms to settle the drawer shut.
		for (int i = 0; i < 8; i++) { // Robolectric draws no frames: play the closing animation
			drawerLayout.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(drawerLayout.isDrawerOpen(main.findViewById(ViewIds.navigationView)));

		// recreate destroys and rebuilds the activity, and the checked item, fragment and title
		// must all come back afterwards.
		main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer(main).findItem(ViewIds.navFeedback).isChecked());
		assertTrue(content(main) instanceof FeedbackFragment);
		assertEquals("Feedback", main.getTitle().toString());
	}

	@Test
	public void linkThatCannotBeOpenedShowsToast() {
		skipWelcome();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView infoText = tap(main, ViewIds.navLibrary).getView().findViewById(ViewIds.info_text);
		// Replacing the library text lets the test control what is tapped. Idling then lets layout
		// run, so the padding and line positions are known.
		infoText.setText(Html.fromHtml("<a href=\"file:///sdcard/library.html\">library</a>", Html.FROM_HTML_MODE_LEGACY));
		shadowOf(Looper.getMainLooper()).idle();
		// as on Android 7 and later, handing a file: address to another app throws
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
				.penaltyDeathOnFileUriExposure().build());
		// A point 2 px inside the top-left padding edge lands on the first characters, and the
		// whole text is link text.
		float x = infoText.getTotalPaddingLeft() + 2, y = infoText.getTotalPaddingTop() + 2;
		// A down then an up at the same point make the text view's link handling click the span
		// under them.
		infoText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		infoText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Restores the lax policy, so the death penalty does not carry over to later code in the
		// same process.
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		// The click must end in the link error toast rather than a crash.
		assertEquals(text(StringIds.linkErrorMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackReachesServerAndEmptyFeedbackDoesNot() throws Exception {
		skipWelcome();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment fragment = tap(main, ViewIds.navFeedback);
		// Counts the feedback already on the shared server, so the check below requires exactly
		// one new entry.
		int before = server.feedback().size();
		// Sending with empty text only shows a toast and leaves the form in place.
		fragment.getView().findViewById(ViewIds.feedbackSend).performClick();
		assertEquals(text(StringIds.feedbackEmpty), ShadowToast.getTextOfLatestToast());
		assertSame(fragment, content(main));

		((EditText) fragment.getView().findViewById(ViewIds.feedbackText)).setText("Very handy");
		fragment.getView().findViewById(ViewIds.feedbackSend).performClick();
		assertEquals(text(StringIds.feedbackSent), ShadowToast.getTextOfLatestToast());
		// Sending is asynchronous, so the test waits until the server holds the text as a form
		// field before counting.
		waitFor(() -> server.feedback().contains("feedback=Very handy"));
		assertEquals(before + 1, server.feedback().size());
		// Once the queued main-thread work runs, the main screen must be back on the bookshelf.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(main) instanceof BookMarkListFragment);
		assertEquals("Bookshelf", main.getTitle().toString());
	}

	@Test
	public void mapSetupScansOpensFloorsAndDisables() throws Exception {
		skipWelcome();
		String keyName = text(StringIds.update_key_pref);
		// commit writes synchronously, so the key is in place before the activity reads it at
		// start.
		context().getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit().putString(keyName, "K42").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(drawer(main).findItem(ViewIds.navMapSetup));
		Fragment fragment = tap(main, ViewIds.navMapSetup);
		assertTrue(fragment instanceof MapSetupFragment);

		fragment.getView().findViewById(ViewIds.scan_button).performClick();
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1, scan.intent.getIntExtra("scan_mode", 0));
		// A request started from a fragment carries the fragment's index in the upper 16 bits of
		// the activity's request code; masking with 0xffff leaves the fragment's own code.
		assertEquals(5431, scan.requestCode & 0xffff); // the fragment's own request code
		// A RESULT_OK scan of code type 3 must be handed straight on to UpdateMapActivity with its
		// type and data.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("code_type", 3).putExtra("code_data", "9781711471044"));
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateMapActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(3, update.getIntExtra("code_type", 0));
		assertEquals("9781711471044", update.getStringExtra("code_data"));

		// The buttons are listed from floor 1 to floor 4, so the button at index i must send
		// floor_number i + 1; for example floor_3_button at index 2 sends 3.
		int[] floors = {ViewIds.floor_1_button, ViewIds.floor_2_button, ViewIds.floor_3_button, ViewIds.floor_4_button};
		for (int i = 0; i < floors.length; i++) {
			fragment.getView().findViewById(floors[i]).performClick();
			update = shadowOf(main).getNextStartedActivity();
			assertEquals(UpdateMapActivity.class.getName(), update.getComponent().getClassName());
			assertEquals(i + 1, update.getIntExtra("floor_number", 0));
		}

		Toolbar toolbar = main.findViewById(ViewIds.toolbar);
		// performIdentifierAction returns true when the toolbar menu handled the item, which here
		// opens a confirm dialog.
		assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.disable_updates, 0));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Confirming removes the stored key, shows a toast, finishes the activity and sends the
		// key to the server as feedback.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(context().getSharedPreferences("bookmark", Context.MODE_PRIVATE).getString(keyName, null));
		assertEquals(text(StringIds.updates_disabled), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		waitFor(() -> server.feedback().contains("feedback=Disabled updating with key: K42"));
	}
}
