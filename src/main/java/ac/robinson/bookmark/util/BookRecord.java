/*
 * Holds one catalogue item and converts it between three forms: a JSON response from BookmarkApi,
 * a database row read through a Cursor, and ContentValues for writing a row. fromJson fills every
 * field and sets the creation times. fromCursor reads only the columns of
 * BookMarkDatabaseHelper.itemProjection, so a record loaded that way keeps null or zero for isbn,
 * barcode, grouping, format, available, the dates other than dateCompleted, and the archive and
 * delete flags. Shelf positions are stored as one joined string and decoded on demand by
 * getPositions into Position values of floor and bookcase id.
 */
package ac.robinson.bookmark.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.bookmark.support.BookMarkDatabaseHelper;
import utils.ListUtils;
import utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class BookRecord implements BaseColumns {
    private String mmsId;
    private String callNumber;
    private String isbn;
    private String barcode;
    private int grouping;
    private String format;
    private String title;
    private String author;
    private String publisher;
    private int year;
    /**
     * Treated as a flag: isAvailable reports true only for exactly 1.
     */
    private int available;
    /**
     * Encoded as floor-bookcase pairs separated by ':', for example "2-3:1-7"; getPositions splits
     * on ':' and then '-' to rebuild Position values.
     */
    private String joinedPositions;
    private String coverImageUrl;
    private long dateAdded;
    private long dateUpdated;
    /**
     * Set to -1 by fromJson; fromCursor reads the stored value.
     */
    private long dateCompleted;
    private int isArchived;
    /**
     * Like isArchived and isDeleted, kept as 0 or 1 so it can be written straight into an integer
     * column; isFound() is true only for 1.
     */
    private int isFound;
    private int isDeleted;

    /**
     * Private so that records come only from fromCursor or fromJson.
     */
    private BookRecord() {
    }

    /**
     * For any other projection array nothing is read, and the returned record has every field at
     * its default, null or zero.
     */
    public static BookRecord fromCursor(Cursor cursor, String[] columns) {
        BookRecord record = new BookRecord();
        // reference check: only the item projection's columns are read
        if (columns == BookMarkDatabaseHelper.itemProjection) {
            record.mmsId = cursor.getString(cursor.getColumnIndexOrThrow("mmsid"));
            record.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            record.author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
            record.publisher = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
            record.year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
            record.coverImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("coverImageUrl"));
            record.joinedPositions = cursor.getString(cursor.getColumnIndexOrThrow("joinedPositions"));
            record.callNumber = cursor.getString(cursor.getColumnIndexOrThrow("callnumber"));
            record.dateCompleted = cursor.getLong(cursor.getColumnIndexOrThrow("dateCompleted"));
            record.isFound = cursor.getInt(cursor.getColumnIndexOrThrow("isFound"));
        }
        return record;
    }

    public static BookRecord fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A FAIL status, including a missing or unrecognised status key, stops parsing before any
        // field is read.
        BookmarkApi.ResponseStatus status = BookmarkApi.parseStatus(json);
        if (status != BookmarkApi.ResponseStatus.OK && status != BookmarkApi.ResponseStatus.PRIVATE) {
            return null;
        }
        BookRecord record = new BookRecord();
        // Any missing key or wrong-typed value throws JSONException, which is caught below so the
        // caller gets null rather than a partly filled record.
        try {
            record.mmsId = json.getString("mmsid");
            record.callNumber = StringUtils.clean(json.getString("callnumber"));
            record.isbn = json.getString("isbn");
            record.barcode = json.getString("barcode");
            record.grouping = json.getInt("grouping");
            record.format = json.getString("format");
            record.title = StringUtils.clean(json.getString("title"));
            record.author = StringUtils.clean(json.getString("author"));
            record.publisher = StringUtils.clean(json.getString("publisher"));
            record.year = json.getInt("year");
            record.available = json.getInt("available");
            ArrayList<String> positions = new ArrayList<>();
            JSONArray JSONPositions = json.getJSONArray("positions");
            int numPositions = JSONPositions.length();
            for (int position = 0; position < numPositions; position++) {
                JSONArray JSONPosition = JSONPositions.getJSONArray(position);
                // Only two-element entries are kept, as floor then bookcase; for example
                // [[2,3],[1,7,9]] keeps just "2-3".
                if (JSONPosition.length() == 2) {
                    positions.add(JSONPosition.getInt(0) + "-" + JSONPosition.getInt(1));
                }
            }
            record.joinedPositions = ListUtils.join(positions, ":");
            // No cover is known from the response; setCoverImageUrl supplies it later.
            record.coverImageUrl = null;
            // Both times share one timestamp, so a fresh record has dateAdded equal to
            // dateUpdated.
            record.dateUpdated = record.dateAdded = System.currentTimeMillis();
            // -1 stands for not yet completed in a freshly parsed record.
            record.dateCompleted = -1;
            record.isArchived = 0;
            record.isFound = 0;
            record.isDeleted = 0;

            return record;
        } catch (JSONException ignored) {
        }
        return null;
    }

    // returns the first of the prioritised positions; the viewed item is not used
    public static BookRecord.Position firstPosition(ArrayList<BookRecord.Position> prioritisedPositions,
                                                    BookRecord itemBeingViewed) {
        // The list must be non-empty; an empty ArrayList makes get(0) throw
        // IndexOutOfBoundsException.
        return prioritisedPositions.get(0);
    }

    public ArrayList<Position> getPositions() {
        ArrayList<Position> positions = new ArrayList<>();
        // A null or empty string gives an empty list rather than null.
        if (!TextUtils.isEmpty(joinedPositions)) {
            String[] splitPositions = joinedPositions.split(":");
            for (String splitPosition : splitPositions) {
                String[] position = splitPosition.split("-");
                // Pieces that do not split into exactly two parts are skipped, and non-numeric
                // parts are dropped by the catch; for "2-3:x-1:4" only Position(2,3) survives.
                if (position.length == 2) {
                    try {
                        positions.add(new Position(Integer.parseInt(position[0]), Integer.parseInt(position[1])));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return positions;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isAvailable() {
        return available == 1;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public int getGrouping() {
        return grouping;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mmsid", mmsId);
        values.put("callnumber", callNumber);
        values.put("isbn", isbn);
        values.put("barcode", barcode);
        values.put("grouping", grouping);
        values.put("format", format);
        values.put("title", title);
        values.put("author", author);
        values.put("publisher", publisher);
        values.put("year", year);
        values.put("available", available);
        values.put("joinedPositions", joinedPositions);
        values.put("coverImageUrl", coverImageUrl);
        values.put("dateAdded", dateAdded);
        values.put("dateUpdated", dateUpdated);
        values.put("dateCompleted", dateCompleted);
        values.put("isArchived", isArchived);
        values.put("isFound", isFound);
        values.put("isDeleted", isDeleted);
        // bibid has no field here and is always written as 0.
        values.put("bibid", 0);
        return values;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public Date getDateCompleted() {
        // For a record made by fromJson dateCompleted is -1, giving the instant one millisecond
        // before the epoch.
        return new Date(dateCompleted);
    }

    public boolean isFound() {
        return isFound == 1;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getMmsId() {
        return mmsId;
    }

    public String getPublisherAndYear() {
        boolean hasPublisher = !TextUtils.isEmpty(publisher);
        // Zero or negative years are left out; examples: publisher "P" and year 1999 give "P
        // (1999)", no publisher and 1999 give "1999", "P" and 0 give "P", and neither gives "".
        if (year <= 0) {
            return hasPublisher ? publisher : "";
        }
        return hasPublisher ? publisher + " (" + year + ")" : Integer.toString(year);
    }

    public String getTitle() {
        return title;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, for logging.
        return getClass().getName() + "[" + mmsId + ", " + callNumber + ", " + isbn + ", " + barcode + ", " +
                grouping + ", " + format + ", " + title + ", " + author + ", " + publisher + ", " + year + ", " +
                available + ", " + joinedPositions + ", " + coverImageUrl + ", " + dateAdded + ", " + dateUpdated +
                ", " + dateCompleted + ", " + isArchived + ", " + isFound + ", " + isDeleted + "]";
    }

    /**
     * Mutable, but equals and hashCode use floor and bookcase id. Calling set() on a Position held in a
     * hash-based collection therefore breaks lookups.
     */
    public static class Position {
        /**
         * Taken from the first number of each stored pair; bookcaseId is the second.
         */
        public int floor;
        public int bookcaseId;

        public Position(int floor, int bookcaseId) {
            this.floor = floor;
            this.bookcaseId = bookcaseId;
        }

        public void set(int floor, int bookcaseId) {
            this.floor = floor;
            this.bookcaseId = bookcaseId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            // Exact class comparison, so a subclass instance never equals a plain Position.
            if (getClass() != obj.getClass()) return false;
            Position other = (Position) obj;
            if (bookcaseId != other.bookcaseId) return false;
            if (floor != other.floor) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // For floor 2 and bookcase 3: 31*(31*1+3)+2 = 1056.
            final int prime = 31;
            int result = 1;
            result = prime * result + bookcaseId;
            result = prime * result + floor;
            return result;
        }
    }
}
