/*
 * Applies custom typefaces from the assets/fonts folder to text views. It keeps a process-wide
 * cache of soft references so each font file is normally loaded once. Views call setCustomFont
 * from their constructors with their styleable array and the index of the font-name attribute.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class FontUtil {
	public static final String TAG = "FontUtil";
	
    /**
     * Soft references let the garbage collector drop cached typefaces under memory pressure.
     * getFont then reloads a dropped entry on the next request.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>(); 

    public static Typeface getFont(Context context, String name) { 
        // All cache access is inside one lock, so concurrent callers cannot both load the same
        // font.
        synchronized (fontCache) { 
            if (fontCache.get(name) != null) { 
                SoftReference<Typeface> ref = fontCache.get(name); 
                if (ref.get() != null) { 
                    return ref.get(); 
                } 
            } 
 
            // A name such as "x.ttf" loads assets/fonts/x.ttf. A missing file throws, which the
            // private setCustomFont catches.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name); 
 
            fontCache.put(name, new SoftReference<Typeface>(typeface)); 
 
            return typeface; 
        } 
    }
    
	public static void setCustomFont(View target, Context appContext, AttributeSet settingSet, final int[] fontableTextView, int styleIndex) {
		TypedArray array = appContext.obtainStyledAttributes(settingSet, fontableTextView);
		String customFont = array.getString(styleIndex);
		setCustomFont(target, appContext, customFont);
		// The TypedArray is recycled only after the font is applied, because customFont was read
		// from it.
		array.recycle();		
	}

	private static boolean setCustomFont(View textView, Context context, String customFont) {
			// A missing or empty attribute returns false and leaves the view's default typeface
			// unchanged.
			if (TextUtils.isEmpty(customFont)) {
				return false;
			}
 
			try {
				Typeface tf = FontUtil.getFont(context, customFont);
				if(textView instanceof TextView)
					((TextView) textView).setTypeface(tf);
				else
					((Button) textView).setTypeface(tf);
			} catch (Exception e) {
				Log.e(FontUtil.TAG, "Could not get typeface: " + customFont, e);
				return false;
			}
 
			return true;
	}
}
