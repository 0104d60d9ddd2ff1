package com.garvatro.citibike.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Grows once so that it reaches the bottom of the window.
 */
public class FooterView extends LinearLayout {

    /** Controls whether we've adjusted the footer's size yet (only do it once) */
    private boolean hasResized = false;

    /**
     * Keep track of the size of the device's window. We do this so
     * that we can expand the footer to fit all the way to the bottom.
     */
    private int windowHeight;

    public FooterView(Context context) {
        super(context);
        init(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
	private void init(Context context) {
        Point size = new Point();

        // if we're in the layout editor just short-circuit this and trust the xml
        if(isInEditMode()){
            // In edit mode the height is usually 0 before layout, so the XML size is used.
            windowHeight = getHeight();
            return;
        }

        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // newer devices use the size method
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            display.getSize(size);
            windowHeight = size.y;
        } else {
            windowHeight = display.getHeight();  // deprecated
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set first, because setLayoutParams below triggers a new layout and draw that must not
        // resize again.
        if(!hasResized){
            hasResized = true;

            // find absolute location on screen to determine overlap
            int[] locationOnScreen = new int[2];
            this.getLocationOnScreen(locationOnScreen);

            // read the margins defined by the xml layout
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;
            int topMargin = params.topMargin;
            int bottomMargin = params.bottomMargin;

            // expand the footer from its top to the bottom of the page
            int footerHeight = windowHeight - locationOnScreen[1];

            // Never shrink below the current height, e.g. when the view starts past the window
            // bottom.
            if (footerHeight < getHeight()){
                footerHeight = getHeight();
            }

            // LinearLayout params assume the parent is a LinearLayout.
            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    footerHeight
            );

            // keep the margins the same as previously defined by XML
            footerParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            this.setLayoutParams(footerParams);
        }
        super.onDraw(canvas);
    }
}
