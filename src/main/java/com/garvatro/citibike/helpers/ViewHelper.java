/*
 * Static helpers for Android views. They wire one click listener to buttons in nested layouts,
 * show alert dialogs with a single OK button, slide views in and out with animation resources, set
 * visibility on many views at once, and replace a background without losing padding. The two swap
 * methods start both animations together. They then post a callback to the calling thread's
 * looper, which hides the outgoing view once the animation's duration has passed.
 * setTabBackgrounds applies setBackground to each tab indicator.
 */
package com.garvatro.citibike.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.garvatro.citibike.R;

/**
 * The lint suppression covers the API 16 call to setBackground, which setBackground guards with a
 * version check.
 */
@SuppressLint("NewApi")
public class ViewHelper {

    /**
     * getClass().equals matches exact runtime classes only, so Button subclasses are not wired,
     * and only LinearLayout children are searched, not other ViewGroup types.
     */
    public static void setButtonClickHandler(OnClickListener listener, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getClass().equals(Button.class)) {
                viewGroup.getChildAt(i).setOnClickListener(listener);
            } else if (viewGroup.getChildAt(i).getClass().equals(LinearLayout.class)) {
                setButtonClickHandler(listener, (ViewGroup) viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Title and message are string resource IDs; the OK listener is empty, so pressing OK only
     * closes the dialog.
     */
    public static void showAlert(final Activity activity, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId).setTitle(titleId);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog as the resource-ID overload, but takes literal strings.
     */
    public static void showAlert(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void slideViewFromLeft(View view, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slideleft);
        // The view is made visible before the animation starts so the slide-in is drawn; a GONE
        // view would not show the animation.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void swapViewIn(Context context, final View showView, final View hideView) {
        Animation slideIn   = AnimationUtils.loadAnimation(context, R.anim.slideleft);
        Animation slideOut  = AnimationUtils.loadAnimation(context, R.anim.slideleftout);

        showView.setVisibility(View.VISIBLE);
        hideView.startAnimation(slideOut);
        showView.startAnimation(slideIn);

        // hideView stays visible while its exit animation runs and is set to GONE only after
        // slideIn's duration; clearing both animations afterwards drops their leftover transforms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideView.setVisibility(View.GONE);
                hideView.clearAnimation();
                showView.clearAnimation();
            }
        }, slideIn.getDuration());
    }

    public static void swapViewOut(Context context, final View showView, final View hideView) {
        Animation slideOut  = AnimationUtils.loadAnimation(context, R.anim.slideright);
        // Fill-after keeps the outgoing view at its final animated position until the delayed
        // runnable hides it, which avoids a flash back to its start position.
        slideOut.setFillAfter(true);
        Animation slideIn   = AnimationUtils.loadAnimation(context, R.anim.sliderightin);

        hideView.startAnimation(slideOut);
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(slideIn);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideView.setVisibility(View.GONE);
                hideView.clearAnimation();
                showView.clearAnimation();
            }
        }, slideOut.getDuration());
    }

    public static void updateVisibility(View[] views, int visibility) {
        // A null array is a no-op; a null element inside the array would still throw.
        if (views == null) {
            return;
        }

        for (int i=0; i<views.length; i++) {
            views[i].setVisibility(visibility);
        }
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own padding, so all
     * four values are saved first and restored afterwards; a view with 8px padding keeps 8px.
     */
    public static void setBackground(View view, Drawable drawable) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop    = view.getPaddingTop();
        int paddingRight  = view.getPaddingRight();
        int paddingLeft   = view.getPaddingLeft();

        // setBackground exists only from Jelly Bean (API 16); older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setTabBackgrounds(TabHost tabHost, int imgResource, Resources res) {
        for(int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // getDrawable is called once per tab, so each tab receives its own Drawable object.
            setBackground(tabHost.getTabWidget().getChildAt(i), res.getDrawable(imgResource));
        }
    }

}
