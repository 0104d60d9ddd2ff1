/*
 * A Button with on and off visual states. Each state sets a left compound drawable and a text
 * colour. The drawable names and the on colour come from custom XML attributes, and the button
 * starts in the off state. Callers switch states with setSelectedOn and setSelectedOff.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.garvatro.citibike.R;

public class MenuButton extends Button {

    /**
     * Resource ids looked up by name; 0 means no drawable, and the setters then clear the left
     * drawable.
     */
    private int drawableLeft_on = 0;
    private int drawableLeft_off = 0;
    private int textColor_on = 0;
    private int textColor_off = 0;

    public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initSelectedOptions(context, attrs);
	}
	
	/**
	 * This constructor skips initSelectedOptions, so every state field keeps its zero default.
	 */
	public MenuButton(Context context) {
		super(context);
	}

	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initSelectedOptions(context, attrs);
	}

	public void initSelectedOptions(Context context, AttributeSet attrs){
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.com_garvatro_citibike_helpers_MenuButton);
		
		// get the drawables for the menu button
		String on_drawable, off_drawable;
		// Attributes are read by position: 0 is the on drawable name, 1 the off drawable name, and
		// 2 the on text colour. A name like "icon_x" becomes "drawable/icon_x", which
		// getIdentifier resolves in this app's package, returning 0 if not found.
		on_drawable = "drawable/" + styledAttributes.getString(0);
		off_drawable = "drawable/" + styledAttributes.getString(1);
		drawableLeft_on = getResources().getIdentifier(on_drawable, null, context.getPackageName());
		drawableLeft_off = getResources().getIdentifier(off_drawable, null, context.getPackageName());

		// the current text color is used as the off color
		textColor_off = getCurrentTextColor();

		// get the on text color
		String text_on_color = styledAttributes.getString(2);
		if(text_on_color != null){
			// Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on anything it cannot parse.
			textColor_on = Color.parseColor(text_on_color);
		} else {
			// Without an on colour, both states share the XML text colour.
			textColor_on = textColor_off;
		}

		// Called before recycling; this applies the off drawable and colour so the button starts
		// unselected.
		setSelectedOff();

		styledAttributes.recycle();
	}

    public void setSelectedOff(){
        if(drawableLeft_off > 0)
        	setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(drawableLeft_off), null, null, null);
        else
        	setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setTextColor(textColor_off);
    }

    public void setSelectedOn(){
        if(drawableLeft_on > 0)
        	setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(drawableLeft_on), null, null, null);
        else
        	setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setTextColor(textColor_on);
    }
}
