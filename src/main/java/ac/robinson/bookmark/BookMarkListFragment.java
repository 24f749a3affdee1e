/*
 * Shows bookmark records from BookMarkProvider as a list of cards, loaded through a CursorLoader
 * and bound by the inner CursorAdapter. The list holds either the active records (viewType 1) or
 * the archived ones. The "view_type" argument read in onCreate picks the loader query, the
 * empty-list text, whether the add button and options menu appear, and whether each card shows a
 * found status. A long press on a card opens a contextual action mode whose selection lives in the
 * adapter; its delete and status actions write through BookMarkDatabaseHelper and then tell the
 * host activity through OnListChangedListener. Taps on items and on the add button launch
 * activities whose results come back to onActivityResult.
 */
package ac.robinson.bookmark;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ItemIds;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookMarkProvider;
import ac.robinson.bookmark.util.BookRecord;
import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.EllipsizingTextView;

import android.widget.CursorAdapter;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.bookmark.support.AppUtils;
import app.bookmark.support.BookMarkDatabaseHelper;
import app.bookmark.support.FontLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collection;
import java.util.HashMap;

public class BookMarkListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate and shared by the loader callbacks, the action mode callbacks and the
     * card listeners, so none of those may run before onCreate.
     */
    private BookMarkAdapter adapter;
    /**
     * Set from the "view_type" argument in onCreate; 1 selects the active list, and every other
     * value, including the -1 default, selects the archived list.
     */
    private int viewType = -1;
    /**
     * Colour captured from the first bound card and restored on unselected cards, because recycled
     * cards may still carry the selection colour.
     */
    private ColorStateList defaultCardColor = null;
    /**
     * Non-null only while the selection action mode is open; set by the long-click listener and
     * cleared in onDestroyActionMode.
     */
    private ActionMode actionMode = null;
    /**
     * Host activity, cast in onAttach; every action that changes the list reports through it.
     */
    OnListChangedListener listener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Active items are shown newest-added first, and archived items most recently completed
        // first; both queries exclude rows flagged deleted.
        if (viewType == 1) {
            return new CursorLoader(
                    getActivity(),
                    BookMarkProvider.contentUri,
                    BookMarkDatabaseHelper.itemProjection,
                    "isArchived==0 AND isDeleted==0", null,
                    "dateAdded DESC");
        } else {
            return new CursorLoader(
                    getActivity(),
                    BookMarkProvider.contentUri,
                    BookMarkDatabaseHelper.itemProjection,
                    "isArchived==1 AND isDeleted==0", null,
                    "dateCompleted DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    /**
     * Ends the action mode after 250 ms rather than at once; the null check runs when the delay
     * expires, so a mode already closed by then is left alone.
     */
    public void finishActionModeDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }, 250);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor, leaving an empty list until new data
        // arrives.
        adapter.swapCursor(null);
    }

    /**
     * Returns true only when an action mode was open and has been asked to finish, so a caller can
     * tell whether the event was used.
     */
    public boolean closeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives the multi-select action mode: the adapter's selected ids are the input to both
     * actions, and onDestroyActionMode is where the selection state is reset.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu built in onCreateActionMode is not changed
            // afterwards.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            int menuId = menuItem.getItemId();
            if (menuId == ViewIds.actionDelete) {

                // delete
                int selectedCount = 0;
                // Each helper call returns a count that is summed, so the toast appears only when
                // at least one row changed; the listener is told either way.
                for (Long itemId : adapter.getSelectedIds()) {
                    selectedCount += BookMarkDatabaseHelper.markDeleted(getActivity().getContentResolver(), itemId, true);
                }
                if (selectedCount > 0) {
                    Toast.makeText(getActivity(), StringIds.itemsDeleted, Toast.LENGTH_SHORT).show();
                }
                listener.onListChanged();
                finishActionModeDelayed();
                return true;

            } else if (menuId == ViewIds.actionUpdateStatus) {

                // update the status of the selected items
                int selectedCount = 0;
                for (Long itemId : adapter.getSelectedIds()) {
                    // Same count-and-toast pattern as the delete branch, applied through
                    // updateStatus to each selected id.
                    selectedCount += BookMarkDatabaseHelper.updateStatus(getActivity().getContentResolver(), itemId, false, true);
                }
                if (selectedCount > 0) {
                    Toast.makeText(getActivity(), StringIds.itemsStatusUpdated, Toast.LENGTH_SHORT).show();
                }
                listener.onListChanged();
                finishActionModeDelayed();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuIds.selectionMenu, menu);
            // The status action is hidden outside the active list, so archived items can only be
            // deleted in this mode.
            if (viewType != 1) {
                menu.findItem(ViewIds.actionUpdateStatus).setVisible(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar takes the action-mode colour on Lollipop and later while the mode is
                // open; onDestroyActionMode restores the default.
                getActivity().getWindow().setStatusBarColor(getResources().getColor(DimenIds.statusBarActionMode));
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection also calls notifyDataSetChanged, so highlighted cards redraw
            // in the default colour; nulling actionMode lets the next long press start a new mode.
            adapter.clearSelection();
            actionMode = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(DimenIds.statusBarDefault));
            }
        }
    };

    /**
     * The loader argument is not used; only the cursor is passed on to the adapter.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        // Empty-list text follows the same viewType split as the loader query.
        int emptyTextResource = viewType == 1 ? StringIds.emptyActiveList : StringIds.emptyArchivedList;
        AppUtils.setEmptyText(listView, getString(emptyTextResource), StringIds.primaryFont);
        listView.setSelector(DrawableIds.listSelector);
        // A zero divider height removes the divider lines between cards.
        listView.setDividerHeight(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 466: new item scan, 702: item lookup, 5346: search
        if (requestCode == 466 || requestCode == 702 || requestCode == 5346) {
            // Only an OK result resets the scroll and refreshes the list; a lookup result (702)
            // still goes on to the feedback below whatever its result code.
            if (resultCode == Activity.RESULT_OK) {
                // scroll back to the top and refresh the list
                getListView().scrollTo(0, 0);
                listener.onListChanged();
            }

            if (requestCode == 702) {
                String destinationKey = getString(StringIds.destinationResultKey);
                // Stays -1 when there is no intent or no extra, and in that case is sent in the
                // feedback as the string "-1".
                int destination = -1;
                if (intent != null && intent.hasExtra(destinationKey)) {
                    destination = intent.getIntExtra(destinationKey, -1);
                }

                BookmarkApi.sendFeedback("found", String.valueOf(destination), AppUtils.getOrCreateInstallationId(getActivity()));

                // The counter in the "bookmark" preferences rises by one per successful find, e.g.
                // a stored 4 becomes 5; a missing key counts as 0, so the first find stores 1.
                if (destination >= 0) {
                    // count successful finds
                    SharedPreferences settings = getActivity().getSharedPreferences("bookmark", Context.MODE_PRIVATE);
                    final String preferenceKey = getString(StringIds.foundCountKey);
                    final int searchCount = settings.getInt(preferenceKey, 0) + 1;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(preferenceKey, searchCount);
                    editor.apply();
                }
            }
        } else {
            // Other request codes pass to the superclass untouched.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails attachment at once if the host does not implement OnListChangedListener,
            // rather than at the first list change.
            listener = (OnListChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + OnListChangedListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give -1, which every viewType test treats as the archived list.
        viewType = (getArguments() != null) ? getArguments().getInt("view_type", -1) : -1;
        if (viewType == 1) {
            // Only the active list has an options menu.
            setHasOptionsMenu(true);
        }
        // initLoader calls onCreateLoader when no loader with id 0 exists yet, and that method
        // reads viewType, so viewType must be set above first.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        // The adapter starts with no cursor; onLoadFinished supplies one.
        adapter = new BookMarkAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ItemIds.fragmentList, container, false);
        // Without arguments the default book-list title is used; with arguments the
        // "title_resource" value is taken as given.
        int titleRes = (getArguments() != null) ? getArguments().getInt("title_resource") : StringIds.booklistTitle;
        getActivity().setTitle(getString(titleRes));
        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(ViewIds.addButton);
        // Only the active list gets the add button: a tap starts SearchActivity (request 5346) and
        // a long press starts the scanner with scan_mode 2 (request 466); both results refresh the
        // list in onActivityResult.
        if (viewType == 1) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    startActivityForResult(searchIntent, 5346);
                }
            });
            floatingActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent barcodeIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
                    barcodeIntent.putExtra("scan_mode", 2);
                    startActivityForResult(barcodeIntent, 466);
                    return true;
                }
            });
        } else {
            floatingActionButton.hide();
        }
        return view;
    }

    @Override
    public void onDetach() {
        // The action mode is finished before detaching because its callbacks call getActivity().
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDetach();
    }

    private class BookMarkAdapter extends CursorAdapter {

        /**
         * Maps list position to item id; a position counts as selected when it has an entry, which
         * lets bindView test the row being bound by its cursor position.
         */
        private HashMap<Integer, Long> selectedPositions = new HashMap<>();

        public BookMarkAdapter(Context context) {
            // No cursor at construction; the flag registers a content observer so changes to the
            // cursor's data are picked up.
            super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Runs only when a new row view is needed; bindView then fills the holder built here
            // for each cursor row.
            View view = inflater.inflate(ItemIds.listItem, parent, false);

            BookMarkViewHolder viewHolder = new BookMarkViewHolder();
            viewHolder.image = (SimpleDraweeView) view.findViewById(ViewIds.itemImage);
            viewHolder.title = (EllipsizingTextView) view.findViewById(ViewIds.itemTitle);
            viewHolder.subtitle = (TextView) view.findViewById(ViewIds.itemSubtitle);
            viewHolder.details = (TextView) view.findViewById(ViewIds.itemDetails);
            viewHolder.status = (TextView) view.findViewById(ViewIds.itemStatus);

            // Fonts are set once per new row view rather than on every bind: title, subtitle and
            // status use the primary font, and details use the details font.
            Typeface typeface = FontLoader.load(getActivity(), getString(StringIds.primaryFont));
            viewHolder.title.setTypeface(typeface);
            viewHolder.subtitle.setTypeface(typeface);
            Typeface typefaceLight = FontLoader.load(getActivity(), getString(StringIds.detailsFont));
            viewHolder.details.setTypeface(typefaceLight);
            viewHolder.status.setTypeface(typeface);

            CardView card = (CardView) view.findViewById(ViewIds.itemCard);
            // The listeners are shared by all rows; the holder stored as the card's tag is how
            // they find the row's item id and position.
            card.setOnClickListener(itemClickListener);
            card.setOnLongClickListener(itemLongClickListener);
            card.setTag(viewHolder);
            viewHolder.card = card;

            // The same holder is also the root view's tag, which is how bindView reaches it.
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            BookRecord record = BookRecord.fromCursor(cursor, BookMarkDatabaseHelper.itemProjection);

            BookMarkViewHolder viewHolder = (BookMarkViewHolder) view.getTag();
            // Id and position are refreshed on every bind because a recycled view may now show a
            // different row.
            viewHolder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            viewHolder.position = cursor.getPosition();

            Resources resources = getResources();

            // highlight selected items
            if (defaultCardColor == null) {
                // Captured before any selected colour is applied, so it holds the layout's own
                // card colour.
                defaultCardColor = viewHolder.card.getCardBackgroundColor();
            }
            if (isSelected(cursor.getPosition())) {
                viewHolder.card.setCardBackgroundColor(resources.getColor(DimenIds.cardSelected));
            } else {
                viewHolder.card.setCardBackgroundColor(defaultCardColor);
            }

            final String imageUri = record.getCoverImageUrl();
            // The placeholder is set first so a recycled card does not keep the previous row's
            // cover; with a URL the image fills the card with no background or padding, otherwise
            // the placeholder is centred on its background.
            viewHolder.image.setImageResource(DrawableIds.coverPlaceholder);
            if (!TextUtils.isEmpty(imageUri)) {
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.image.setBackgroundResource(0);
                viewHolder.image.setPadding(0, 0, 0, 0);
                viewHolder.image.setImageURI(Uri.parse(imageUri));
            } else {
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.image.setBackgroundResource(DrawableIds.coverPlaceholderBackground);
            }

            String displayText = record.getTitle();
            viewHolder.title.setText(displayText);

            boolean hasSubtitle = false;
            final String bookAuthor = record.getAuthor();
            if (!TextUtils.isEmpty(bookAuthor)) {
                viewHolder.subtitle.setText(bookAuthor);
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                hasSubtitle = true;
            } else {
                viewHolder.subtitle.setVisibility(View.GONE);
            }

            boolean hasDetails = false;
            final String bookPublisher = record.getPublisherAndYear();
            if (!TextUtils.isEmpty(bookPublisher)) {
                viewHolder.details.setText(bookPublisher);
                viewHolder.details.setVisibility(View.VISIBLE);
                hasDetails = true;
            } else {
                viewHolder.details.setVisibility(View.GONE);
            }

            // Title lines grow as the other text is hidden: author plus publisher gives 2 lines,
            // only one of them gives 3, and neither gives 5.
            if (hasSubtitle) {
                if (hasDetails) {
                    viewHolder.title.setMaxLines(2);
                } else {
                    viewHolder.title.setMaxLines(3);
                }
            } else {
                if (hasDetails) {
                    viewHolder.title.setMaxLines(3);
                } else {
                    viewHolder.title.setMaxLines(5);
                }
            }

            // Active rows hide the status text; archived rows show found or not found.
            if (viewType == 1) {
                viewHolder.status.setVisibility(View.GONE);
            } else {
                if (record.isFound()) {
                    int statusText = StringIds.statusFound;
                    int daysSince = AppUtils.daysSince(record.getDateCompleted());
                    // Days since completion: 0 shows the today text, 1 the yesterday text, and any
                    // other value the plain found text.
                    switch (daysSince) {
                        case 0:
                            statusText = StringIds.statusFoundToday;
                            break;
                        case 1:
                            statusText = StringIds.statusFoundYesterday;
                            break;
                        default:
                            break;
                    }
                    viewHolder.status.setText(statusText);
                } else {
                    viewHolder.status.setText(getString(StringIds.statusNotFound));
                }
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookMarkViewHolder viewHolder = (BookMarkViewHolder) v.getTag();
                // The item is reread from the database by id; if it no longer exists, the tap does
                // nothing.
                BookRecord record = BookMarkDatabaseHelper.getItem(getActivity().getContentResolver(), viewHolder.itemId);
                if (record != null) {
                    BookmarkApi.sendFeedback("started", record.getMmsId(), AppUtils.getOrCreateInstallationId(getActivity()));
                    Intent barcodeIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
                    barcodeIntent.putExtra("scan_mode", 3);
                    barcodeIntent.putExtra("destination_item", viewHolder.itemId);
                    // The result returns to onActivityResult as request 702, where the destination
                    // extra is reported and counted.
                    startActivityForResult(barcodeIntent, 702);
                }
            }
        };

        private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BookMarkViewHolder viewHolder = (BookMarkViewHolder) v.getTag();
                v.setSelected(true);

                // start the CAB using the ActionMode.Callback
                if (actionMode == null) {
                    // Only the first long press starts the mode; later ones add to the same
                    // selection.
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                }

                toggleSelection(viewHolder.position, viewHolder.itemId);

                // Toggling the only selected card off leaves a count of zero, which finishes the
                // mode, and onDestroyActionMode then clears the selection; otherwise the title
                // shows the quantity string for the count.
                int selectionCount = getSelectedCount();
                if (selectionCount > 0) {
                    actionMode.setTitle(getResources().getQuantityString(StyleIds.itemsSelected, selectionCount, selectionCount));
                } else {
                    actionMode.finish();
                }
                return true;
            }
        };

        /**
         * Called from onDestroyActionMode; the redraw resets highlighted cards.
         */
        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            // Counts the map's entries, one per selected position.
            return getSelectedIds().size();
        }

        public Collection<Long> getSelectedIds() {
            // Returns the map's live values view of selected item ids, in no fixed order.
            return selectedPositions.values();
        }

        public boolean isSelected(int position) {
            // Positions never put in the map return null and so count as unselected.
            return selectedPositions.get(position) != null;
        }

        /**
         * A second toggle on the same position removes it; each change triggers a redraw so the
         * card colour updates.
         */
        public void toggleSelection(int position, long itemId) {
            if (isSelected(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.put(position, itemId);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the cached child views and the row's id and position, and is set as the tag of both
     * the root view and the card.
     */
    private static class BookMarkViewHolder {
        public SimpleDraweeView image;
        public EllipsizingTextView title;
        public TextView subtitle;
        public TextView details;
        public TextView status;
        public int position;
        public long itemId;
        public CardView card;
    }

    /**
     * Implemented by the host activity and called after each change made here to the list's data.
     */
    public interface OnListChangedListener {
        void onListChanged();
    }
}
