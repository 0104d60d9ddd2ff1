/*
 * Shows a credits screen that slides up when opened and slides down when closed; a tap on
 * made_by_dummy closes it, and the credit line is rendered from an HTML string resource.
 */
package com.garvatro.citibike;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class MadeByActivity extends Activity {
	
	@Override
	public void finish () {
		super.finish();
    	// Set right after finish so slide_down replaces the default exit animation.
    	overridePendingTransition(0, R.anim.slide_down);
	}
	
	@Override 
	protected void onCreate (Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_up, 0);
		setContentView(R.layout.made_by_activity);
		
		//Any touch of the screen continues to the app
		findViewById(R.id.made_by_dummy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
		});
		
		  TextView textView = (TextView)findViewById(R.id.made_by_fueled);
		  textView.setText(Html.fromHtml(getString(R.string.made_by)));

	}
}
