package com.velmelio.mimo.adapter;

import android.content.Context;

/**
 * The page-count list of PageCountAdapter for a book whose product is not given: the rows show the
 * page counts and no prices.
 */
public class AddPagesAdapter extends PageCountAdapter {

	public AddPagesAdapter(Context context, int[] data) {
		super(context, data, 0, 0, 0);
	}
}
