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
 * On the continue button, this screen swaps itself for IntroDetailsFragment. In intro mode it is
 * replaced with no back stack entry; otherwise the details screen is layered on top and can be
 * popped with Back.
 */
public class SafetyTipsFragment extends SherlockFragment {

    public static final String INTRO_MODE = "INTRO_MODE";

    private Fragment detailsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // @analytics
        final EasyTracker easyTracker = EasyTracker.getTracker();
        easyTracker.sendView("safety_tips");

        // inflate
        View view = inflater.inflate(R.layout.safety_tips, container, false);

        // set details fragment
        this.detailsFragment = new IntroDetailsFragment();

        // set listener on continue button
        final View continueButton = view.findViewById(R.id.safety_tips_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // the details screen is already up: adding the same instance again is not allowed
                if (detailsFragment.isAdded()) {
                    return;
                }

                Bundle bundle = getArguments();

                // case: intro mode
                if (bundle != null && bundle.containsKey(INTRO_MODE)) {

                    // pass intro mode on to the details fragment
                    bundle = new Bundle();
                    bundle.putBoolean(INTRO_MODE, true);
                    detailsFragment.setArguments(bundle);

                    // get fragment manager
                    FragmentManager fragmentManager = getSherlockActivity().getSupportFragmentManager();

                    // replace this fragment with the details fragment
                    fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slideleft, R.anim.slideleftout)
                        .replace(R.id.activity_main_container, detailsFragment, "Details")
                        .commit();

                // case: not in intro mode
                } else {

                    // add fragment to activity and record transaction to back stack
                    getSherlockActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slideleft, R.anim.slideleftout, R.anim.sliderightin, R.anim.slideright)
                        .add(R.id.activity_main_container, detailsFragment, "Details")
                        .addToBackStack("Details")
                        .commit();

                }

            }

        });

        return view;

    }

}
