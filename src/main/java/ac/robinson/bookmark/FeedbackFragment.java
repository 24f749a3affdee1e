package ac.robinson.bookmark;

import app.resources.ItemIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import ac.robinson.bookmark.util.BookmarkApi;

import app.bookmark.support.AppUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * A text field and a send button. The hosting activity must implement Callback, which is told
 * once the feedback has been sent.
 */
public class FeedbackFragment extends Fragment {

	public interface Callback {
		void onFeedbackDone();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(StringIds.feedbackTitle);
		View rootView = inflater.inflate(ItemIds.fragmentFeedback, container, false);
		final EditText feedbackText = rootView.findViewById(ViewIds.feedbackText);
		rootView.findViewById(ViewIds.feedbackSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = feedbackText.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(getActivity(), StringIds.feedbackEmpty, Toast.LENGTH_SHORT).show();
					return;
				}
				BookmarkApi.feedbackRequest(text, AppUtils.getOrCreateInstallationId(getActivity()))
						.send(BookmarkApi.emptyCallback());
				Toast.makeText(getActivity(), StringIds.feedbackSent, Toast.LENGTH_SHORT).show();
				((Callback) getActivity()).onFeedbackDone();
			}
		});
		return rootView;
	}
}
