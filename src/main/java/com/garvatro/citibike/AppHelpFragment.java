/*
 * Shows a static help screen: the fragment only inflates one layout and keeps no state.
 */
package com.garvatro.citibike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AppHelpFragment extends Fragment {
	@SuppressWarnings("unused")
	protected static final String TAG = "AppHelpFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.howitworks_app_help, container, false);
	}
}
