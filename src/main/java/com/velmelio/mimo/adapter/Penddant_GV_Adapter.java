/*
 * Supplies one cell per decoration of a page. Each cell inflates the shared decoration item
 * layout. Glide loads its picture from the asset base joined to the decoration's relative Url.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Decoration;

import java.util.List;

/**
 * The decorations of one category page; position n is decorations[n] (no back entry, unlike
 * DecorationAdapter).
 */
public class Penddant_GV_Adapter extends BaseAdapter {
	private Context context;
	private List<Decoration> decorations;

	public Penddant_GV_Adapter(Context context, List<Decoration> decorations, int index) {
		this.context = context;
		this.decorations = decorations;
	}

	@Override
	public int getCount() {
		return decorations.size();
	}

	@Override
	public Decoration getItem(int position) {
		return decorations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.alldecoration_item, null);
			// The shared layout's label and progress bar are hidden once, at inflation, and
			// recycled cells keep them hidden.
			convertView.findViewById(R.id.tv_type).setVisibility(View.GONE);
			convertView.findViewById(R.id.pb).setVisibility(View.GONE);
		}
		// MIMO.ASSETS is followed directly by the Url with no separator added between them.
		Glide.with(context).load(com.velmelio.mimo.commom.MIMO.ASSETS + decorations.get(position).getUrl())
				.into((ImageView) convertView.findViewById(R.id.item_bg));
		return convertView;
	}
}
