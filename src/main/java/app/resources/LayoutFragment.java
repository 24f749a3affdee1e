/*
 * Inflates whatever layout id a caller stored through newInstance and shows it as the fragment's
 * view. It returns no view when the host or arguments are missing, or when memory runs out during
 * inflation.
 */
package app.resources;

import ac.robinson.bookmark.WelcomeActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class LayoutFragment extends Fragment {
	/**
	 * Stores the id in the arguments Bundle rather than a field, so it survives when the system
	 * recreates the fragment.
	 */
	public static LayoutFragment newInstance(int layoutId) {
		LayoutFragment fragment = new LayoutFragment();
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		Bundle arguments = getArguments();
		if (activity != null && arguments != null) {
			try {
				// A missing layoutId falls back to -1, which inflate rejects with
				// Resources.NotFoundException; that exception is not caught here.
				return inflater.inflate(arguments.getInt("layoutId", -1), container, false);
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError during inflation is handed to
				// WelcomeActivity.handleOutOfMemory, and the fragment then shows no view.
				WelcomeActivity.handleOutOfMemory(activity);
				return null;
			}
		} else {
			return null;
		}
	}
}
