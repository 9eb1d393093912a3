/*
 * Feeds a list view with one row per AllDecoration group, showing the group's type text over an
 * image that Glide loads from the first Decoration in that group. Rows reuse their inflated views
 * through a view holder stored as the view's tag. Adapter positions map one to one onto the list
 * passed to the constructor.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.AllDecoration;
import com.velmelio.mimo.bean.Decoration;

import java.util.List;

public class AllDecorationAdapter extends BaseAdapter {
	private List<AllDecoration> allDecorations;
	private Context context;
	LayoutInflater inflater;

	public AllDecorationAdapter(Context context,
			List<AllDecoration> allDecorations) {
		this.context = context;
		this.allDecorations = allDecorations;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allDecorations.size();
	}

	@Override
	public AllDecoration getItem(int position) {
		return allDecorations.get(position);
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
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		AllDecoration type = allDecorations.get(position);
		// Only the group's first decoration supplies the thumbnail, its url appended to
		// MIMO.ASSETS; a group with an empty decoration list would make get(0) throw here.
		Glide.with(context)
				.load(com.velmelio.mimo.commom.MIMO.ASSETS
						+ type.getDecoration().get(0).getUrl())
				.into(holder.item_bg);
		holder.tv_type.setText(type.getType());
		return convertView;
	}

	class MyViewHolder {
		TextView tv_type;
		ImageView item_bg;
	}
}
