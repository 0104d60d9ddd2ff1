/*
 * Checks the first screen of a fresh install: without any harness preparation, the activity shows
 * the terms text in a visible main container under a showing action bar.
 */
package com.garvatro.citibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void freshInstallShowsTermsUnderActionBar() {
        // The activity is built straight from Robolectric, so no terms have been accepted yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView terms = (TextView) activity.findViewById(R.id.terms_textview);
        assertTrue(terms.getText().toString().contains("Terms of Use"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_container).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
