/*
 * Lists drawable resources as square image views built in code, in array order.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image per drawable id, in array order.
 */
public class HorizontalListViewLowAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Protected so that a subclass can swap the array; getCount and getView always follow the
	 * current array.
	 */
	protected int[] ids;

	public HorizontalListViewLowAdapter(Context context, int[] ids) {
		this.context = context;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// 80 dp in pixels. Views are recycled through convertView, and only their image is set
			// again.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		}
		image.setImageResource(ids[position]);
		return image;
	}
}
