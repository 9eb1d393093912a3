/*
 * Supplies square colour views for a grid, one per colour string; each view is built in code
 * rather than inflated.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Background colour swatches, one per "#RRGGBB" string, in list order.
 */
public class BackGroundAdapter extends BaseAdapter {
	private List<String> colors;
	private Context context;

	public BackGroundAdapter(List<String> colors, Context context) {
		this.colors = colors;
		this.context = context;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public String getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(context);
			// 40 dp in pixels: at density 2.0 a swatch is 80 by 80 pixels.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// The colour is set on every call, because a recycled view may still carry another colour.
		// parseColor throws IllegalArgumentException for a string it cannot read.
		convertView.setBackgroundColor(Color.parseColor(colors.get(position)));
		return convertView;
	}
}
