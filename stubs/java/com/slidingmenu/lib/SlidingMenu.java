/*
 * Stand-in for the SlidingMenu library (not served by any registry): a small working
 * replacement. attachToActivity moves the activity's content into this view, setMenu inflates the
 * menu layout behind it, and showMenu/showContent open and close the menu by moving the content
 * aside so that only the behind offset of it stays visible. Swipes, shadow and fade are not
 * drawn; their setters keep their values.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing = false;
    private boolean slidingEnabled = true;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int shadowDrawable;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes the activity's content view into this menu and puts the menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, so the content view is always moved, as SLIDING_CONTENT does; the
        // library's SLIDING_WINDOW moves the whole window instead.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // The content jumps aside at once, where the library's showMenu slides it over with an
        // animation.
        above.setTranslationX(width - behindOffset);
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }
}
