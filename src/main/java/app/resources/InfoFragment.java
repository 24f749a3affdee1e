/*
 * Shows a titled page of HTML text. The caller puts string resource ids in the arguments under
 * title_resource and text_resource, and onCreateView uses them to set the activity title, render
 * the text as HTML and apply the icon font to it.
 */
package app.resources;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bookmark.support.FontLoader;
import app.bookmark.support.SafeLinkMovementMethod;

public class InfoFragment extends Fragment {

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ItemIds.fragmentInfo, container, false);
		Activity activity = getActivity();
		Bundle arguments = getArguments();
		// Without a host activity or arguments, the inflated layout is still returned, but its
		// text is left unset and the title is unchanged.
		if (activity != null && arguments != null) {
			// Both keys must be set: Bundle.getInt returns 0 when a key is absent, and
			// getString(0) throws Resources.NotFoundException.
			activity.setTitle(getString(arguments.getInt("title_resource")));
			int infoTextResourceId = arguments.getInt("text_resource");
			TextView infoText = (TextView) view.findViewById(ViewIds.info_text);
			// The single-argument Html.fromHtml is deprecated on newer Android releases; the
			// annotation on this method silences that warning.
			infoText.setText(Html.fromHtml(getString(infoTextResourceId)));
			infoText.setMovementMethod(SafeLinkMovementMethod.getInstance());
			infoText.setTypeface(FontLoader.load(activity, getString(StringIds.icon_font)));
		}
		return view;
	}
}
