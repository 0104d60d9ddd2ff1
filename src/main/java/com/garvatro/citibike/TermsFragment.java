/*
 * Shows the terms from the terms.html asset as HTML with tappable links. DONE records when the
 * user accepted and then moves on to the safety tips in intro mode. The acceptance time is stored
 * under TERMS_DATE in TERMS_PREFS, and SafetyTipsFragment replaces this screen in the main
 * activity container with a slide animation.
 */
package com.garvatro.citibike;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garvatro.citibike.helpers.FileHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class TermsFragment extends SherlockFragment {
	public static final String TERMS_PREFS = "TERMS_PREFS";
	public static final String TERMS_DATE = "TERMS_DATE";
	
	private Fragment safetyTipsFragment;
	
	public TermsFragment() {
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A screen view is reported every time the view is created, including after recreation.
		EasyTracker.getTracker().sendView("terms");

        View rootView = inflater.inflate(R.layout.terms, container, false);
		
		// Load the text from the html document
		BufferedReader in = null;
		try {
			StringBuffer buf = new StringBuffer();
			InputStream json = getActivity().getAssets().open("terms.html");
			in=new BufferedReader(new InputStreamReader(json));
			String str;
			// Lines are appended without their terminators, so the HTML reaches fromHtml as one
			// joined string.
			while ((str=in.readLine()) != null) {
				buf.append(str);
			}

			TextView tv = (TextView)rootView.findViewById(R.id.terms_textview);
			tv.setText(Html.fromHtml(buf.toString()));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} 
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			FileHelper.close(in);
		}

		// A fresh target fragment is created each time the view is inflated, so the DONE handler
		// always has one to show.
		safetyTipsFragment = new SafetyTipsFragment();
		
		// Handle the DONE button
		rootView.findViewById(R.id.terms_done).setOnClickListener(
			new OnClickListener() {
				public void onClick(View view) {
					SherlockFragmentActivity activity = getSherlockActivity();

					// Store that the user has viewed the terms
					SharedPreferences.Editor editor = activity.getSharedPreferences(TERMS_PREFS, Context.MODE_PRIVATE).edit();
					// The acceptance time is stored as milliseconds since the epoch and committed
					// before the screen changes.
					editor.putLong(TERMS_DATE, (new Date()).getTime());
					editor.commit();
					
					// New screen
					final android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					
					final Bundle arguments = new Bundle();
					arguments.putBoolean(SafetyTipsFragment.INTRO_MODE, true);
					// Arguments must be set before the fragment becomes active, because
					// setArguments on an active fragment throws. That is why this runs before
					// replace and commit.
					safetyTipsFragment.setArguments(arguments);
			        
					ft.setCustomAnimations(R.anim.slideleft, R.anim.slideleftout); 
					// replace removes this terms fragment from the container. The tag lets the
					// safety tips fragment be found by name later.
					ft.replace(R.id.activity_main_container, safetyTipsFragment, "SafetyTips");
							
					ft.commit();
				}
			}
		);
        
        return rootView;
    }
}
