/*
 * Feeds a horizontal strip of square thumbnails loaded by Glide. One index is highlighted by a
 * coloured background that shows around the picture.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A thumbnail per image path; the selected one is framed.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	/**
	 * -1 means no thumbnail is framed.
	 */
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The caller refreshes the list with notifyDataSetChanged. */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The padding is a twentieth of the side, e.g. 12 px of a 240 px cell at density 3.
			// The background shows through this padding as the frame.
			image.setPadding(size / 20, size / 20, size / 20, size / 20);
		}
		// Set again on every row, so a recycled view does not keep an old frame.
		image.setBackgroundColor(position == selectIndex ? Color.rgb(0xff, 0x8c, 0x00) : Color.TRANSPARENT);
		Glide.with(context).load(paths.get(position)).into(image);
		return image;
	}
}
