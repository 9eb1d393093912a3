/*
 * Builds grid cells in code and caches one per position, ignoring the views the grid offers for
 * reuse. Each cell loads its picture once through Util.imgExcute with a callback. Each cell also
 * reports taps together with its own check mark, so the caller can track the selection.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velmelio.mimo.dealimage.util.ImgCallBack;
import com.velmelio.mimo.dealimage.util.Util;

import java.util.List;

/**
 * Grid of the images of one folder. Each cell holds a thumbnail and a check mark, hidden at first;
 * a tap on a cell hands the cell, its position and its check mark to the OnItemClickClass, which
 * shows or hides the mark. Cells are kept per position, so a mark stays with its image.
 */
public class ImgsAdapter extends BaseAdapter {

	public interface OnItemClickClass {
		/**
		 * v is the tapped frame and imgbtn is that cell's check mark, which the callback shows or
		 * hides.
		 */
		void OnItemClick(View v, int Position, ImageButton imgbtn);
	}

	private Context context;
	private List<String> paths;
	private OnItemClickClass onItemClickClass;
	private Util util;
	/**
	 * Cells are keyed by position and never removed, so every cell built stays held for as long as
	 * the adapter lives.
	 */
	private SparseArray<View> cells = new SparseArray<View>();

	public ImgsAdapter(Context context, List<String> paths, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.paths = paths;
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored because reusing another position's cell would carry its picture
		// and check mark over to this one.
		View cell = cells.get(position);
		if (cell == null) {
			FrameLayout frame = new FrameLayout(context);
			// Cells are 100 dp tall, e.g. 300 px at density 3, and as wide as the column.
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			final ImageButton check = new ImageButton(context);
			check.setImageResource(android.R.drawable.checkbox_on_background);
			check.setBackgroundColor(0);
			// Not clickable, so a tap on the mark falls through to the frame's listener and
			// reports the same position.
			check.setClickable(false);
			// Hidden until the callback shows it, so a newly built cell always starts unselected.
			check.setVisibility(View.GONE);
			frame.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured position stays correct because each cached cell belongs to one
					// position for good.
					onItemClickClass.OnItemClick(v, position, check);
				}
			});
			util.imgExcute(image, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imgFile, Bitmap bitmap) {
					// The bitmap goes into the view handed back by the loader, which is the one
					// passed to imgExcute.
					imgFile.setImageBitmap(bitmap);
				}
			}, paths.get(position));
			cell = frame;
			cells.put(position, cell);
		}
		return cell;
	}
}
