package app.bookmark.support;

import ac.robinson.bookmark.util.BookMarkProvider;
import ac.robinson.bookmark.util.BookRecord;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BookMarkDatabaseHelper extends SQLiteOpenHelper {

	public static final String[] idProjection = new String[]{"_id"};
	public static final String[] itemProjection = new String[]{"_id", "mmsid", "title", "author", "publisher", "year",
			"coverImageUrl", "joinedPositions", "callnumber", "isFound", "dateCompleted"};

	public BookMarkDatabaseHelper(Context context) {
		// Raising the version above 2 makes the framework call onUpgrade, which only handles the 1
		// to 2 step.
		super(context, "bookmark", null, 2);
	}

	/**
	 * Get item from the data set using its ID
	 *
	 * @param contentResolver resolver for database
	 * @param id              id of item to fetch from the database
	 * @return item, or null if not found
	 */
	public static BookRecord getItem(final ContentResolver contentResolver, final long id) {
		Cursor itemCursor = null;
		try {
			final Uri item = Uri.withAppendedPath(BookMarkProvider.contentUri, String.valueOf(id));
			itemCursor = contentResolver.query(item, itemProjection, null, null, null);
			// An empty cursor makes moveToFirst false, so an unknown id returns null.
			if (itemCursor.moveToFirst()) {
				return BookRecord.fromCursor(itemCursor, itemProjection);
			}
		} finally {
			// Also runs on the early return, so the cursor is closed on every path.
			if (itemCursor != null) {
				itemCursor.close();
			}
		}
		return null;
	}

	/**
	 * Mark an item as deleted / not deleted without actually removing it from the database
	 *
	 * @param contentResolver resolver for database
	 * @param id              id of item we're marking as deleted
	 * @param deleted         whether to mark the item as deleted or not deleted
	 * @return number of rows affected
	 */
	public static int markDeleted(final ContentResolver contentResolver, final long id, final boolean deleted) {
		ContentValues deletedValues = new ContentValues();
		// SQLite has no boolean type, so flags are stored as 1 or 0; the completion date is
		// stamped for either value.
		deletedValues.put("isDeleted", deleted ? 1 : 0);
		deletedValues.put("dateCompleted", System.currentTimeMillis());
		return contentResolver.update(Uri.withAppendedPath(BookMarkProvider.contentUri, String.valueOf(id)),
				deletedValues, null, null);
	}

	/*
	 * Update the found and archived status of an item, and its completion date
	 */
	public static int updateStatus(final ContentResolver contentResolver, final long id, final boolean found,
							final boolean archived) {
		ContentValues values = new ContentValues();
		values.put("isFound", found ? 1 : 0);
		values.put("isArchived", archived ? 1 : 0);
		values.put("dateCompleted", System.currentTimeMillis());
		return contentResolver.update(Uri.withAppendedPath(BookMarkProvider.contentUri, String.valueOf(id)), values,
				null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New installs get the version 2 schema directly and never run onUpgrade.
		String itemsTable = "CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, mmsid TEXT NOT NULL, callnumber TEXT, isbn TEXT, barcode TEXT, grouping INTEGER, format TEXT, title TEXT, author TEXT, publisher TEXT, year INTEGER, available INTEGER, joinedPositions TEXT, coverImageUrl TEXT, dateAdded INTEGER NOT NULL, dateUpdated INTEGER NOT NULL, dateCompleted INTEGER NOT NULL, isArchived INTEGER NOT NULL, isFound INTEGER NOT NULL, isDeleted INTEGER NOT NULL, bibid INTEGER);";
		db.execSQL(itemsTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			// SQLite rejects adding a NOT NULL column to existing rows unless it has a default.
			db.execSQL("ALTER TABLE items ADD COLUMN mmsid TEXT NOT NULL DEFAULT '';");
			db.execSQL("ALTER TABLE items ADD COLUMN format TEXT;");
			// Must follow the column add; mmsid is built from bibid, so bibid 12345 becomes
			// '99123453402417'.
			db.execSQL("UPDATE items SET mmsid = '99' || bibid || '3402417';");

		}
	}

}
