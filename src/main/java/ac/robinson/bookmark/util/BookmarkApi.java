/*
 * Builds the Request objects for the bookmark2 web service and parses its replies. Every request
 * fills the {request} path of one URL template with a PHP script name and adds the id query
 * parameter, plus the parameters for that action. Builders return an unsent Request for the caller
 * to send, except sendFeedback, which sends at once and discards the outcome through
 * emptyCallback. parseStatus turns a reply's status text into ResponseStatus, and
 * BookRecord.fromJson relies on it to reject failed replies.
 */
package ac.robinson.bookmark.util;

import android.graphics.Point;
import android.text.TextUtils;

import app.bookmark.support.AppUtils;
import networking.RequestBuilder;
import request.Request;
import response.Response;
import callback.ResponseCallback;
import error.ApiError;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookmarkApi {

    public static final Pattern bookmarkUrlPattern = Pattern.compile("http[s]?://(www\\.)?bookmark\\.example/bookmark2/.*");

    public static void init() {
        RequestBuilder.initialise();
    }

    /**
     * Shared key format for bookcase requests: floor 2 and bookcase 5 give "2-5".
     */
    public static String toKey(int floor, int bookcase) {
        return floor + "-" + bookcase;
    }

    public static String coverUrlFromIsbn(String isbn) {
        if (!TextUtils.isEmpty(isbn)) {
            // A 13-digit ISBN is cut to the nine digits after its 3-digit prefix, leaving off its
            // own check digit, and given the check digit from calculateIsbn10CheckDigit; for
            // "9780306406157" the nine digits are "030640615".
            if (isbn.length() == 13) {
                String num = isbn.substring(3, 12);
                isbn = num + AppUtils.calculateIsbn10CheckDigit(num);
            }
            // Only a 10-character result yields a URL; other lengths, including a 13-digit input
            // after conversion if the check digit were not one character, return null.
            if (isbn.length() == 10) {
                return "https://images-na.ssl-images-amazon.com/images/P/{q}.02.L.jpg".replace("{q}", isbn);
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static Request versionRequest(String id) {
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "version.php")
                .queryParameter("id", id)
                .build();
    }

    public static Request deleteItemRequest(int floor, int bookcase, String id) {
        String key = toKey(floor, bookcase);
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "bookcaseinfo.php")
                .queryParameter("delete", key)
                .queryParameter("id", id)
                .build();
    }

    public static Request bookcaseRequest(int floor, int bookcase, String id) {
        String key = toKey(floor, bookcase);
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "bookcaseinfo.php")
                .queryParameter("bookcase", key)
                .queryParameter("id", id)
                .build();
    }

    @SuppressWarnings("unused")
    public static Request orderingRequest(String id) {
        // The ordering parameter is always the text "true".
        String key = String.valueOf(true);
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "bookcaseinfo.php")
                .queryParameter("ordering", key)
                .queryParameter("id", id)
                .build();
    }

    public static Request updateRequest(int floor, int bookcase, String topLeft, int width, String id) {
        String key = toKey(floor, bookcase);
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "bookcaseinfo.php")
                .queryParameter("update", key)
                .queryParameter("topleft", topLeft)
                .queryParameter("grouping", String.valueOf(width))
                .queryParameter("id", id)
                .build();
    }

    public static Request itemByCallNumberRequest(String callNumber, String id) {
        // Sends the text "true" as onlycallnumberok alongside the call number.
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "iteminfo.php")
                .queryParameter("onlycallnumberok", String.valueOf(true))
                .queryParameter("callnumber", callNumber)
                .queryParameter("id", id)
                .build();
    }

    /**
     * Each call returns a new callback that ignores both the response and any error.
     */
    public static ResponseCallback emptyCallback() {
        return new ResponseCallback() {

            @Override
            public void onResponse(Response response) {

            }

            @Override
            public void onError(ApiError error) {

            }
        };
    }

    @SuppressWarnings("unused")
    public static Request feedbackRequest(String text, String id) {
        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "feedback.php")
                .queryParameter("feedback", text)
                .queryParameter("id", id)
                .build();
    }

    public static Request itemInfoRequest(int kind, String isbn, String id) {
        String idType;
        // Picks the query parameter name for the identifier: 2 sends it as mmsid, 4 as barcode,
        // and 3 or any other value as isbn, whatever the argument is called.
        switch (kind) {
            case 3:
                idType = "isbn";
                break;

            case 2:
                idType = "mmsid";
                break;

            case 4:
                idType = "barcode";
                break;

            default:
                idType = "isbn";
                break;
        }

        return RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "iteminfo.php")
                .queryParameter(idType, isbn)
                .queryParameter("id", id)
                .build();
    }

    public static ResponseStatus parseStatus(JSONObject json) {
        try {
            String status = json.getString("status");
            if (!TextUtils.isEmpty(status)) {
                // Matching ignores case, so "OK" and "Private" are recognised; empty, missing or
                // other values fall through to FAIL.
                switch (status.toLowerCase()) {
                    case "ok":
                        return ResponseStatus.OK;
                    case "private":
                        return ResponseStatus.PRIVATE;
                }
            }
        } catch (JSONException e) {
            // ignore
        }

        return ResponseStatus.FAIL;
    }

    public static void sendFeedback(String name, String value, String id) {
        RequestBuilder.forUrl("https://bookmark.example/bookmark2/{request}")
                .pathParameter("request", "feedback.php")
                .queryParameter(name, value)
                .queryParameter("id", id)
                .build()
                .send(BookmarkApi.emptyCallback());
    }

    public static Point parsePoint(String point) {
        Point ret = new Point();
        // "12-34" gives x 12 and y 34; any string not splitting into exactly two parts, such as
        // "-3-4" which splits into three, leaves the point at 0,0, while non-numeric parts throw
        // NumberFormatException.
        String[] part = point.split("-");
        if (part.length == 2) {
            ret.x = Integer.parseInt(part[0]);
            ret.y = Integer.parseInt(part[1]);
        }
        return ret;
    }

    public enum ResponseStatus {
        OK, FAIL, PRIVATE
    }
}
