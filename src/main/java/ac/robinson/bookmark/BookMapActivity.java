/*
 * Shows a zoomable bookcase map for an item described by the intent extras, starting either from a
 * default entrance slot or from a record fetched through the bookmark API. onCreate validates the
 * extras, wires the views and the camera, then calls loadMapForMode, which either goes straight to
 * prepareMap or enqueues a request whose success callback does. prepareMap works out the level and
 * the entrance and hands them to MapLoadTask, together with the locally stored item's positions in
 * mode 2. The task parses the layout off the UI thread, applies it to the map view, computes a
 * route, and then chooses between showEmptyState and showResult. The done menu item reports a
 * result back to the caller.
 */
package ac.robinson.bookmark;

import app.resources.AttrIds;
import app.resources.DrawableIds;
import app.resources.ItemIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookRecord;
import ac.robinson.bookmark.util.BookRecord.Position;
import ac.robinson.bookmark.util.BookcaseLayouts;
import ac.robinson.bookmark.util.BookcaseLayouts.Slot;
import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.BookmarkApi.ResponseStatus;
import ac.robinson.bookmark.util.MapView;
import ac.robinson.bookmark.util.SvgParser;
import ac.robinson.bookmark.util.SvgParser.Layout;
import ac.robinson.bookmark.util.UpperCaseTextView;

import app.bookmark.support.AppUtils;
import app.bookmark.support.BookMarkDatabaseHelper;
import app.bookmark.support.FontLoader;

import zoom.CameraController;
import zoom.ZoomTouchListener;

import utils.ListUtils;

import request.Request;

import response.Response;

import callback.JsonCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An activity showing a navigable map of the bookcase
 */
public class BookMapActivity extends AppCompatActivity {

	/**
	 * Holds 1 or 2 once onCreate passes validation. Mode 2 also requires item_id, shows the stored
	 * item on the map and asks for feedback when done is tapped.
	 */
	private int mapMode;
	/**
	 * Read only in mode 2, where onCreate guarantees it is not negative. The feedback dialog
	 * writes its status update against this id.
	 */
	private long itemId;
	/**
	 * Shared between the touch listener, which drives it, and the map view, which is bound to its
	 * zoom state and zooms to the selection through it.
	 */
	private CameraController cameraController;

	private MapView mapView;
	private View progressView;
	private View infoView;
	private TextView messageText;
	private ImageButton actionButton;
	/**
	 * Shown and hidden, each with an animation, by the toggle listener that showResult installs.
	 */
	private View detailsPanel;
	private TextView statsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this activity in the non-night theme whatever the system night setting is.
		getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		setContentView(ItemIds.activityBookMap);

		// parse arguments
		Intent receivedIntent = getIntent();
		int codeType = receivedIntent.getIntExtra("code_type", -1);
		String codeData = receivedIntent.getStringExtra("code_data");
		// Only code type 1 may arrive without code_data. A missing code_type defaults to -1 and is
		// rejected.
		if (codeType == -1 || (codeType != 1 && codeData == null)) {
			Toast.makeText(this, StringIds.invalidRequestError, Toast.LENGTH_SHORT).show();
			// Each rejection finishes and returns before any view is looked up, so later code can
			// rely on valid extras.
			finish();
			return;
		}
		mapMode = getIntent().getIntExtra("map_mode", -1);
		if (mapMode != 1 && mapMode != 2) {
			Toast.makeText(this, StringIds.invalidModeError, Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (mapMode == 2) {
			// A missing item_id defaults to -1 and fails the non-negative check below.
			itemId = receivedIntent.getLongExtra("item_id", -1);
			if (itemId < 0) {
				Toast.makeText(this, StringIds.invalidRequestError, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		// prepare the action bar
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowHomeEnabled(true);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// link ui
		mapView = findViewById(ViewIds.mapView);
		progressView = findViewById(ViewIds.mapProgress);
		infoView = findViewById(ViewIds.mapInfo);
		messageText = findViewById(ViewIds.mapMessage);
		actionButton = findViewById(ViewIds.mapActionButton);
		detailsPanel = findViewById(ViewIds.mapDetailsPanel);
		statsText = findViewById(ViewIds.mapDetailsText);

		// Without a camera the close panel is hidden entirely. Otherwise its button just finishes
		// the activity.
		if (!AppUtils.hasCamera(getPackageManager())) {
			findViewById(ViewIds.closePanel).setVisibility(View.GONE);
		} else {
			findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// set up fonts
		Typeface lightFont = FontLoader.load(this, getString(StringIds.mapFont));
		messageText.setTypeface(lightFont);
		statsText.setTypeface(lightFont);
		TextView zoomButtonText = findViewById(ViewIds.zoomButtonText);
		zoomButtonText.setTypeface(lightFont);
		TextView findButtonText = findViewById(ViewIds.findButtonText);
		findButtonText.setTypeface(lightFont);

		// set up the map
		cameraController = new CameraController();
		final ZoomTouchListener zoomTouchListener = new ZoomTouchListener(this);
		zoomTouchListener.setController(cameraController);
		mapView.setZoomState(cameraController.getZoomState());
		mapView.setOnTouchListener(zoomTouchListener);
		cameraController.setAspectQuotient(mapView.getAspectQuotient());

		// Passes the itemId field, which is still 0 unless mode 2 set it above.
		loadMapForMode(codeType, codeData, itemId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.bookMap, menu);
		MenuItem menuItem = menu.findItem(ViewIds.menuDone);
		// The done item uses a custom action view, so clicks on that view are routed by hand back
		// to onOptionsItemSelected with the same menu item.
		UpperCaseTextView actionView = (UpperCaseTextView) menuItem.getActionView();
		actionView.setText(menuItem.getTitle());
		actionView.setCompoundDrawablesWithIntrinsicBounds(menuItem.getIcon(), null, null, null);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menuItem);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish(); // back button on map activity should just go back
			return true;
		} else if (itemId == ViewIds.menuDone) {
			// Mode 1 returns plain success with no extras and no dialog.
			if (mapMode == 1) {
				setResult(RESULT_OK);
				finish();
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.feedbackDialogTitle);
			// No option is preselected (-1). Picking any option immediately records the status,
			// sets the result and finishes.
			builder.setSingleChoiceItems(LayoutIds.feedbackOptions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int location) {
					// Options 0 to 2 give results 3 down to 1 and pass true as the first status
					// argument. Option 3 gives 0 and passes false. Any other position gives -1 and
					// writes nothing to the database.
					int result = 0;
					switch (location) {
						case 0:
							BookMarkDatabaseHelper.updateStatus(getContentResolver(), BookMapActivity.this.itemId, true,
									true);
							result = 3;
							break;
						case 1:
							BookMarkDatabaseHelper.updateStatus(getContentResolver(), BookMapActivity.this.itemId, true,
									true);
							result = 2;
							break;
						case 2:
							BookMarkDatabaseHelper.updateStatus(getContentResolver(), BookMapActivity.this.itemId, true,
									true);
							result = 1;
							break;
						case 3:
							BookMarkDatabaseHelper.updateStatus(getContentResolver(), BookMapActivity.this.itemId, false,
									true);
							result = 0;
							break;
						default:
							result = -1;
							break;
					}
					Intent resultIntent = new Intent();
					// The caller reads the numeric result under the destinationResultKey string.
					resultIntent.putExtra(getString(StringIds.destinationResultKey), result);
					setResult(RESULT_OK, resultIntent);
					finish();
					Toast.makeText(BookMapActivity.this, StringIds.feedbackThanks, Toast.LENGTH_SHORT).show();
				}
			});
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Orientation is locked only while the activity is resumed, and it is released again when
		// the activity pauses.
		AppUtils.lockOrientation(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.lockOrientation(this, true);
	}

	/**
	 * Used when the route outcome is the empty slot. It centres the overview text, hides the
	 * action button, raises the info view and fits the map before hiding the progress view.
	 */
	private void showEmptyState() {
		messageText.setText(StringIds.mapOverviewMessage);
		messageText.setGravity(Gravity.CENTER);

		actionButton.setVisibility(View.GONE);
		infoView.bringToFront();

		mapView.zoomToSelection(cameraController);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Code type 1 skips the network and browses from the default slot. Types 3 and 4 fetch the
	 * record. Any other type leaves request null, so the activity finishes with an error.
	 */
	private void loadMapForMode(int codeType, String codeData, long itemId) {
		Request request = null;
		switch (codeType) {
			case 1:
				prepareMap(null, BookcaseLayouts.defaultSlot, itemId);
				return;
			case 3:
			case 4:
				request = BookmarkApi.itemInfoRequest(codeType, codeData, AppUtils.getOrCreateInstallationId(this));
				break;
		}
		if (request != null) {
			// The callbacks capture the itemId parameter, which carries the activity's field
			// value.
			request.enqueue(new JsonCallback() {
				@Override
				public void onFailure(Response response) {
					Toast.makeText(BookMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
					finish();
				}

				@Override
				public void onSuccess(JSONObject result) {
					ResponseStatus status = BookmarkApi.parseStatus(result);
					BookRecord bookRecord = BookRecord.fromJson(result);
					// A non-OK status and an unparseable record are both treated as a load
					// failure.
					if (status != ResponseStatus.OK || bookRecord == null) {
						Toast.makeText(BookMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
						finish();
					} else {
						prepareMap(bookRecord, null, itemId);
					}
				}
			});
		} else {
			Toast.makeText(BookMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Expects one of bookRecord and clickedSlot. A record means navigating to its positions, and a
	 * slot means browsing from that entrance. With neither, the activity finishes. The level for
	 * the title and the task comes from whichever is used.
	 */
	private void prepareMap(final BookRecord bookRecord, final Slot clickedSlot, final long itemId) {
		// Entrance feedback is sent only for slot-based loads, which include the default slot and
		// the reloads triggered from showResult.
		if (clickedSlot != null) {
			// The value sent is -1 for the default slot, otherwise floor * 100 + id; for
			// example, floor 3 and id 7 give 307.
			BookmarkApi.sendFeedback("entrance", String.valueOf(BookcaseLayouts.defaultSlot.equals(clickedSlot) ? -1 : clickedSlot.floor * 100 + clickedSlot.id),
					AppUtils.getOrCreateInstallationId(this)); // keep track
		}

		final Slot finalStartEntrance;
		final ArrayList<BookRecord.Position> finalNavigationList;
		final BookRecord.Position finalNavigationEntrance;
		if (bookRecord != null) { // finding a book
			finalNavigationList = bookRecord.getPositions();
			// A record with no positions cannot be routed, so the activity finishes.
			if (finalNavigationList.size() <= 0) {
				Toast.makeText(BookMapActivity.this, StringIds.noItemPositionsError, Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				// firstPosition picks the entrance from the list and the record. Here only its
				// floor is read, and the entrance is passed on to the task.
				finalNavigationEntrance = BookRecord.firstPosition(finalNavigationList, bookRecord);
				finalStartEntrance = null; // not used if we have our own entrance
			}
		} else { // browsing the map
			if (clickedSlot == null) {
				Toast.makeText(BookMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			finalStartEntrance = clickedSlot;
			finalNavigationEntrance = null;
			finalNavigationList = null;
		}

		// The level comes from the record's floor when navigating, or from the slot's floor when
		// browsing. It feeds both the title and the task.
		int currentLevel = finalNavigationEntrance != null ? finalNavigationEntrance.floor : finalStartEntrance.floor;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The title string is formatted with the level number; for example, level 3 fills its
			// placeholder with 3.
			actionBar.setTitle(getString(StringIds.mapTitle, currentLevel));
		}

		// A new task is built on every call, because an AsyncTask instance can be executed only
		// once.
		final MapLoadTask mapLoadTask = new MapLoadTask(mapMode, currentLevel);
		mapLoadTask.setNavigationData(finalStartEntrance, finalNavigationList, finalNavigationEntrance);

		if (mapMode == 2) {
			// Mode 2 also needs the item stored locally under itemId. Its positions become the
			// found-books set, which is kept separate from the navigation list.
			final BookRecord foundRecord = BookMarkDatabaseHelper.getItem(getContentResolver(), itemId);
			if (foundRecord == null) {
				Toast.makeText(BookMapActivity.this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				final ArrayList<BookRecord.Position> actualViewList = foundRecord.getPositions();
				if (actualViewList.size() <= 0) {
					Toast.makeText(BookMapActivity.this, StringIds.noItemPositionsError, Toast.LENGTH_SHORT).show();
					finish();
					return;
				} else {
					BookRecord.Position actualViewEntrance = BookRecord.firstPosition(actualViewList, foundRecord);
					mapLoadTask.setItemData(itemId, actualViewList, actualViewEntrance);
				}
			}
		}
		// Runs only after both setters, because onPostExecute reads the fields they fill.
		mapLoadTask.execute();
	}

	/**
	 * A null entrance means no route was found. Id -1 leads to the item-found message with a
	 * details toggle. Any other id leads to a change-level prompt that reloads the map from
	 * that entrance.
	 */
	private void showResult(Slot startEntrance, long itemId, int currentLevel) {
		if (startEntrance == null) {
			Toast.makeText(BookMapActivity.this, StringIds.routeError, Toast.LENGTH_SHORT).show();
		} else {
			if (startEntrance.id == -1) {
				// The item is reloaded by id. If it is not found, the texts keep their previous
				// content, but the toggle is still wired below.
				BookRecord foundItem = BookMarkDatabaseHelper.getItem(getContentResolver(), itemId);
				if (foundItem != null) {
					// Built from HTML. Each detail field is passed through ListUtils.truncate with
					// a limit of 100.
					messageText.setText(Html.fromHtml(getString(StringIds.itemFoundMessage, foundItem.getCoverImageUrl())));
					statsText.setText(Html.fromHtml(
							getString(StringIds.itemFoundDetails, ListUtils.truncate(foundItem.getTitle(), 100), ListUtils
									.truncate(foundItem.getAuthor(), 100), ListUtils.truncate(foundItem.getPublisherAndYear(), 100))));
				}
				actionButton.setImageResource(DrawableIds.detailsIcon);
				// The same toggle goes on the panel, the info view, the button and the message, so
				// a tap on any of them shows or hides the details.
				final View.OnClickListener toggleListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips between VISIBLE and GONE, starting the matching animation before
						// the visibility changes.
						if (detailsPanel.getVisibility() == View.VISIBLE) {
							detailsPanel.startAnimation(AnimationUtils.loadAnimation(BookMapActivity.this, AttrIds.hideDetails));
							detailsPanel.setVisibility(View.GONE);
						} else {
							detailsPanel.startAnimation(AnimationUtils.loadAnimation(BookMapActivity.this, AttrIds.showDetails));
							detailsPanel.setVisibility(View.VISIBLE);
						}
					}
				};
				// Raising the info view after the details panel keeps the info view on top.
				detailsPanel.bringToFront();
				infoView.bringToFront();
				detailsPanel.setOnClickListener(toggleListener);
				infoView.setOnClickListener(toggleListener);
				actionButton.setOnClickListener(toggleListener);
				messageText.setOnClickListener(toggleListener);
			} else {
				// A floor at or above the current level uses the "higher" text. For example, floor 2
				// at level 4 gives "lower" with a difference of 2.
				boolean matchesLevel = startEntrance.floor - currentLevel >= 0;
				String diffMessage = getString(matchesLevel ? StringIds.levelHigher : StringIds.levelLower);

				// For example, floor 5 at level 2 gives a difference of 3, which is formatted with
				// the plural resource for 3.
				int levelDifference = Math.abs(startEntrance.floor - currentLevel);
				String levelDifferenceString = getResources().getQuantityString(StyleIds.levelCount, levelDifference,
						levelDifference);

				messageText.setText(Html
						.fromHtml(getString(StringIds.changeLevelMessage, diffMessage, levelDifferenceString, startEntrance.floor)));
				actionButton.setImageResource(DrawableIds.navigateIcon);
				// Tapping reloads as a browse from startEntrance. That sends entrance feedback and
				// moves the title and level to that floor.
				View.OnClickListener refreshListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressView.setVisibility(View.VISIBLE);
						prepareMap(null, startEntrance, itemId);
					}
				};
				infoView.setOnClickListener(refreshListener);
				actionButton.setOnClickListener(refreshListener);
				messageText.setOnClickListener(refreshListener);
			}
		}
		// Every outcome, including the route error, ends by fitting the map to its selection.
		mapView.zoomToSelection(cameraController);
		progressView.setVisibility(View.GONE); // must be after zoom
	}

	/**
	 * Parses the layout on a background thread and applies it to the map view on the UI thread.
	 * level receives the current level from prepareMap and is passed to the parser.
	 */
	private class MapLoadTask extends AsyncTask<Void, Void, Layout> {

		/**
		 * Copied from mapMode when the task is built. It decides which data is applied and how the
		 * route is computed.
		 */
		private final int mode;
		private final int level;

		/**
		 * Filled by setNavigationData. In a browse load only startEntrance is non-null; when
		 * navigating a record, only the list and the entrance are set.
		 */
		private Slot startEntrance;
		private ArrayList<Position> navigationList;
		private BookRecord.Position navigationEntrance;

		/**
		 * Keep their defaults, 0 and null, unless setItemData is called, which prepareMap does
		 * only in mode 2.
		 */
		private long mapItemId;
		private ArrayList<Position> itemList;
		private Position itemEntrance;

		private MapLoadTask(int mode, int level) {
			this.mode = mode;
			this.level = level;
		}

		public void setNavigationData(Slot startEntrance, ArrayList<Position> positions, Position entrance) {
			this.startEntrance = startEntrance;
			this.navigationList = positions;
			this.navigationEntrance = entrance;
		}

		public void setItemData(long itemId, ArrayList<Position> positions, Position entrance) {
			this.mapItemId = itemId;
			this.itemList = positions;
			this.itemEntrance = entrance;
		}

		/**
		 * Any throwable from parsing leaves mapData null, which onMapLoaded treats as a map load
		 * error. The parse time in milliseconds is logged.
		 */
		protected Layout loadMapData(Void... params) {
			Layout mapData = null;
			try {
				long startTime = System.currentTimeMillis();
				mapData = SvgParser.parseLayout(getAssets(), level);
				String message = mode == 2 ? "Map setup (with navigation)" : "Map setup (no navigation)";
				Log.d("MapLoad", message + ": " + (System.currentTimeMillis() - startTime));
			} catch (Throwable throwable) {
			}
			return mapData;
		}

		protected void onMapLoaded(Layout layout) {
			if (layout != null) {
				mapView.reset();
				mapView.setMapData(layout);
				// In mode 2 the stored item's positions are shown as found. When there is a
				// navigation entrance its positions are also selected; otherwise the browse slot
				// becomes the start entrance.
				if (mode == 2) {
					mapView.setFoundBooks(itemList, itemEntrance);
					if (navigationEntrance != null) {
						mapView.setSelectedBooks(navigationList, navigationEntrance);
					} else {
						mapView.setStartEntrance(startEntrance);
					}
				} else if (navigationList != null) {
					mapView.setFoundBooks(navigationList, navigationEntrance);
					mapView.setSelectedBooks(navigationList, navigationEntrance);
				}

				Slot result;
				if (mode == 2) {
					// computeRoute's first argument is true only when browsing in mode 2. The Slot
					// it returns picks the outcome below.
					result = navigationEntrance != null ? mapView.computeRoute(false, false) : mapView.computeRoute(true, false);
				} else {
					// Outside mode 2 the route is still computed but its result is dropped, and
					// emptySlot forces the overview state.
					mapView.computeRoute(false, false);
					result = BookcaseLayouts.emptySlot;
				}
				// emptySlot leads to the overview. Any other result, including null, goes to
				// showResult, which reports null as a route error.
				if (BookcaseLayouts.emptySlot.equals(result)) {
					showEmptyState();
				} else {
					showResult(result, mapItemId, level);
				}
			} else {
				Toast.makeText(BookMapActivity.this, StringIds.mapLoadError, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected Layout doInBackground(Void... params) {
			return loadMapData(params);
		}

		@Override
		protected void onPostExecute(Layout layout) {
			onMapLoaded(layout);
		}
	}
}
