/*
 * Draws a stroked, light-blue polyline whose visible shape is driven by a PathAnimation.
 * animateIntro builds a fixed path and starts that animation on this view. onDraw then paints
 * whatever path the animation currently reports.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedIntroView extends View {

    private Path rightArrowPath;
    private Paint arrowPaint = new Paint();
    private PathAnimation rightArrowPathAnimation;

    public AnimatedIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init the paint to draw the animations
        arrowPaint.setColor(0xff02b0f0);
        arrowPaint.setStrokeWidth(4);
        arrowPaint.setStyle(Paint.Style.STROKE);
    }

    public void animateIntro(float fromX, float fromY){
        // animate a path to the item
        rightArrowPath = new Path();
        // The path uses fixed pixel coordinates in this view's own space: 100,100 to 250,150, then
        // 50,50, then 50,150.
        rightArrowPath.moveTo(100,100);
        rightArrowPath.lineTo(250,150);
        rightArrowPath.lineTo(50,50);
        rightArrowPath.lineTo(50,150);
        rightArrowPathAnimation = new PathAnimation(this, rightArrowPath);
        rightArrowPathAnimation.setDuration(5000);
        startAnimation(rightArrowPathAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until animateIntro has run, no animation exists and nothing is drawn.
        if(rightArrowPathAnimation != null)
            canvas.drawPath(rightArrowPathAnimation.getCurrentPath(), arrowPaint);
    }
}
