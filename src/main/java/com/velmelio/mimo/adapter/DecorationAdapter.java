/*
 * Shows a grid of decorations preceded by one fixed leading cell, so each adapter position is one
 * more than the index into the decoration list. Position 0 shows a local drawable with the text
 * and progress bar hidden. Other positions load the decoration image through Glide, and show a
 * progress bar when the public map holds true for that position, so callers can flag cells and
 * refresh the view.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Decoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecorationAdapter extends BaseAdapter {
	private List<Decoration> decorations;
	LayoutInflater inflater;
	private Context context;
	public Map<Integer, Boolean> map;

	public DecorationAdapter(Context context, List<Decoration> decorations) {
		this.context = context;
		this.decorations = decorations;
		inflater = LayoutInflater.from(context);
		// The map is keyed by adapter position, 0 through decorations.size() inclusive, and every
		// entry starts false; with 3 decorations it holds keys 0 to 3, matching a getCount() of 4.
		map = new HashMap<Integer, Boolean>();
		for (int i = 0; i <= decorations.size(); i++) {
			map.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return decorations.size() + 1;
	}

	public void setDecorations(List<Decoration> decorations) {
		this.decorations = decorations;
	}

	@Override
	public Decoration getItem(int position) {
		// Position 0 has no decoration and returns null; position 2 returns decorations.get(1).
		return position == 0 ? null : decorations.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alldecoration_item, null);
			holder = new MyViewHolder();
			holder.tv_type = convertView.findViewById(R.id.tv_type);
			holder.item_bg = convertView.findViewById(R.id.item_bg);
			holder.pb = convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.item_bg.setImageResource(R.drawable.defanhui);
			holder.pb.setVisibility(View.GONE);
			holder.tv_type.setVisibility(View.GONE);
		} else {
			if (map.get(position)) {
				holder.pb.setVisibility(View.VISIBLE);
			} else {
				holder.pb.setVisibility(View.GONE);
			}
			holder.tv_type.setVisibility(View.GONE);
			Decoration decoration = decorations.get(position - 1);
			Glide.with(context)
					.load(com.velmelio.mimo.commom.MIMO.ASSETS + decoration.getUrl())
					.into(holder.item_bg);
		}
		return convertView;
	}

	class MyViewHolder {
		TextView tv_type;
		ImageView item_bg;
		ProgressBar pb;
	}
}
