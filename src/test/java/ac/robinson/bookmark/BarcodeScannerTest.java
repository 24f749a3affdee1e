/*
 * Robolectric tests of BarcodeScannerActivity. Each test starts the scanner with a scan_mode and
 * sometimes a destination item. It then feeds a drawn barcode through the camera's preview
 * callback and checks what follows: a finished result carrying code_type and code_data, a started
 * SearchParserActivity or BookMapActivity, or a dialog. Other tests cover the external reader's
 * answer, repeated camera permission denials, an unknown mode and a device without a camera. The
 * permission case follows the scanner on into the map it opens.
 */
package ac.robinson.bookmark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.bookmark.support.AppUtils;
import app.bookmark.support.ZbarHelper;
import app.resources.StringIds;
import app.resources.ViewIds;
import zoom.CameraController;
import zoom.ZoomState;

public class BarcodeScannerTest extends AppTestCase {

	/**
	 * Before each test, the device is given a camera feature, the camera permission, and camera 0
	 * registered as back-facing with orientation 90. Tests that need no camera or no permission
	 * undo part of this themselves.
	 */
	@Before
	public void camera() {
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	/**
	 * A destination below zero leaves the destination_item extra out; the tests pass -1 for no
	 * item. setup() runs the activity through create, start and resume before it is returned.
	 */
	private static BarcodeScannerActivity scanner(int mode, long destination) {
		Intent intent = new Intent(context(), BarcodeScannerActivity.class).putExtra("scan_mode", mode);
		if (destination >= 0) {
			intent.putExtra("destination_item", destination);
		}
		return Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
	}

	// hands the scanner a 640x480 NV21 preview frame holding the code, drawn by ZXing's writer
	private static void show(Activity scanner, String text, BarcodeFormat format) throws Exception {
		// An NV21 frame is a 640*480 luminance plane followed by half that size in chroma, 460800
		// bytes in all. Only the luminance is filled white; chroma stays 0. If the matrix comes
		// out 560 by 400, the code starts at left 40 and top 40. Each set module becomes a black
		// byte.
		BitMatrix code = new MultiFormatWriter().encode(text, format, 560, 400);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(top + y) * 640 + left + x] = 0;
				}
			}
		}
		// The activity's private camera field is read by reflection. The frame is then delivered
		// through the shadow, as if the preview had produced it.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static Intent started(Activity activity, Class<?> target) {
		// Each call takes the next start the shadow recorded, so successive calls see successive
		// activities.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void mode1ReturnsBookAndCode39Codes() throws Exception {
		// Mode 1 finishes at once with the code as its result. The EAN-13 code comes back as
		// code_type 3 and the Code 39 code as 4.
		BarcodeScannerActivity scanner = scanner(1, -1);
		show(scanner, "9781711471044", BarcodeFormat.EAN_13);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(3, shadowOf(scanner).getResultIntent().getIntExtra("code_type", -1));
		assertEquals("9781711471044", shadowOf(scanner).getResultIntent().getStringExtra("code_data"));

		scanner = scanner(1, -1);
		show(scanner, "30114852808414", BarcodeFormat.CODE_39);
		assertEquals(4, shadowOf(scanner).getResultIntent().getIntExtra("code_type", -1));
		assertEquals("30114852808414", shadowOf(scanner).getResultIntent().getStringExtra("code_data"));
	}

	@Test
	public void mode2TurnsCitationIntoMmsIdAndReadsOnlyQr() throws Exception {
		BarcodeScannerActivity scanner = scanner(2, -1);
		show(scanner, "30114852808414", BarcodeFormat.CODE_39); // only QR codes are read in mode 2
		// The camera field is still set, so the scanner is still previewing after the Code 39
		// frame.
		assertNotNull(ReflectionHelpers.getField(scanner, "camera")); // still previewing
		assertNull(shadowOf(scanner).getNextStartedActivityForResult());

		show(scanner, "https://bookmark.example/discover/Record/29094", BarcodeFormat.QR_CODE);
		// The QR link is turned into an mms_id and handed to the parser, not returned. The scanner
		// finishes with OK only once the parser answers OK.
		Intent parse = started(scanner, SearchParserActivity.class);
		assertEquals("99290943402417", parse.getStringExtra("mms_id"));
		shadowOf(scanner).receiveResult(parse, Activity.RESULT_OK, new Intent());
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
	}

	@Test
	public void modes4And3OpenTheMap() throws Exception {
		// Mode 4 opens the map in map_mode 1 with the scanned code. Mode 3 with destination 7
		// opens it in map_mode 2, adding item_id 7.
		BarcodeScannerActivity scanner = scanner(4, -1);
		show(scanner, "9781711471044", BarcodeFormat.EAN_13);
		Intent map = started(scanner, BookMapActivity.class);
		assertEquals(1, map.getIntExtra("map_mode", -1));
		assertEquals(3, map.getIntExtra("code_type", -1));
		assertEquals("9781711471044", map.getStringExtra("code_data"));

		scanner = scanner(3, 7);
		show(scanner, "9791234567896", BarcodeFormat.EAN_13); // 979: read as ISBN-13
		map = started(scanner, BookMapActivity.class);
		assertEquals(2, map.getIntExtra("map_mode", -1));
		assertEquals(3, map.getIntExtra("code_type", -1));
		assertEquals("9791234567896", map.getStringExtra("code_data"));
		assertEquals(7, map.getLongExtra("item_id", -1));
	}

	@Test
	public void updateKeyQrIsStoredOnlyAfterConfirming() throws Exception {
		// An update-key QR code raises a confirmation dialog, here in mode 2 and below in mode 1.
		// Cancelling finishes the scanner without storing a key.
		BarcodeScannerActivity scanner = scanner(2, -1);
		show(scanner, "bookmark-update://cancelled1", BarcodeFormat.QR_CODE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click work is posted to the main looper, so the looper is idled before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.isFinishing());
		assertNull(AppUtils.getUpdateKey(context()));

		scanner = scanner(1, -1);
		show(scanner, "bookmark-update://key42", BarcodeFormat.QR_CODE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("key42", AppUtils.getUpdateKey(context()));
		assertEquals(context().getString(StringIds.update_key_saved), ShadowToast.getTextOfLatestToast());
		// Saving the key ends the scan with RESULT_CANCELED, not with a code. The key is then
		// reported to the server's feedback, which arrives from a background thread.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		waitFor(() -> server.feedback().contains("feedback=Enabled updating with key: key42"));
	}

	@Test
	public void readerAnswerComesBackAsType4() throws Exception {
		BarcodeScannerActivity scanner = scanner(2, -1);
		// In mode 2 the scanner broadcasts ZbarHelper.ACTION_DECODE when it starts. Its answer
		// comes back through onActivityResult with request code 453 and the text in EXTRA_TEXT.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> ZbarHelper.ACTION_DECODE.equals(i.getAction())));
		shadowOf(scanner).callOnActivityResult(453, Activity.RESULT_OK,
				new Intent().putExtra(ZbarHelper.EXTRA_TEXT, "30114852808414"));
		// The scanner does not finish within the result call itself, so the test waits for it.
		waitFor(scanner::isFinishing);
		assertEquals(4, shadowOf(scanner).getResultIntent().getIntExtra("code_type", -1));
		assertEquals("30114852808414", shadowOf(scanner).getResultIntent().getStringExtra("code_data"));
	}

	// plays the system's permission prompt: answers the activity's latest request with a denial
	private static void deny(Activity activity) {
		// The answer carries the permission names and results that a permission request's result
		// intent holds, here a single CAMERA denial.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
	}

	@Test
	public void deniedTwiceShowsPanelInMode4AndMapElsewhere() throws Exception {
		// This overrides the grant made in the @Before method, so the activity has to ask for the
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		BarcodeScannerActivity scanner = scanner(4, -1);
		assertNull(field(scanner, "camera")); // no preview until the permission is granted
		deny(scanner); // the request made on resume
		// One denial leaves the scanner open with a button to ask again. The second denial, after
		// that button is tapped, finishes it.
		assertFalse(scanner.isFinishing());
		scanner.findViewById(ViewIds.permission_request_button).performClick();
		deny(scanner);
		assertTrue(scanner.isFinishing());

		scanner = scanner(4, -1);
		// Once the permission has been denied twice, a new mode 4 scanner shows the denied panel.
		// A mode 1 scanner instead goes straight to the map with code_type 1 and no code, and
		// finishes.
		assertEquals(View.VISIBLE, scanner.findViewById(ViewIds.permission_denied_panel).getVisibility());
		scanner = scanner(1, -1);
		Intent map = started(scanner, BookMapActivity.class);
		assertEquals(1, map.getIntExtra("code_type", -1));
		assertNull(map.getStringExtra("code_data"));
		assertTrue(scanner.isFinishing());

		// The controller is stepped through create, start, postCreate and resume by hand. That way
		// the map's background load can finish before visible() gives the views their first
		// layout.
		ActivityController<BookMapActivity> browsing = Robolectric.buildActivity(BookMapActivity.class, map)
				.create().start().postCreate(null).resume();
		BookMapActivity bookMap = browsing.get();
		waitFor(() -> bookMap.findViewById(ViewIds.mapProgress).getVisibility() == View.GONE); // before the first layout
		browsing.visible();
		// The layout and camera work posted by visible() run here, before the title and the camera
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Floor 3", bookMap.getSupportActionBar().getTitle()); // the main entrance's floor, all of it
		ZoomState camera = ((CameraController) field(bookMap, "cameraController")).getZoomState();
		assertEquals(1, camera.getZoom(), 0);
		assertEquals(0.5, camera.getPanX(), 0.001); // centred on the whole floor
		assertEquals(0.5, camera.getPanY(), 0.001);
		assertEquals(context().getString(StringIds.mapOverviewMessage),
				((TextView) bookMap.findViewById(ViewIds.mapMessage)).getText().toString());
		shadowOf(bookMap).clickMenuItem(ViewIds.menuDone);
		assertEquals(Activity.RESULT_OK, shadowOf(bookMap).getResultCode());
	}

	@Test
	public void noCameraOrBadIntentCloses() {
		// Scan mode 5 is unknown, so the scanner closes at once with a toast.
		BarcodeScannerActivity scanner = scanner(5, -1);
		assertTrue(scanner.isFinishing());
		assertEquals(context().getString(StringIds.error_unknown_scan_mode), ShadowToast.getTextOfLatestToast());

		// Without a camera feature, mode 3 still opens the map for item 7. A cancelled answer from
		// the map then finishes the scanner. Mode 4 instead closes with the no-camera toast.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		scanner = scanner(3, 7);
		Intent map = started(scanner, BookMapActivity.class);
		assertEquals(7, map.getLongExtra("item_id", -1));
		shadowOf(scanner).receiveResult(map, Activity.RESULT_CANCELED, null);
		assertTrue(scanner.isFinishing());

		scanner = scanner(4, -1);
		assertTrue(scanner.isFinishing());
		assertEquals(context().getString(StringIds.error_no_camera), ShadowToast.getTextOfLatestToast());
	}
}
