package com.velmelio.mimo.adapter;

import android.content.Context;

import com.velmelio.mimo.bean.PhotoBookBean.Shadings;

import java.util.List;

/**
 * The shadings of one category page: the same grid as ShandingAdapter.
 */
public class Penddant_GV_Shading_Adapter extends ShandingAdapter {

	public Penddant_GV_Shading_Adapter(List<Shadings> shadings, Context context, int index) {
		super(context, shadings);
	}
}
