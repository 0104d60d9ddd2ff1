/*
 * A TextView that takes its typeface from a custom XML attribute through FontUtil.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvatro.citibike.R;

public class FontableTextView extends TextView {
	
	/**
	 * Built without attributes, this view keeps the default typeface.
	 */
	public FontableTextView(Context context) {
		super(context);
	}

	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 is the font-name attribute of this view's styleable.
		FontUtil.setCustomFont(this, context, attrs, R.styleable.com_garvatro_citibike_helpers_FontableTextView, 0);
	}
	
	public FontableTextView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		FontUtil.setCustomFont(this, context, attrs, R.styleable.com_garvatro_citibike_helpers_FontableTextView, 0);		
	}
}
