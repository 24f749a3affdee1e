package ac.robinson.bookmark;

import app.resources.StringIds;

import ac.robinson.bookmark.util.BookMarkProvider;
import ac.robinson.bookmark.util.BookRecord;
import ac.robinson.bookmark.util.BookmarkApi;
import ac.robinson.bookmark.util.BookmarkApi.ResponseStatus;

import app.bookmark.support.AppUtils;

import response.Response;

import callback.JsonCallback;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Looks up the item with the extra mms_id and stores it, returning RESULT_OK; any failure shows
 * the error toast and returns RESULT_CANCELED.
 */
public class SearchParserActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		String mmsId = getIntent().getStringExtra("mms_id");
		if (TextUtils.isEmpty(mmsId)) {
			closeWithError();
			return;
		}
		BookmarkApi.itemInfoRequest(2, mmsId, AppUtils.getOrCreateInstallationId(this)).enqueue(new JsonCallback() {
			@Override
			public void onFailure(Response response) {
				closeWithError();
			}

			@Override
			public void onSuccess(JSONObject result) {
				BookRecord record = BookRecord.fromJson(result);
				if (BookmarkApi.parseStatus(result) != ResponseStatus.OK || record == null) {
					closeWithError();
					return;
				}
				record.setCoverImageUrl(BookmarkApi.coverUrlFromIsbn(record.getIsbn()));
				getContentResolver().insert(BookMarkProvider.contentUri, record.toContentValues());
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void closeWithError() {
		Toast.makeText(this, StringIds.itemLoadError, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
