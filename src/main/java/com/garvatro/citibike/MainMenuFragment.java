/*
 * Drawer menu that wires each MenuButton child of the menu_drawer layout to this fragment, keeps
 * one button highlighted and asks MainActivity to show the content for the chosen button.
 * currentPosition holds the selected button's view id: onCreateView sets it, setSelected updates
 * it on each click, and switchFragment passes it to MainActivity.switchContent.
 */
package com.garvatro.citibike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvatro.citibike.helpers.MenuButton;

public class MainMenuFragment extends Fragment implements OnClickListener {

	protected static final String TAG = "MainMenuFragment";

	/**
	 * View id of the highlighted MenuButton, also the value handed to switchContent; 0 means no
	 * button has been chosen yet.
	 */
	private int currentPosition = 0;	

	private void switchFragment(int position) {
		// Returns quietly when the fragment is detached, since the cast below needs the hosting
		// MainActivity.
		if (getActivity() == null)
			return;

		MainActivity ma = (MainActivity) getActivity();
		ma.switchContent(position);
	}


	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onClick(View v) {
	
		setSelected(v);
		switchFragment(currentPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.menu_list, null);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.menu_drawer);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View button = ll.getChildAt(i);
			// Exact class comparison, so views whose class is a subclass of MenuButton are
			// skipped.
			if (button.getClass() == MenuButton.class) {

				button.setOnClickListener(this);
				// The first MenuButton found is marked selected, so the initial selection follows
				// layout order; a recreated view marks the button already selected.
				if (currentPosition == 0 || currentPosition == button.getId()) {
					((MenuButton) button).setSelectedOn();
					currentPosition = button.getId();
				}
			}
		}
		return v;
	}

	public void setSelected(View view)
	{	
		MenuButton newS = (MenuButton)view;
		// Tapping the button already selected changes no highlight, though onClick still calls
		// switchFragment.
		if (currentPosition != newS.getId())
		{
			// Finds the previous button by its id in this fragment's view, which relies on
			// onCreateView having set currentPosition.
			MenuButton preS = (MenuButton)this.getView().findViewById(currentPosition);
			preS.setSelectedOff();
			newS.setSelectedOn();	
			currentPosition = newS.getId();
		}		
	}

	
}
