/*
 * Static helpers for the app: reading the update key and a persistent installation id from the
 * private "bookmark" preferences file, describing the app version and the device, computing EAN
 * and ISBN-10 check digits, counting calendar days, querying display rotation, density and size,
 * adding an empty-list message to a ListView, and pinning or releasing an activity's orientation.
 * Several helpers build on each other: getDeviceInfo combines getScreenSize, getDeviceName,
 * getDensityName and getScreenSizeName, and lockOrientation relies on getNaturalOrientation, which
 * uses getScreenSize.
 */
package app.bookmark.support;

import app.resources.ColorIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class AppUtils {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d", Locale.US);

	public static String getUpdateKey(Context context) {
		// Same preferences file as the installation id; null until a key has been stored.
		SharedPreferences prefs = context.getSharedPreferences("bookmark",
				Context.MODE_PRIVATE);
		return prefs.getString(context.getString(StringIds.update_key_pref), null);
	}

	/**
	 * Example result "2.1, v15"; any failure in the lookup, such as a package name that is not
	 * installed, yields "unknown" instead of an exception.
	 */
	public static String getVersionString(PackageManager packageManager, String packageName) {
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionName + ", v" + packageInfo.versionCode;
		} catch (Exception e) {
			return "unknown";
		}
	}

	/**
	 * Counts calendar days between the date and today in either direction, since the difference is
	 * taken as an absolute value, so future dates also give a positive count. Today and yesterday
	 * are matched by year and day of year first, so a date yesterday at 23:59 returns 1 even
	 * though under 24 hours have passed.
	 */
	public static int daysSince(Date date) {
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		Calendar today = Calendar.getInstance();

		if (today.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {
			return 0;
		}

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {
			return 1;
		}

		// Older dates are truncated to local midnight so only whole days count; e.g. three days
		// back at 20:00 against now at 08:00 is 2.5 days apart, but exactly 3 after truncation.
		dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
		dateCalendar.set(Calendar.MINUTE, 0);
		dateCalendar.set(Calendar.SECOND, 0);
		dateCalendar.set(Calendar.MILLISECOND, 0);

		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		long dateMillis = dateCalendar.getTimeInMillis();
		long todayMillis = today.getTimeInMillis();

		// Rounded, as a clock change leaves the two midnights an hour off whole days.
		return (int) Math.round(Math.abs(todayMillis - dateMillis) / (double) TimeUnit.DAYS.toMillis(1));
	}

	public static String getDeviceName() {
		return Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
	}

	/**
	 * Produces model, brand/product/device, SDK level and release, then width x height in the
	 * current orientation, the density name without "dpi" (e.g. "xh") and the first letter of the
	 * size name (e.g. "n" for normal, "u" for undefined).
	 */
	public static String getDeviceInfo(WindowManager windowManager, Resources resources) {
		Point screenSize = getScreenSize(windowManager);
		return Build.MODEL + ", " + getDeviceName() + ", v" + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE +
				"), " + screenSize.x + "x" + screenSize.y + "-" + getDensityName(resources).replace("dpi", "") +
				"-" + getScreenSizeName(resources).substring(0, 1);
	}

	// weights digits alternately by 1 and 3; check digit is ( 10 - (sum mod 10) ) mod 10
	public static String calculateEanCheckDigit(String number) {
		// Weighting starts at 1 on the first character whatever the input length; e.g. "12" gives
		// 1*1 + 2*3 = 7, and 10 - 7 yields "3". A character that is not a decimal digit makes
		// Long.parseLong throw NumberFormatException.
		long sum = 0;
		for (int i = 0, m = number.length(); i < m; i++) {
			final long weight = ((i % 2 == 0) ? 1 : 3);
			sum += Long.parseLong(String.valueOf(number.charAt(i))) * weight;
		}
		final long mod10 = sum % 10;
		return mod10 == 0 ? "0" : String.valueOf(10 - mod10);
	}

	/**
	 * Weights characters 10, 9, 8 and so on from the left, then takes 11 minus the sum mod 11.
	 * E.g. "030640615" sums to 130, 130 mod 11 = 9 and 11 - 9 gives "2". A remainder of 0 gives
	 * 11, returned as "0"; a result of 10 is returned as "X".
	 */
	public static String calculateIsbn10CheckDigit(String tenDigitIsbn) {
		int sum = 0;
		int factor = 10;
		for (int i = 0, m = tenDigitIsbn.length(); i < m; i++) {
			sum = sum + (Character.getNumericValue(tenDigitIsbn.charAt(i)) * factor);
			--factor;
		}
		final int checkDigit = 11 - (sum % 11);
		if (checkDigit < 10) {
			return String.valueOf(checkDigit);
		}
		return checkDigit == 11 ? "0" : "X";
	}

	public static boolean hasCamera(PackageManager packageManager) {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static String getClassName(Object object) {
		return object.getClass().getName();
	}

	// returns 0 if the device's natural orientation is landscape, 1 if it is portrait
	public static int getNaturalOrientation(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		Point screenSize = getScreenSize(windowManager);
		int displayWidth = 0, displayHeight = 0;
		// At 90 or 270 degrees the axes are swapped back to the natural ones; e.g. a phone held
		// sideways reporting 1920x1080 becomes 1080 wide by 1920 high, giving 1. An unrecognised
		// rotation leaves both at 0 and also gives 1, as does a square screen.
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				displayWidth = screenSize.x;
				displayHeight = screenSize.y;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				displayWidth = screenSize.y;
				displayHeight = screenSize.x;
				break;
		}

		if (displayWidth > displayHeight) {
			return 0;
		} else {
			return 1;
		}
	}

	public static String getDensityName(Resources resources) {
		// Any density other than these four, including higher ones, reports "mdpi".
		switch (resources.getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_XHIGH:
				return "xhdpi";
			case DisplayMetrics.DENSITY_HIGH:
				return "hdpi";
			case DisplayMetrics.DENSITY_LOW:
				return "ldpi";
			case DisplayMetrics.DENSITY_MEDIUM:
			default:
				return "mdpi";
		}
	}

	public static int getRotationDegrees(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		int rotation = 0;
		switch (display.getRotation()) {
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			case Surface.ROTATION_0:
			default:
				break;
		}

		return rotation;
	}

	public static Point getScreenSize(WindowManager windowManager) {
		Point point = new Point();
		// Pixels in the current orientation, so width and height swap when the device rotates.
		windowManager.getDefaultDisplay().getSize(point);
		return point;
	}

	public static String getScreenSizeName(Resources resources) {
		switch (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return "normal";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "undefined";
		}
	}

	/**
	 * Later calls return the stored id; a missing or empty stored value is replaced by a new
	 * random UUID.
	 */
	public static String getOrCreateInstallationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
		String key = context.getString(StringIds.installationIdKey);
		String id = prefs.getString(key, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, id);
			editor.apply();
		}
		return id;
	}

	/**
	 * Finds or creates a centred TextView with the emptyListText id in the list's parent and sets
	 * it as the list's empty view, so repeated calls reuse that view and only refresh its text,
	 * font, padding and size. The parent must be a ViewGroup or the cast throws; a null list does
	 * nothing.
	 */
	public static void setEmptyText(ListView listView, String emptyText, int font) {
		if (listView == null) {
			return;
		}
		Context context = listView.getContext();

		TextView textView;
		ViewGroup listParent = (ViewGroup) listView.getParent();
		View foundView = listParent.findViewById(ViewIds.emptyListText);
		if (foundView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER);
			textView.setId(ViewIds.emptyListText);
			// Starts hidden; the list shows it itself when its adapter is empty.
			textView.setVisibility(View.GONE);
			listParent.addView(textView);
			listView.setEmptyView(textView);
		} else {
			textView = (TextView) foundView;
		}
		textView.setText(emptyText);
		// The font argument is a string resource id whose value names the font to load.
		Typeface emptyViewFont = FontLoader.load(context, context.getString(font));
		textView.setTypeface(emptyViewFont);
		Resources resources = context.getResources();
		int horizontalPadding = resources.getDimensionPixelSize(ColorIds.emptyTextHorizontalPadding);
		int verticalPadding = resources.getDimensionPixelSize(ColorIds.emptyTextVerticalPadding);
		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	/**
	 * Locking requests a fixed orientation for the current rotation, chosen by whether the natural
	 * orientation is landscape; unlocking hands control back to the sensor. An unrecognised
	 * rotation leaves the request unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static void lockOrientation(Activity activity, boolean lock) {
		if (lock) {
			final WindowManager windowManager = activity.getWindowManager();
			int currentNaturalOrientation = getNaturalOrientation(windowManager);
			// getNaturalOrientation returns 1 for portrait, so any other value counts as
			// landscape.
			boolean naturalOrientationIsLandscape = currentNaturalOrientation != 1;
			switch (windowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					activity.setRequestedOrientation(naturalOrientationIsLandscape ? ActivityInfo
							.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					activity.setRequestedOrientation(naturalOrientationIsLandscape ? ActivityInfo
							.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					activity.setRequestedOrientation(naturalOrientationIsLandscape ?
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					activity.setRequestedOrientation(naturalOrientationIsLandscape ?
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				default:
					break;
			}
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
