/*
 * Exposes one SQLite table, "items", through a content provider, addressing either the whole table
 * or one row by an id appended to contentUri. Each operation matches the URI to one of two codes,
 * opens the database through the helper built in onCreate, and for single-row URIs narrows the
 * work to that _id. Writes notify observers of the URI they were given, and query registers its
 * cursor on the URI it was asked for, so a cursor on a URI that a later delete, insert or update
 * notifies is told to refresh.
 */
package ac.robinson.bookmark.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import app.bookmark.support.BookMarkDatabaseHelper;

public class BookMarkProvider extends ContentProvider {

	private BookMarkDatabaseHelper databaseHelper;

	/**
	 * These are the codes uriMatcher returns; any other URI matches NO_MATCH and falls into the
	 * default branches, which throw.
	 */
	private static final int ITEMS_LIST_URI = 100;
	private static final int ITEM_SINGLE_URI = 110;

	public static final Uri contentUri = Uri.parse("content://ac.robinson.bookmark/items");

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("ac.robinson.bookmark", "items", ITEMS_LIST_URI);
		// The "#" wildcard matches only digits, so for a URI such as items/5 the last path segment
		// is the digit string "5".
		uriMatcher.addURI("ac.robinson.bookmark", "items/#", ITEM_SINGLE_URI);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int rowsDeleted;
		switch (uriType) {

			case ITEMS_LIST_URI:
				// On the whole table the caller's clause and arguments pass through unchanged.
				rowsDeleted = database.delete("items", where, selectionArgs);
				break;

			case ITEM_SINGLE_URI:
				String id = uri.getLastPathSegment();
				// With no caller clause the row id alone selects the row, bound as an argument
				// rather than written into the SQL.
				if (TextUtils.isEmpty(where)) {
					rowsDeleted = database.delete("items", BaseColumns._ID + "=?", new String[] { id });
				} else {
					// append the row id to the caller's selection arguments
					String[] newSelectionArgs;
					if (selectionArgs != null) {
						int argsLength = selectionArgs.length;
						newSelectionArgs = new String[argsLength + 1];
						System.arraycopy(selectionArgs, 0, newSelectionArgs, 0, argsLength);
						newSelectionArgs[argsLength] = id;
					} else {
						newSelectionArgs = new String[] { id };
					}
					// The id placeholder comes last in the clause, so the id goes last in the
					// arguments. For example, where "a=?" with ["x"] on items/5 becomes "(a=?) AND
					// _id=?" with ["x", "5"].
					rowsDeleted = database.delete("items", "(" + where + ") AND " + BaseColumns._ID + "=?", newSelectionArgs);
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}

		// Observers are notified on the URI as given, even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		long id;
		try {
			switch (uriType) {

				case ITEMS_LIST_URI:
					// insertOrThrow reports database errors as exceptions; only constraint
					// failures are caught below, and they make insert return null instead of a row
					// URI.
					id = db.insertOrThrow("items", null, values);
					if (id > 0) {
						Uri insertUri = ContentUris.withAppendedId(uri, id);
						getContext().getContentResolver().notifyChange(uri, null);
						return insertUri;
					}
					// This plain SQLException is not a SQLiteConstraintException, so the catch
					// below does not swallow it and it reaches the caller.
					throw new SQLException("Failed to insert row into " + uri);

				default:
					throw new IllegalArgumentException("Invalid URI for insert");
			}
		} catch (SQLiteConstraintException constraintException) {
			Log.i(getClass().getName(), "Ignoring constraint failure.");
			return null;
		}
	}

	@Override
	public boolean onCreate() {
		// Every other method reads databaseHelper, so they rely on this having run first.
		databaseHelper = new BookMarkDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		int uriId = uriMatcher.match(uri);
		switch (uriId) {
			case ITEM_SINGLE_URI:
				queryBuilder.setTables("items");
				// SQLiteQueryBuilder combines this with the caller's selection using AND, so a
				// single-row query can only return that row.
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;

			case ITEMS_LIST_URI:
				queryBuilder.setTables("items");
				break;

			default:
				throw new IllegalArgumentException("Unknown URI");
		}

		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Observers of this URI are told when a write method notifies the same URI, so the cursor
		// can be refreshed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
		int rowsUpdated;
		switch (uriType) {

			case ITEMS_LIST_URI:
				rowsUpdated = sqlDB.update("items", values, where, selectionArgs);
				break;

			case ITEM_SINGLE_URI:
				String id = uri.getLastPathSegment();
				// Same narrowing as in delete: the caller's clause is bracketed so an OR inside it
				// cannot widen the update past the one row, and the id is bound last.
				if (TextUtils.isEmpty(where)) {
					rowsUpdated = sqlDB.update("items", values, BaseColumns._ID + "=?", new String[] { id });
				} else {
					// append the row id to the caller's selection arguments
					String[] newSelectionArgs;
					if (selectionArgs != null) {
						int argsLength = selectionArgs.length;
						newSelectionArgs = new String[argsLength + 1];
						System.arraycopy(selectionArgs, 0, newSelectionArgs, 0, argsLength);
						newSelectionArgs[argsLength] = id;
					} else {
						newSelectionArgs = new String[] { id };
					}
					rowsUpdated = sqlDB.update("items", values, "(" + where + ") AND " + BaseColumns._ID + "=?",
							newSelectionArgs);
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}

		// Notifies on the requested URI even when no row changed, matching delete.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
