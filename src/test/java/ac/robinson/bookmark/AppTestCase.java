package ac.robinson.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ac.robinson.bookmark.util.BookMarkProvider;
import app.resources.StringIds;
import stubs.server.BookmarkServer;

/**
 * Runs the app in Robolectric against the stand-in web service, started on a loopback port before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static BookmarkServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BookmarkServer.start(0);
		System.setProperty("bookmark.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Stores the welcome flag, as the welcome screen's button does.
	 */
	protected static void skipWelcome() {
		context().getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit()
				.putBoolean(context().getString(StringIds.welcomeDoneKey), true).commit();
	}

	/**
	 * Runs the main looper until the condition holds: answers and map loads arrive from background threads.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Stores an item with the given column names and values; the dates, flags and mmsid not given are 0.
	 */
	protected static long insert(Object... columns) {
		ContentValues values = new ContentValues();
		for (String name : "mmsid dateAdded dateUpdated dateCompleted isArchived isFound isDeleted".split(" ")) {
			values.put(name, 0);
		}
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		return ContentUris.parseId(context().getContentResolver().insert(BookMarkProvider.contentUri, values));
	}

	protected static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
