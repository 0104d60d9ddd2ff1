/*
 * Gives the marker child of this layout a short pop. It grows from nothing to 110% size, then
 * settles back to full size. The pivot is its bottom centre, so the marker seems to rise from the
 * point it marks.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.garvatro.citibike.R;

public class AnimatedIntroLayer extends RelativeLayout {

    public AnimatedIntroLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * perform an animation of the intro item to bring attention to the layer
     */
    public void animateIntros(){
        // Passing false lets each child keep its own interpolator and timing instead of sharing
        // the set's.
        AnimationSet spots = new AnimationSet(false);
        ScaleAnimation anim1 = new ScaleAnimation(
                0f,1.1f,
                0f,1.1f,
                Animation.RELATIVE_TO_SELF,.5f,  // pivot at the bottom center of the marker
                Animation.RELATIVE_TO_SELF,1f
        );
        anim1.setDuration(133);
        anim1.setInterpolator(new AccelerateInterpolator());
        spots.addAnimation(anim1);
        ScaleAnimation anim3 = new ScaleAnimation(
                1.1f,1f,
                1.1f,1f,
                Animation.RELATIVE_TO_SELF,.5f,  // pivot at the bottom center of the marker
                Animation.RELATIVE_TO_SELF,1f
        );
        anim3.setDuration(33);
        // The settle step starts 200 ms in, after the 133 ms growth has ended, and shrinks 1.1
        // back to 1 over 33 ms, so the pop is finished at about 233 ms.
        anim3.setStartOffset(200);
        anim3.setInterpolator(new AccelerateInterpolator());
        spots.addAnimation(anim3);
        // The marker must be a descendant of this layout, because findViewById searches only this
        // view's subtree.
        View spot = findViewById(R.id.intro_details_marker);
        spot.startAnimation(spots);
    }
}
