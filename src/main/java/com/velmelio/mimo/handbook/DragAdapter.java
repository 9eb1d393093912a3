package com.velmelio.mimo.handbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.adapter.DragGridBaseAdapter;

import java.util.ArrayList;

/**
 * The hand-book pages of EditorHandlerBookActivity, one image each, in an order the user can change
 * by dragging.
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private Context context;
	private ArrayList<EditorHandlerBookActivity.bean> list;
	private int hidePosition = -1;

	public DragAdapter(Context context, ArrayList<EditorHandlerBookActivity.bean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EditorHandlerBookActivity.bean getItem(int position) {
		return list.get(position);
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
			int height = (int) (120 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Glide.with(context).load(list.get(position).url).into(image);
		// The picked-up item leaves an empty cell while it is dragged.
		image.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
		return image;
	}

	/** Moves the page at oldPosition to newPosition; the pages between shift by one. */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		list.add(newPosition, list.remove(oldPosition));
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.hidePosition = hidePosition;
		notifyDataSetChanged();
	}
}
