/*
 * Runs the map-setup screen, which has one scan button and four floor buttons, all routed to
 * onClick. A floor tap starts UpdateMapActivity with floor_number 1 to 4. A scan tap starts
 * BarcodeScannerActivity for a result under request code 5431, and onActivityResult forwards the
 * scanned code_type and code_data to UpdateMapActivity. The options item disable_updates asks for
 * confirmation, then removes the update key preference, sends a report through BookmarkApi, shows
 * a toast and finishes the host activity.
 */
package app.resources;

import ac.robinson.bookmark.BarcodeScannerActivity;
import ac.robinson.bookmark.UpdateMapActivity;
import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.UpperCaseTextView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.bookmark.support.AppUtils;
import app.bookmark.support.FontLoader;

public class MapSetupFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and the disable_updates item
		// never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(MenuIds.mapSetup, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ViewIds fields are not final, so they cannot be switch labels; ids are matched with if
		// chains here and in onClick.
		if (item.getItemId() == ViewIds.disable_updates) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(StringIds.disable_updates_title)
					.setMessage(StringIds.disable_updates_message)
					.setNegativeButton(StringIds.disable_updates_cancel, null)
					.setPositiveButton(StringIds.disable_updates_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Context context = getContext();
							// Read before the preference is removed below, so the report carries
							// the value AppUtils returned before the change.
							String previousKey = AppUtils.getUpdateKey(context);
							// Opens the private preferences file named bookmark; the key removed
							// from it is the text of update_key_pref.
							SharedPreferences sharedPreferences = context.getSharedPreferences("bookmark",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor prefEditor = sharedPreferences.edit();
							prefEditor.remove(getString(StringIds.update_key_pref));
							// apply updates the in-memory preferences at once and writes to disk
							// in the background, so later reads in this process already see the
							// key as gone.
							prefEditor.apply();

							// also send a notification back that this has happened
							BookmarkApi.feedbackRequest("Disabled updating with key: " + previousKey,
									AppUtils.getOrCreateInstallationId(context)).send(BookmarkApi
									.emptyCallback());

							Toast.makeText(context, StringIds.updates_disabled, Toast.LENGTH_SHORT).show();
							// Closing the host activity takes the user off the setup screen once
							// updates are disabled.
							getActivity().finish();
						}
					});
			dialogBuilder.show();

			return true;
		}

		// Any item other than disable_updates goes to the default handling, which returns false
		// unless the superclass handles it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			// Must equal the request code passed to startActivityForResult in onClick, or the scan
			// result ends up in the default branch.
			case 5431:
				// A cancelled scan, or any other result code, is dropped without a message.
				if (resultCode == Activity.RESULT_OK) {
					// A missing code_type becomes -1 and is forwarded as is; only a missing
					// code_data stops the flow.
					int barcodeFormat = intent.getIntExtra("code_type", -1);
					String barcodeContents = intent.getStringExtra("code_data");
					if (barcodeContents == null) {
						Toast.makeText(getActivity(), StringIds.scan_no_code, Toast.LENGTH_LONG).show();
					} else {
						// Passes the scanner's two extras on unchanged, under the same keys they
						// arrived with.
						Intent updateIntent = new Intent(getActivity(), UpdateMapActivity.class);
						updateIntent.putExtra("code_type", barcodeFormat);
						updateIntent.putExtra("code_data", barcodeContents);
						startActivity(updateIntent);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapSetupView = inflater.inflate(ItemIds.fragmentMapSetup, container, false);
		Button scanButton = (Button) mapSetupView.findViewById(ViewIds.scan_button);
		Button updateLowerGround = (Button) mapSetupView.findViewById(ViewIds.floor_1_button);
		Button updateFirstFloor = (Button) mapSetupView.findViewById(ViewIds.floor_2_button);
		Button updateSecondFloor = (Button) mapSetupView.findViewById(ViewIds.floor_3_button);
		Button updateThirdFloor = (Button) mapSetupView.findViewById(ViewIds.floor_4_button);
		// All five buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		scanButton.setOnClickListener(this);
		updateLowerGround.setOnClickListener(this);
		updateFirstFloor.setOnClickListener(this);
		updateSecondFloor.setOnClickListener(this);
		updateThirdFloor.setOnClickListener(this);

		// One typeface is loaded once and reused for every icon-font view, with no separate load
		// for each view.
		Typeface iconFontTypeface = FontLoader.load(getActivity(), getString(StringIds.icon_font));
		scanButton.setTypeface(iconFontTypeface);
		updateLowerGround.setTypeface(iconFontTypeface);
		updateFirstFloor.setTypeface(iconFontTypeface);
		updateSecondFloor.setTypeface(iconFontTypeface);
		updateThirdFloor.setTypeface(iconFontTypeface);

		TextView updateInstructions = (TextView) mapSetupView.findViewById(ViewIds.update_instructions);
		TextView scanInstructions = (TextView) mapSetupView.findViewById(ViewIds.scan_instructions);
		UpperCaseTextView updateFloorButtons = (UpperCaseTextView) mapSetupView.findViewById(ViewIds.update_floor_buttons);
		updateInstructions.setTypeface(iconFontTypeface);
		scanInstructions.setTypeface(iconFontTypeface);
		updateFloorButtons.setTypeface(iconFontTypeface);
		Typeface plainFontTypeface = FontLoader.load(getActivity(), getString(StringIds.plain_font));
		TextView scanButtonText = (TextView) mapSetupView.findViewById(ViewIds.scan_button_text);
		scanButtonText.setTypeface(plainFontTypeface);
		TextView updateInstructionsText = (TextView) mapSetupView.findViewById(ViewIds.update_instructions_text);
		updateInstructionsText.setTypeface(plainFontTypeface);

		return mapSetupView;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.scan_button) {
			Intent barcodeIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
			barcodeIntent.putExtra("scan_mode", 1);
			startActivityForResult(barcodeIntent, 5431);
		} else {
			// Starts at 1, so any view other than scan_button that matches none of the four floor
			// ids still opens floor 1.
			int floorNumber = 1;
			int viewId = view.getId();
			if (viewId == ViewIds.floor_1_button) {
				floorNumber = 1;
			} else if (viewId == ViewIds.floor_2_button) {
				floorNumber = 2;
			} else if (viewId == ViewIds.floor_3_button) {
				floorNumber = 3;
			} else if (viewId == ViewIds.floor_4_button) {
				floorNumber = 4;
			}
			Intent updateIntent = new Intent(getActivity(), UpdateMapActivity.class);
			updateIntent.putExtra("floor_number", floorNumber);
			startActivity(updateIntent);
		}
	}
}
