/*
 * Shows a numeric rating as a horizontal row of star images. It is hidden when the rating is zero,
 * and it is rebuilt only when the rating changes. A rating with any fractional part ends in one
 * half star.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvatro.citibike.R;

public class CustomRatingBar extends LinearLayout {

        public CustomRatingBar(Context context) {
        this(context, null);
    }
    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the rating last drawn, so a repeated call with the same value skips rebuilding the
     * stars.
     */
    private Float mRatings = 0f;

    /** Used to set a formatted rating as a row of stars in the view. */
    public void setRatings(float ratings){
        if(ratings == 0f){
            setVisibility(View.GONE);
            // Resetting to zero ensures the next nonzero rating is drawn even if it equals the one
            // shown before hiding.
            mRatings = 0f;
        } else if(mRatings != ratings){
            setVisibility(View.VISIBLE);
            mRatings = ratings;
            removeAllViews();
            boolean needsHalf;
            // floor minus value is zero only for whole numbers. For 3.5 it gives 3 − 3.5 = −0.5,
            // so a half star is needed; for 3.2 it gives −0.2, which also yields a half star.
            float remaining = (float) Math.floor(ratings) - ratings;
            if (remaining == 0) {
                needsHalf = false;
            } else {
                needsHalf = true;
            }
            // ceil counts the fractional star as a slot. 3.5 becomes 4: the loop adds 3 full stars
            // and the last call adds a half. 3.0 becomes 3: the loop adds 2 full stars and the
            // last call adds a full one.
            int fullStars = (int) Math.ceil(ratings);
            // Add the stars now
            for (int i = 0; i < fullStars - 1; i++) {
                addFullStar(false);
            }
            addFullStar(needsHalf);
        }
    }

    private void addFullStar(boolean needsHalf){
        ImageView star = new ImageView(getContext());
        star.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        star.setImageResource(needsHalf? R.drawable.icon_star_half : R.drawable.icon_star_black);
        this.addView(star);
    }
}
