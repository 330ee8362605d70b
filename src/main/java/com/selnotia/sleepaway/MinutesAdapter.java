/*
 * Feeds a list view a repeating string array so it seems endless: the count is reported as the
 * largest int, and each position is wrapped onto the array by modulo. Rows are inflated from the
 * given layout only when no recycled view arrives. They are then styled with a color, a text size
 * chosen by showSmallText and the shared typeface.
 */
package com.selnotia.sleepaway;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * This is an adapter to the minutes list view. The items repeat so the list can be scrolled
 * endlessly.
 */
class MinutesAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;
	private String[] items;
	private boolean showSmallText;

	MinutesAdapter(Context context, int layoutResId, String[] items, boolean showSmallText) {
		super(context, layoutResId, items);
		this.items = items;
		this.layoutResId = layoutResId;
		this.context = context;
		this.showSmallText = showSmallText;
	}

	public String getItemText(int position) {
		// Wraps the position onto the array: with 51 items, position 173 gives index 173 % 51 =
		// 20.
		return this.items[position % this.items.length];
	}

	String[] getItems() {
		return this.items;
	}

	@Override
	public int getCount() {
		// Reporting the largest int lets the list scroll on as if it had no end; items must not be
		// empty, or the modulo throws.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return this.getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position % this.items.length);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontProvider fontProvider;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
		}

		fontProvider = new FontProvider(context);
		TextView text = (TextView) convertView.findViewById(R.id.listItemText);

		// A null entry leaves the row as inflated or recycled, with no new styling.
		if (this.items[position % this.items.length] != null) {
			text.setTextColor(ContextCompat.getColor(context, R.color.primary_light));
			if (this.showSmallText) {
				// getDimension returns pixels, so the size is set in pixels.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.list_text_size_small));
			} else
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.list_text_size));
			text.setText(this.items[position % this.items.length]);
			text.setTypeface(fontProvider.getTypeface());
		}

		return convertView;
	}
}
