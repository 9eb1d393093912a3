package com.velmelio.mimo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.velmelio.mimo.adapter.DragGridBaseAdapter;

/**
 * GridView whose items can be dragged when its adapter is a DragGridBaseAdapter. A long press picks
 * an item up (the adapter hides it and a copy follows the finger); each cell the finger enters
 * moves the item there through reorderItems; lifting the finger shows all items again.
 */
public class DragGridView extends GridView {

	private DragGridBaseAdapter dragAdapter;
	private final int touchSlop;
	private int dragPosition = INVALID_POSITION;
	private boolean dragging;
	private float downX, downY, x, y, offsetX, offsetY;
	private Bitmap mirror;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			View item = getChildAt(dragPosition - getFirstVisiblePosition());
			if (item == null) {
				return;
			}
			dragging = true;
			if (item.getWidth() > 0 && item.getHeight() > 0) {
				mirror = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
				item.draw(new Canvas(mirror));
			}
			offsetX = downX - item.getLeft();
			offsetY = downY - item.getTop();
			dragAdapter.setHideItem(dragPosition);
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		dragAdapter = adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onDragEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onDragEvent(ev)) {
			// The grid's own handling of this gesture (pressed item, scrolling) ends here.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Returns true when the event belongs to a drag. */
	private boolean onDragEvent(MotionEvent ev) {
		x = ev.getX();
		y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(startDrag);
			downX = x;
			downY = y;
			dragPosition = pointToPosition((int) x, (int) y);
			if (dragAdapter != null && dragPosition != INVALID_POSITION) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				if (Math.hypot(x - downX, y - downY) > touchSlop) {
					removeCallbacks(startDrag);
				}
				return false;
			}
			int position = pointToPosition((int) x, (int) y);
			if (position != INVALID_POSITION && position != dragPosition) {
				dragAdapter.reorderItems(dragPosition, position);
				dragAdapter.setHideItem(position);
				dragPosition = position;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (!dragging) {
				return false;
			}
			dragging = false;
			mirror = null;
			dragAdapter.setHideItem(-1);
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && mirror != null) {
			canvas.drawBitmap(mirror, x - offsetX, y - offsetY, null);
		}
	}
}
