/*
 * Adapts a list of MoreItem objects for a list view, showing each item's label as plain text. Row
 * views are inflated from the given layout resource. They are reused through a holder kept in each
 * row's tag, so findViewById runs only once per row.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvatro.citibike.R;
import com.garvatro.citibike.models.MoreItem;

import java.util.List;

/** Provide additional content which supports the app */
public class MoreItemAdapter extends ArrayAdapter<MoreItem> {

	protected static final String TAG = "MoreItemAdapter";
	private Context mContext;
	private int mViewResourceId;
    private List<MoreItem> objects;

	public MoreItemAdapter(Context context, int viewResourceId,
			List<MoreItem> objects) {
		super(context, viewResourceId, objects);
		this.mContext = context;
        this.objects = objects;
        this.mViewResourceId = viewResourceId;
	}

	private static class MoreItemHolder {
		TextView label;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MoreItemHolder holder;
		// A null convertView means a new row is inflated and given a holder. A recycled row brings
		// back the holder saved earlier.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The null parent means the row's root layout parameters from XML are not applied
			// against the list.
			view = inflater.inflate(mViewResourceId, null);

			holder = new MoreItemHolder();
			holder.label = (TextView) view.findViewById(R.id.more_label);
			view.setTag(holder);
		} else {
			holder = (MoreItemHolder) view.getTag();
		}

		MoreItem item = objects.get(position);
        // The label is optional: a layout without more_label leaves the row blank rather than
        // failing.
        if(holder.label != null)
		    holder.label.setText(item.label);

		return view;
	}
}
