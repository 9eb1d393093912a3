package com.velmelio.mimo.adapter;

import android.content.Context;

/**
 * The pendant grid: one image per drawable id; change swaps in another set.
 */
public class PendantAdapter extends HorizontalListViewLowAdapter {

	public PendantAdapter(Context context, int[] ids) {
		super(context, ids);
	}

	/** The caller refreshes the grid with notifyDataSetChanged. */
	public void change(int[] ids) {
		this.ids = ids;
	}
}
