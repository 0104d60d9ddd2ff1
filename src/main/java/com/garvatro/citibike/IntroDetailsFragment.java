package com.garvatro.citibike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows intro details either as part of first-run intro or from a "more details" screen, chosen by
 * the INTRO_MODE argument.
 */
public class IntroDetailsFragment extends SherlockFragment {
	
	public static final String INTRO_MODE = "INTRO_MODE";

	/**
	 * Creates the layout based on whether it is the intro or the
	 * more details
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		EasyTracker.getTracker().sendView("intro_details");
		
		View baseView = inflater.inflate(R.layout.intro_details, container, false);
		
		final Bundle bundle = getArguments();

		//Bring back to the origin level
		baseView.findViewById(R.id.intro_details_continue).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getSherlockActivity();
				
				//If this was called from the intro window then remove the intro
				if (bundle != null && bundle.containsKey(INTRO_MODE)) {
					mainActivity.disableIntroMode();
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					Fragment fragment = fragmentManager.findFragmentByTag("Details");
					// Assumes a fragment tagged "Details" exists; remove() with null would fail.
					fragmentManager.beginTransaction().setCustomAnimations(R.anim.slideleft, R.anim.fadeout).remove(fragment).commit();
				}
				
				// Otherwise, pressing done in more details
				else {
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					// Two pops undo two back-stack entries, returning past the screen that opened
					// this one.
					fragmentManager.popBackStack();
					fragmentManager.popBackStack();
					
				}
			}
		});
		
		return baseView;
	}
}
