/*
 * Hosts the navigation drawer and swaps the content fragment for each drawer item, keeping the
 * checked item and its id in step so the same fragment is not reloaded. On first run it starts the
 * welcome screen for a result and finishes if that screen did not complete. It also checks a
 * version endpoint at most once per 24 hours and offers a store link when the server reports a
 * newer version code. Feedback completion and back presses are routed through the content
 * fragment, and the selected id survives recreation through the saved state.
 */
package ac.robinson.bookmark;

import app.resources.InfoFragment;
import app.resources.ItemIds;
import app.resources.MapSetupFragment;
import app.resources.StringIds;
import app.resources.ViewIds;

import response.Response;

import callback.StringCallback;

import ac.robinson.bookmark.util.BookmarkApi;

import app.bookmark.support.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

/**
 * The main activity that handles navigation and state changes
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		BookMarkListFragment.OnListChangedListener, FeedbackFragment.Callback {

	private DrawerLayout drawerLayout;
	private MenuItem selectedMenuItem;
	private int selectedNavItemId; // prevents re-loading the same fragment over and over
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Created with the activity on the UI thread, so the delayed fragment swaps posted from the
	 * drawer run back on that thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ItemIds.activityMain);

		SharedPreferences settings = getSharedPreferences("bookmark", Context.MODE_PRIVATE);
		// Until the welcome flag is set in the private bookmark preferences, every launch opens
		// the welcome screen.
		boolean showWelcome = !settings.getBoolean(getString(StringIds.welcomeDoneKey), false);
		if (showWelcome) {
			// onActivityResult matches this same request code.
			startActivityForResult(new Intent(this, WelcomeActivity.class), 3316);
		}

		// set up the action bar and navigation drawer
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		drawerLayout = findViewById(ViewIds.drawerLayout);
		NavigationView navigationView = findViewById(ViewIds.navigationView);
		navigationView.setNavigationItemSelectedListener(this);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringIds.drawerOpen,
				StringIds.drawerClose);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// set our main layout as required
		if (savedInstanceState == null) {
			selectedNavItemId = ViewIds.navBookshelf; // default fragment to show
		} else {
			selectedNavItemId = savedInstanceState.getInt("mNavItemId");
		}
		Menu menu = navigationView.getMenu();
		// The id must exist in the menu, because setChecked is called on the result without a null
		// check.
		selectedMenuItem = menu.findItem(selectedNavItemId);
		selectedMenuItem.setChecked(true);
		showFragmentForItem(selectedNavItemId);

		// remove the menu group that needs an update key
		if (TextUtils.isEmpty(AppUtils.getUpdateKey(this))) {
			menu.removeGroup(ViewIds.navOptionalGroup);
		}

		// check for update once a day
		checkForUpdate();
	}

	/**
	 * The timestamp is saved before the request is sent, so a failed or ignored request still
	 * waits a full day before the next attempt.
	 */
	private void checkForUpdate() {
		SharedPreferences settings = getSharedPreferences("bookmark", Context.MODE_PRIVATE);
		String lastUpdateCheck = getString(StringIds.lastUpdateCheckKey);
		long lastCheck = settings.getLong(lastUpdateCheck, 0);
		long checkTime = System.currentTimeMillis();
		// 1000 * 60 * 60 * 24 is 86,400,000 ms. That fits in an int before it is widened to long.
		long oneDay = 1000 * 60 * 60 * 24; // check for an update once every 24h
		if (checkTime - lastCheck > oneDay) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(lastUpdateCheck, checkTime);
			editor.apply();

			int versionCode;
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// If the package lookup fails, the version code becomes -1, which skips the
				// network check below.
				versionCode = pInfo.versionCode;
			} catch (Exception ignored) {
				versionCode = -1;
			}

			// Copied into an effectively final local so the callback can read it.
			int appVersion = versionCode;
			if (appVersion >= 0) {
				BookmarkApi.versionRequest(AppUtils.getOrCreateInstallationId(this)).enqueueString(new StringCallback() {
					@Override
					public void onFailure(Response response) {
						// do nothing
					}

					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							return;
						}

						// response is versionCode:value
						String[] vals = result.split(":");
						if (vals.length == 2) {
							int networkVersion;
							try {
								networkVersion = Integer.parseInt(vals[1]);
							} catch (NumberFormatException ignored) {
								return; // don't notify
							}

							// Only a strictly higher server version prompts; an equal or lower one
							// does nothing.
							if (networkVersion > appVersion) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								builder.setTitle(StringIds.updateTitle).setMessage(StringIds.updateMessage)
										.setNegativeButton(StringIds.updateLater, null).setPositiveButton(StringIds.updateNow,
										new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int which) {
												try {
													Intent intent = new Intent(Intent.ACTION_VIEW);
													// The market scheme opens the store listing for this
													// package. If no activity handles it, a toast
													// reports that the store is missing.
													intent.setData(Uri.parse("market://details?id=ac.robinson.bookmark"));
													startActivity(intent);
												} catch (ActivityNotFoundException ignored) {
													Toast.makeText(getApplicationContext(), StringIds.marketMissing, Toast.LENGTH_SHORT).show();
												}
											}
										});
								builder.show();
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true without reloading when the current item is tapped again. Otherwise it closes
	 * the drawer and swaps the fragment after 250 ms, and returning false leaves the highlight to
	 * the manual setChecked calls.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		final int navItemId = menuItem.getItemId();
		if (navItemId != selectedNavItemId) {
			if (navItemId != ViewIds.navScan) { // scan code is never selected (opens external activity)
				// store the selected item so we know not to reload this fragment if it is pressed again
				if (selectedMenuItem != null) {
					selectedMenuItem.setChecked(false);
				}
				selectedMenuItem = menuItem;
				selectedMenuItem.setChecked(true);
				selectedNavItemId = navItemId;
			}
		} else { // don't do anything if the selected fragment is tapped again
			drawerLayout.closeDrawers();
			return true;
		}
		drawerLayout.closeDrawers();
		// The 250 ms delay lets the drawer finish closing before the fragment transaction runs.
		// The scan item goes through the same path to start its activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showFragmentForItem(navItemId);
			}
		}, 250L);
		return false;
	}

	/**
	 * Maps each drawer id to a fragment and its arguments. Scan starts the scanner activity
	 * instead, and an unknown id leaves the content unchanged.
	 */
	private void showFragmentForItem(int navItemId) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		if (navItemId == ViewIds.navBookshelf) {
			fragment = new BookMarkListFragment();
			args.putInt("title_resource", StringIds.bookshelfTitle);
			args.putInt("view_type", 1);
		} else if (navItemId == ViewIds.navBooklist) {
			fragment = new BookMarkListFragment();
			args.putInt("title_resource", StringIds.booklistTitle);
			args.putInt("view_type", 2);
		} else if (navItemId == ViewIds.navHelp) {
			fragment = new InfoFragment();
			args.putInt("title_resource", StringIds.helpTitle);
			args.putInt("text_resource", StringIds.helpText);
		} else if (navItemId == ViewIds.navAbout) {
			fragment = new InfoFragment();
			args.putInt("title_resource", StringIds.aboutTitle);
			args.putInt("text_resource", StringIds.aboutText);
		} else if (navItemId == ViewIds.navScan) { // show the barcode scanning activity when navbtn clicked
			Intent intent = new Intent(this, BarcodeScannerActivity.class);
			intent.putExtra("scan_mode", 4);
			startActivity(intent);
			return;
		} else if (navItemId == ViewIds.navLibrary) {
			fragment = new InfoFragment();
			args.putInt("title_resource", StringIds.libraryTitle);
			args.putInt("text_resource", StringIds.libraryText);
		} else if (navItemId == ViewIds.navFeedback) {
			fragment = new FeedbackFragment();
		} else if (navItemId == ViewIds.navMapSetup) {
			fragment = new MapSetupFragment();
		}

		// The content_frame tag is what onBackPressed uses to find the current fragment.
		if (fragment != null) {
			fragment.setArguments(args);

			// insert the fragment into the content frame
			getSupportFragmentManager().beginTransaction().replace(ViewIds.contentFrame, fragment, "content_frame").commit();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Rereads the preference because the welcome screen is what sets it. A result other than
		// OK, or a result without the flag set, closes the app.
		if (requestCode == 3316) {
			SharedPreferences settings = getSharedPreferences("bookmark", Context.MODE_PRIVATE);
			boolean showWelcome = !settings.getBoolean(getString(StringIds.welcomeDoneKey), false);
			if (resultCode != RESULT_OK || showWelcome) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onListChanged() {
		// nothing at the moment
	}

	@Override
	public void onFeedbackDone() {
		// Hides any keyboard still open over the focused view before switching back to the
		// bookshelf.
		View focussed = getCurrentFocus();
		if (focussed != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focussed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// the bookshelf becomes the checked item, so Feedback can be chosen again
		selectedMenuItem.setChecked(false);
		selectedMenuItem = ((NavigationView) findViewById(ViewIds.navigationView)).getMenu().findItem(ViewIds.navBookshelf);
		selectedMenuItem.setChecked(true);
		selectedNavItemId = ViewIds.navBookshelf;
		showFragmentForItem(ViewIds.navBookshelf);
	}

	@Override
	public void onBackPressed() {
		Fragment contentFragment = getSupportFragmentManager().findFragmentByTag("content_frame");
		if (contentFragment instanceof BookMarkListFragment) { // if our fragment needs a back press, we let it handle it
			// Back only leaves the screen when the list fragment reports that there was no action
			// mode to close.
			if (!((BookMarkListFragment) contentFragment).closeActionMode()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same key that onCreate reads on recreation.
		savedInstanceState.putInt("mNavItemId", selectedNavItemId);
		super.onSaveInstanceState(savedInstanceState);
	}
}
