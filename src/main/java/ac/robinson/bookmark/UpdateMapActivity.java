package ac.robinson.bookmark;

import app.resources.ItemIds;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookRecord;
import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.BookmarkApi.ResponseStatus;
import ac.robinson.bookmark.util.MapView;
import ac.robinson.bookmark.util.SvgParser;
import ac.robinson.bookmark.util.SvgParser.Layout;

import app.bookmark.support.AppUtils;
import app.bookmark.support.FontLoader;

import zoom.CameraController;
import zoom.ZoomTouchListener;

import request.Request;

import response.Response;

import callback.JsonCallback;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

/**
 * Tells the service where bookcases start. Opened with floor_number (1-4), or with a scanned
 * code_type/code_data whose item can then be set as the start of a tapped bookcase.
 */
public class UpdateMapActivity extends AppCompatActivity {

	private CameraController cameraController;
	private MapView mapView;
	private TextView infoText;
	private String installationId;

	private int floor;
	private int bookcase = -1; // the selected bookcase, or -1
	private String callNumber; // the scanned item's, null without a scan
	private int grouping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ItemIds.activityUpdateMap);
		installationId = AppUtils.getOrCreateInstallationId(this);

		// prepare the action bar
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowHomeEnabled(true);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		mapView = findViewById(ViewIds.mapView);
		infoText = findViewById(ViewIds.bookcaseInfo);
		infoText.setTypeface(FontLoader.load(this, getString(StringIds.mapFont)));

		// set up the map: every touch pans and zooms, and a single tap also selects a bookcase
		cameraController = new CameraController();
		final ZoomTouchListener zoomTouchListener = new ZoomTouchListener(this);
		zoomTouchListener.setController(cameraController);
		mapView.setZoomState(cameraController.getZoomState());
		final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				selectBookcase(mapView.findBookcaseAt(new PointF(e.getX(), e.getY())));
				return true;
			}
		});
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapDetector.onTouchEvent(event);
				return zoomTouchListener.onTouch(v, event);
			}
		});
		cameraController.setAspectQuotient(mapView.getAspectQuotient());

		Intent intent = getIntent();
		floor = intent.getIntExtra("floor_number", -1);
		if (floor > 0) {
			loadMap(-1);
			return;
		}
		BookmarkApi.itemInfoRequest(intent.getIntExtra("code_type", -1), intent.getStringExtra("code_data"),
				installationId).enqueue(new JsonCallback() {
			@Override
			public void onFailure(Response response) {
				Toast.makeText(UpdateMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(JSONObject result) {
				BookRecord bookRecord = BookRecord.fromJson(result);
				if (BookmarkApi.parseStatus(result) != ResponseStatus.OK || bookRecord == null ||
						bookRecord.getPositions().isEmpty()) {
					onFailure(null);
					return;
				}
				callNumber = bookRecord.getCallNumber();
				grouping = bookRecord.getGrouping();
				BookRecord.Position position = bookRecord.getPositions().get(0);
				floor = position.floor;
				loadMap(position.bookcaseId);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.updateMap, menu);
		menu.findItem(ViewIds.menuSetStart).setVisible(callNumber != null && bookcase > 0);
		menu.findItem(ViewIds.menuClear).setVisible(bookcase > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == ViewIds.menuSetStart) {
			sendUpdate(BookmarkApi.updateRequest(floor, bookcase, callNumber, grouping, installationId));
			return true;
		} else if (itemId == ViewIds.menuClear) {
			sendUpdate(BookmarkApi.deleteItemRequest(floor, bookcase, installationId));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadMap(int selectedBookcase) {
		setTitle(getString(StringIds.mapTitle, floor));
		new MapLoadTask(selectedBookcase).execute();
	}

	private void selectBookcase(int bookcaseId) {
		bookcase = bookcaseId;
		mapView.setCurrentBookcase(bookcaseId);
		invalidateOptionsMenu();
		if (bookcaseId > 0) {
			showBookcaseInfo();
		} else {
			infoText.setText(StringIds.bookcaseTap);
		}
	}

	private void showBookcaseInfo() {
		final String key = BookmarkApi.toKey(floor, bookcase);
		BookmarkApi.bookcaseRequest(floor, bookcase, installationId).enqueue(new JsonCallback() {
			@Override
			public void onFailure(Response response) {
				infoText.setText(StringIds.bookcaseLoadError);
			}

			@Override
			public void onSuccess(JSONObject result) {
				if (BookmarkApi.parseStatus(result) == ResponseStatus.OK) {
					infoText.setText(getString(StringIds.bookcaseStart, key, result.optString("topleft"),
							result.optInt("grouping")));
				} else {
					infoText.setText(getString(StringIds.bookcaseNone, key));
				}
			}
		});
	}

	private void sendUpdate(Request request) {
		request.enqueue(new JsonCallback() {
			@Override
			public void onFailure(Response response) {
				Toast.makeText(UpdateMapActivity.this, StringIds.bookcaseSaveError, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(JSONObject result) {
				boolean saved = BookmarkApi.parseStatus(result) == ResponseStatus.OK;
				Toast.makeText(UpdateMapActivity.this, saved ? StringIds.bookcaseSaved : StringIds.bookcaseSaveError,
						Toast.LENGTH_SHORT).show();
				showBookcaseInfo();
			}
		});
	}

	/**
	 * Parses the floor's plan off the main thread, then shows it with the given bookcase selected.
	 */
	private class MapLoadTask extends AsyncTask<Void, Void, Layout> {

		private final int selectedBookcase;

		private MapLoadTask(int selectedBookcase) {
			this.selectedBookcase = selectedBookcase;
		}

		@Override
		protected Layout doInBackground(Void... params) {
			return SvgParser.parseLayout(getAssets(), floor);
		}

		@Override
		protected void onPostExecute(Layout layout) {
			if (layout == null) {
				Toast.makeText(UpdateMapActivity.this, StringIds.mapLoadError, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			mapView.reset();
			mapView.setMapData(layout);
			selectBookcase(selectedBookcase);
			if (selectedBookcase > 0) {
				mapView.zoomToSelection(cameraController);
			}
		}
	}
}
