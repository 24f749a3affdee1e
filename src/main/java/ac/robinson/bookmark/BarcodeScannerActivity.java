/*
 * Runs a live camera preview through ZBar to read book barcodes and QR codes, then routes what it
 * reads according to the scan mode in the starting intent: return it to the caller, start a
 * citation search, open a Book Map, or save an update key. onCreate checks that the scanner and a
 * camera exist, validates the mode and picks which symbologies to read. onResume runs the
 * camera-permission flow, opens the camera when the permission is granted, and asks ZbarHelper for
 * a decode result; onPause releases everything. Each preview frame is scanned in previewCallback,
 * and results from child activities come back through onActivityResult.
 */
package ac.robinson.bookmark;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookmarkApi;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bookmark.support.AppUtils;
import app.bookmark.support.CameraHelper;
import app.bookmark.support.CameraPreview;
import app.bookmark.support.FontLoader;
import app.bookmark.support.ZbarHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeScannerActivity extends AppCompatActivity {

    /**
     * Finds "discover/Record/" followed by digits anywhere in a QR payload; group 1 holds only the
     * digits.
     */
    private static final Pattern recordPattern = Pattern.compile("discover/Record/([\\d]+)");
    private static final Pattern updatePattern = Pattern.compile("bookmark-update://([\\w]+)");

    /**
     * Set once by the static initialiser; when false, onCreate never builds an ImageScanner and
     * the activity either goes straight to a Book Map or finishes.
     */
    private static boolean zbarLoaded;

    static {
        try {
            // ZBar's ImageScanner loads its native library as the class initialises
            Class.forName(ImageScanner.class.getName());
            zbarLoaded = true;
        } catch (UnsatisfiedLinkError | ClassNotFoundException e) {
            // A missing or unloadable native library shows up as UnsatisfiedLinkError, so the
            // activity degrades instead of crashing.
            zbarLoaded = false;
        }
    }

    private FrameLayout previewContainer;
    private ImageScanner imageScanner;
    /**
     * Non-null only between startCameraPreview and releaseCamera.
     */
    private Camera camera;
    /**
     * Read by autoFocusRunner so a delayed focus request never reaches a released camera.
     */
    private boolean cameraActive;
    /**
     * Marks that the user pressed the request button or saw the permanently-denied panel; once
     * true, a denial finishes the activity. Kept in the saved state so it survives recreation.
     */
    private boolean hasRequestedCameraPermission = false;

    // 1: return the scanned code; 2: citation search; 3: add to an existing Book Map; 4: update
    private int scanMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_barcode_scanner);

        // get our scan mode
        Intent startIntent = getIntent();
        // A missing extra yields -1, which the mode check below rejects.
        scanMode = startIntent.getIntExtra("scan_mode", -1);

        previewContainer = findViewById(ViewIds.camera_preview);

        // on devices without zbar or a camera, only the Book Map mode can continue (without scanning)
        if (!zbarLoaded || !AppUtils.hasCamera(this.getPackageManager())) {
            // This check runs before mode validation, so mode 3 opens a Book Map with no code even
            // when the scanner is unusable.
            if (scanMode == 3) {
                launchBookMap(1, null);
            } else {
                Toast.makeText(this, !zbarLoaded ? StringIds.error_scanner_unavailable : StringIds.error_no_camera,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
        }

        // Only modes 1 to 4 are valid; anything else closes the activity.
        if (scanMode != 1 && scanMode != 2 && scanMode != 3 && scanMode != 4) {
            // shouldn't normally get here
            Toast.makeText(this, StringIds.error_unknown_scan_mode, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (scanMode == 3) {
            // Mode 3 needs a non-negative destination item id, which launchBookMap forwards as
            // item_id.
            if (startIntent.getLongExtra("destination_item", -1) < 0) {
                Toast.makeText(this, StringIds.error_missing_destination, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // set up the action bar
        Toolbar myToolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // set up the console view
        Typeface scanLogFont = FontLoader.load(this, getString(StringIds.scan_log_font));
        TextView textView = findViewById(ViewIds.scan_help_text);
        textView.setTypeface(scanLogFont);

        // set up barcode scanning
        imageScanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third pixel line in each direction, trading
        // accuracy for speed.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        imageScanner.setConfig(0, Config.ENABLE, 0); // disable all symbologies by default
        // QR codes carry record links and update keys, so only the modes that use them enable QR.
        if (scanMode == 1 || scanMode == 2) {
            imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
            imageScanner.setConfig(Symbol.QRCODE, Config.MAX_LEN, 250);
        }
        if (scanMode == 1 || scanMode == 3 || scanMode == 4) {
            imageScanner.setConfig(Symbol.EAN13, Config.ENABLE, 1);
            imageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, 1);
            // With the check digit suppressed, an ISBN-10 arrives as nine digits, which
            // previewCallback extends to an ISBN-13.
            imageScanner.setConfig(Symbol.ISBN10, Config.EMIT_CHECK, 0);
            imageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, 1);
            imageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
        }

        if (savedInstanceState != null) {
            // Restores the flag so a denial after a configuration change still ends the activity.
            hasRequestedCameraPermission = savedInstanceState.getBoolean("mHasRequestedCameraPermission", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // release the camera immediately on pause event
        releaseCamera();
        // Pairs with requestDecode in onResume so a pending decode does not outlive the paused
        // activity.
        ZbarHelper.cancelDecode(this);
        AppUtils.lockOrientation(this, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 143 is the request code that both requestPermissions calls use.
        if (requestCode == 143) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both panels are hidden before the hint text is restored, matching the granted
                // branch of ensureCameraPermission.
                findViewById(ViewIds.permission_rationale_panel).setVisibility(View.GONE);
                findViewById(ViewIds.permission_denied_panel).setVisibility(View.GONE);
                updateHelpText();
            } else {
                // denied this time - count the denial; give up if the user explicitly asked for the permission
                SharedPreferences sharedPrefs = getSharedPreferences("bookmark", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                // This count is what ensureCameraPermission reads; on the second recorded denial
                // (0, then 1, then 2) later resumes stop asking.
                int permissionCount = sharedPrefs.getInt(getString(StringIds.pref_camera_permission_denials), 0);
                prefsEditor.putInt(getString(StringIds.pref_camera_permission_denials), permissionCount + 1);
                prefsEditor.apply();

                // A first automatic denial only records the count and leaves the rationale panel
                // for the next resume; once the user has asked explicitly, the activity gives up.
                if (hasRequestedCameraPermission) {
                    if (scanMode == 3) {
                        launchBookMap(1, null);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened only when the permission is already held; otherwise the permission
        // panels or the system dialog take over.
        if (ensureCameraPermission()) {
            AppUtils.lockOrientation(this, true);

            // restart the camera preview
            startCameraPreview();
        }

        // Runs on every resume, even without the permission; its answer arrives in
        // onActivityResult under request code 453.
        ZbarHelper.requestDecode(this, 453);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mHasRequestedCameraPermission", hasRequestedCameraPermission);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when the camera permission is held. Otherwise it shows the right panel or
     * asks the system, or, after two recorded denials outside update mode, opens a new Book Map
     * and finishes.
     */
    private boolean ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            SharedPreferences sharedPrefs = getSharedPreferences("bookmark", MODE_PRIVATE);
            int permissionCount = sharedPrefs.getInt(getString(StringIds.pref_camera_permission_denials), 0);
            // Example: after two denials the count is 2, so modes 1 to 3 jump straight to a Book
            // Map with type 1 and no code, while update mode shows the settings panel.
            if (permissionCount >= 2) { // denied twice before
                if (scanMode != 4) {
                    // immediately start a new Book Map
                    launchBookMap(1, null);
                    finish();
                    return false;
                } else {
                    // show the permanently denied message
                    findViewById(ViewIds.permission_denied_panel).setVisibility(View.VISIBLE);
                    // Any later denial result will now finish the activity instead of asking
                    // again.
                    hasRequestedCameraPermission = true;
                }
            } else {
                // haven't yet asked, or have asked and been denied once
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    findViewById(ViewIds.permission_rationale_panel).setVisibility(View.VISIBLE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 143);
                }
            }

            ((TextView) findViewById(ViewIds.scan_help_text)).setText("");
            // The help text was cleared above so no scan hint shows while scanning is blocked.
            return false;
        } else {
            // clear any previous permission denied attempts
            SharedPreferences prefs = getSharedPreferences("bookmark", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Granting resets the denial count, so a later revocation starts the flow afresh.
            prefsEditor.putInt(getString(StringIds.pref_camera_permission_denials), 0);
            prefsEditor.apply();

            findViewById(ViewIds.permission_rationale_panel).setVisibility(View.GONE);
            findViewById(ViewIds.permission_denied_panel).setVisibility(View.GONE);
            updateHelpText();
        }
        return true;
    }

    /**
     * Asks the user to confirm an update key read from a QR code; an empty code shows nothing.
     */
    private void promptUpdateKey(final String code) {
        if (!TextUtils.isEmpty(code)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.update_key_title)
                    .setMessage(StringIds.update_key_message)
                    .setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setPositiveButton(StringIds.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences prefs = getSharedPreferences("bookmark", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // The key is stored under the update_key_pref string in the same
                            // "bookmark" preferences that hold the denial count.
                            prefsEditor.putString(getString(StringIds.update_key_pref), code);
                            prefsEditor.apply();

                            BookmarkApi.feedbackRequest("Enabled updating with key: " + code,
                                    AppUtils.getOrCreateInstallationId(BarcodeScannerActivity.this))
                                    .send(BookmarkApi.emptyCallback());

                            Toast.makeText(getApplicationContext(), StringIds.update_key_saved, Toast.LENGTH_LONG).show();

                            // Both buttons finish with RESULT_CANCELED, so the caller never
                            // receives the key as a scan result.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Frees the camera and removes the preview view; it is safe to call repeatedly because camera
     * is null-checked.
     */
    private void releaseCamera() {
        cameraActive = false;
        // Clearing the flag and any pending focus runner first stops a queued autoFocus call from
        // reaching the camera after release.
        handler.removeCallbacks(autoFocusRunner);
        if (camera != null) {
            try {
                // cancelAutoFocus can throw on a camera in a bad state, and release must still go
                // ahead.
                camera.cancelAutoFocus();
            } catch (RuntimeException ignored) {
            }
            camera.stopPreview();
            camera.setPreviewCallback(null);
            try {
                camera.setPreviewDisplay(null);
            } catch (Throwable ignored) {
            }
            camera.release();
            camera = null;
        }
        // Removing the old CameraPreview lets startCameraPreview add a new one on the next resume
        // without stacking views.
        previewContainer.removeAllViews();
    }

    /**
     * Parses the decode result from ZbarHelper off the UI thread, then acts on it on the UI thread
     * in onPostExecute.
     */
    private class ParseResultTask extends AsyncTask<Intent, Void, String> {
        protected String decodeIntent(Intent... result) {
            if (result.length > 0) {
                Intent returnValue = result[0];
                // An empty varargs array gives null, which handleDecodedCode ignores.
                return ZbarHelper.parseResult(returnValue);
            }
            return null;
        }

        protected void handleDecodedCode(String result) {
            if (!TextUtils.isEmpty(result)) {
                // Codes from this route are always sent as type 4, in both the Book Map path and
                // the returned intent.
                if (scanMode == 3 || scanMode == 4) {
                    launchBookMap(4, result);
                } else {
                    Intent scanIntent = new Intent();
                    scanIntent.putExtra("code_type", 4);
                    scanIntent.putExtra("code_data", result);
                    setResult(RESULT_OK, scanIntent);
                    finish();
                }
            }
        }

        @Override
        protected String doInBackground(Intent... params) {
            return decodeIntent(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDecodedCode(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultValue) {
        switch (requestCode) {
            case 313: // citation search item
            case 349: // Book Map item
                // Request 313 is the citation search and 349 the Book Map; a success is passed
                // straight back to this activity's caller.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK, resultValue); // used when adding search result references to a book map
                    finish();
                    return;
                } else if (!zbarLoaded || !AppUtils.hasCamera(this.getPackageManager())) {
                    finish();
                    return;
                }
                // Otherwise scanning continues; onResume reopens the camera as the activity
                // returns to the foreground.
                break;

            case 453: // decode result requested in onResume
                // The result intent is handed to ParseResultTask, which parses it in the
                // background.
                new ParseResultTask().execute(new Intent[]{resultValue});
                break;

            default:
                super.onActivityResult(requestCode, resultCode, resultValue);
                break;
        }
    }

    /**
     * Sets the hint for the current mode. Mode 3 also makes the hint a tap target for opening a
     * Book Map without scanning, and mode 4 retitles the action bar.
     */
    private void updateHelpText() {
        TextView textView = (TextView) findViewById(ViewIds.scan_help_text);
        if (scanMode == 2) {
            textView.setText(Html.fromHtml(getString(StringIds.scan_hint_citation_search)));
        } else if (scanMode == 3) {
            textView.setText(Html.fromHtml(getString(StringIds.scan_hint_add_to_map)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchBookMap(1, null);
                }
            });
        } else if (scanMode == 4) {
            textView.setText(Html.fromHtml(getString(StringIds.scan_hint_update)));
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(StringIds.title_update);
            }
        } else {
            textView.setText(StringIds.scan_hint_default);
        }
    }

    /**
     * Scans each preview frame, reduces the first usable symbol to a type (2 record id, 3 ISBN, 4
     * Code 39) and a string, then routes it by scan mode.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Y800 is 8-bit greyscale, so ZBar reads only the luminance bytes at the start of the
            // frame.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = imageScanner.scanImage(barcode);

            // The buffer goes back to the camera's callback queue only after scanImage has
            // finished with it, so the next frame can be written into it.
            BarcodeScannerActivity.this.camera.addCallbackBuffer(data);

            if (result != 0) {
                int type = -1;
                String scanResult = "";
                SymbolSet syms = imageScanner.getResults();
                // Symbols are checked in order and the loop stops at the first with a known type
                // and non-empty data; an unusable symbol resets type to -1.
                for (Symbol sym : syms) {
                    scanResult = sym.getData();
                    if (scanResult == null) {
                        scanResult = "";
                    }

                    // 2: record id; 3: ISBN; 4: Code 39
                    switch (sym.getType()) {
                        case Symbol.ISBN10:
                            // convert to ISBN-13 (zbar is set up not to emit the ISBN-10 check digit)
                            scanResult = "978" + scanResult;
                            // Nine ISBN-10 data digits become twelve after the 978 prefix, and the
                            // appended EAN check digit makes thirteen.
                            scanResult += AppUtils.calculateEanCheckDigit(scanResult);
                            type = 3;
                            break;
                        case Symbol.ISBN13:
                            type = 3;
                            break;
                        case Symbol.CODE39:
                            type = 4;
                            break;
                        case Symbol.QRCODE:
                            Matcher matchRecord = recordPattern.matcher(scanResult);
                            if (matchRecord.find()) {
                                // Example: a payload ending "discover/Record/12345" becomes
                                // "99123453402417".
                                scanResult = "99" + matchRecord.group(1) + "3402417"; // record link to MMS id
                                type = 2;
                            } else {
                                Matcher matchUpdate = updatePattern.matcher(scanResult);
                                if (matchUpdate.find()) {
                                    // The camera is released before the dialog opens, so no
                                    // further frames arrive while the user confirms the key.
                                    releaseCamera();
                                    promptUpdateKey(matchUpdate.group(1));
                                }
                                type = -1;
                            }
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    if (type >= 0 && !TextUtils.isEmpty(scanResult)) {
                        break;
                    }
                }

                // Reached only with a usable symbol; the camera is released first so this frame is
                // acted on once.
                if (type >= 0 && !TextUtils.isEmpty(scanResult)) {
                    releaseCamera();

                    // Only QR is enabled in mode 2 and QR yields type 2 or -1, so any usable
                    // result here is a record id.
                    if (scanMode == 2) {
                        if (type == 2) {
                            Intent parseCitationIntent = new Intent(BarcodeScannerActivity.this, SearchParserActivity.class);
                            parseCitationIntent.putExtra("mms_id", scanResult);
                            startActivityForResult(parseCitationIntent, 313);
                        }
                    } else if (scanMode == 3 || scanMode == 4) {
                        launchBookMap(type, scanResult);
                    } else {
                        Intent scanIntent = new Intent();
                        scanIntent.putExtra("code_type", type);
                        scanIntent.putExtra("code_data", scanResult);
                        setResult(RESULT_OK, scanIntent);
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Opens BookMapActivity for result 349 with the code's type and data; callers pass type 1 with
     * null data when there is no scan.
     */
    private void launchBookMap(int type, String scanResult) {
        Intent bookMapIntent = new Intent(BarcodeScannerActivity.this, BookMapActivity.class);
        // Mode 3 adds to an existing map (map_mode 2); every other mode starts a new one (map_mode
        // 1).
        bookMapIntent.putExtra("map_mode", scanMode == 3 ? 2 : 1);
        bookMapIntent.putExtra("code_type", type);
        bookMapIntent.putExtra("code_data", scanResult);
        if (scanMode == 3) {
            // The id was checked as non-negative in onCreate, except on the no-scanner path, which
            // skips that check.
            bookMapIntent.putExtra("item_id", getIntent().getLongExtra("destination_item", -1));
        }
        startActivityForResult(bookMapIntent, 349);
    }

    /**
     * Focuses again only while the camera is open; autoFocusCallback schedules it after each focus
     * attempt.
     */
    private Runnable autoFocusRunner = new Runnable() {
        @Override
        public void run() {
            if (cameraActive) { // only focus while the camera is open
                camera.autoFocus(autoFocusCallback);
            }
        }
    };
    /**
     * Created on the UI thread, so focus runs are posted to that thread.
     */
    private Handler handler = new Handler();
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Removing first keeps at most one focus run pending; each attempt schedules the next
            // one second later.
            handler.removeCallbacks(autoFocusRunner);
            handler.postDelayed(autoFocusRunner, 1000);
        }
    };

    /**
     * Opens a camera through CameraHelper, matches the preview to the screen rotation and the
     * camera's orientation, and attaches a CameraPreview wired to the frame and focus callbacks.
     */
    private void startCameraPreview() {
        CameraHelper.CameraInfoHolder cameraInfoHolder = new CameraHelper.CameraInfoHolder();
        camera = CameraHelper.openCamera(false, cameraInfoHolder);
        if (camera != null) {
            int rotation = AppUtils.getRotationDegrees(this.getWindowManager());
            int cameraDisplayOrientation = CameraHelper.calculateDisplayOrientation(rotation, cameraInfoHolder.orientation, cameraInfoHolder.cameraId);
            CameraPreview preview = new CameraPreview(BarcodeScannerActivity.this, camera, cameraDisplayOrientation, cameraInfoHolder.orientation.intValue(), previewCallback, autoFocusCallback);
            previewContainer.addView(preview);
            // Set only when a camera opened; if none did, no preview is shown.
            cameraActive = true;
        }
    }

    /**
     * Handles the two permission panel buttons: one asks for the camera again, the other opens
     * this app's system settings page.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == ViewIds.permission_request_button) {
            // Marking the request as explicit means a denial in onRequestPermissionsResult ends
            // the activity.
            hasRequestedCameraPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 143);
        } else if (id == ViewIds.permission_settings_button) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
