/*
 * Adapts a list of FaqItem objects for a list view, showing each item's question as HTML-rendered
 * text. Row views are inflated from the given layout resource. Each row is reused through a holder
 * stored in its tag, so findViewById runs only once per row.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvatro.citibike.R;
import com.garvatro.citibike.models.FaqItem;

import java.util.List;

/** Provide additional content which supports the app */
public class FaqItemAdapter extends ArrayAdapter<FaqItem> {

	protected static final String TAG = "FaqItemAdapter";
	private Context mContext;
	private int mViewResourceId;
    private List<FaqItem> objects;

	/**
	 * The two Drawable arguments are accepted but not stored.
	 */
	public FaqItemAdapter(Context context, int viewResourceId,
			List<FaqItem> objects, Drawable defaultIcon, Drawable selectedIcon) {
		super(context, viewResourceId, objects);
		this.mContext = context;
        this.objects = objects;
        this.mViewResourceId = viewResourceId;
	}

	private static class FaqItemHolder {
		TextView label;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FaqItemHolder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder is attached. Otherwise the holder saved earlier is read back from the tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row's root layout parameters from XML are not
			// applied against the list.
			view = inflater.inflate(mViewResourceId, null);

			holder = new FaqItemHolder();
			holder.label = (TextView) view.findViewById(R.id.more_label);
			view.setTag(holder);
		} else {
			holder = (FaqItemHolder) view.getTag();
		}

		FaqItem item = objects.get(position);
        // The label is optional: a row layout without the more_label id simply shows nothing.
        if(holder.label != null)
		    holder.label.setText(Html.fromHtml(item.question));

		return view;
	}
}
