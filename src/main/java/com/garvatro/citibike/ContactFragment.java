/*
 * Shows a contact screen whose buttons open a phone dialer, an email composer or a web page
 * through implicit intents. onCreateView inflates the layout and gives the main view group and
 * this fragment to ViewHelper. Clicks reach onClick, which chooses one handler by view id.
 */
package com.garvatro.citibike;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.garvatro.citibike.helpers.ViewHelper;

public class ContactFragment extends Fragment implements OnClickListener {
	protected static final String TAG = "ContactFragment";

	//////////////////////
	// OnClick Handlers //
	//////////////////////

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");

		// An id that matches none of the three cases does nothing, so a new button needs a case
		// here as well as in the layout.
		switch(v.getId()) {
		case R.id.contact_button_call:
			onClickCall();
			break;
		case R.id.contact_button_email:
			onClickEmail();
			break;
		case R.id.contact_button_web:
			onClickWeb();
			break;
		}
	}

	public void onClickCall() {
		Log.d(TAG, "onClickCall");

		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:15555550100"));
		// A device with no dialer, such as a tablet, has no app for the intent.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No app to dial with", e);
		}
	}

	public void onClickEmail() {
		Log.d(TAG, "onClickEmail");

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "help@rideshare.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, "NYC Bike Share");
		// The message/rfc822 type narrows the chooser to apps that handle email.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(email);
	}

	public void onClickWeb() {
		Log.d(TAG, "onClickWeb");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.rideshare.example"));
		startActivity(intent);
	}

	//////////////////////////////////
	// Fragment Lifecycle Callbacks //
	//////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container
		View v = inflater.inflate(R.layout.contact, container, false);

		// onClick expects clicks from the three contact buttons inside this group.
		ViewHelper.setButtonClickHandler(this, (ViewGroup) v.findViewById(R.id.contact_main));

		return v;
	}
}
