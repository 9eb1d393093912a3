package com.velmelio.mimo.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velmelio.mimo.R;

/**
 * ListView whose rows slide their front view (id_front) to the left to reveal the back view, the
 * front's sibling underneath it. A tap on the revealed back view reports onClickBackView, a tap on
 * a closed row onClickFrontView, and a tap on the front of an open row closes it. At most one row
 * is open.
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener listener;
	private final int touchSlop;
	private float downX, downY, startTranslation;
	private int downPosition = INVALID_POSITION;
	private int openPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping, scrolled;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Every notifyDataSetChanged of the adapter is reported as onListChanged. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		openPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (listener != null) {
						listener.onListChanged();
					}
				}
			});
		}
	}

	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.id_front);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
		if (openPosition != INVALID_POSITION && listener != null) {
			listener.onClosed(openPosition, false);
		}
		openPosition = INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onSwipeEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onSwipeEvent(ev)) {
			// The list's own handling of this gesture (pressed row, scrolling) ends here.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Returns true when the event belongs to a swipe or a tap of a row. */
	private boolean onSwipeEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			scrolled = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = downPosition == INVALID_POSITION ? null
					: getChildAt(downPosition - getFirstVisiblePosition()).findViewById(R.id.id_front);
			if (openPosition != INVALID_POSITION && openPosition != downPosition) {
				closeOpenedItems();
			}
			startTranslation = downFront == null ? 0 : downFront.getTranslationX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downFront == null || scrolled) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping) {
				if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
					scrolled = true;
					return false;
				}
				if (Math.abs(dx) <= touchSlop || listener == null) {
					return false;
				}
				swiping = true;
				if (startTranslation == 0) {
					listener.onStartOpen(downPosition, 0, false);
				} else {
					listener.onStartClose(downPosition, false);
				}
			}
			float x = Math.max(-backWidth(), Math.min(0, startTranslation + dx));
			downFront.setTranslationX(x);
			listener.onMove(downPosition, x);
			return true;
		case MotionEvent.ACTION_UP:
			if (downFront == null || scrolled || listener == null) {
				return false;
			}
			if (swiping) {
				swiping = false;
				if (downFront.getTranslationX() < -backWidth() / 2f) {
					downFront.setTranslationX(-backWidth());
					openPosition = downPosition;
					listener.onOpened(downPosition, false);
				} else {
					downFront.setTranslationX(0);
					if (openPosition == downPosition) {
						openPosition = INVALID_POSITION;
					}
					listener.onClosed(downPosition, false);
				}
			} else if (openPosition != downPosition) {
				listener.onClickFrontView(downPosition);
			} else if (onBackView(ev.getX())) {
				listener.onClickBackView(downPosition);
			} else {
				closeOpenedItems();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				downFront.setTranslationX(startTranslation);
				swiping = false;
			}
			return false;
		}
		return false;
	}

	/** The front's first sibling in the row, or null. */
	private View backView() {
		ViewGroup row = (ViewGroup) downFront.getParent();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) != downFront) {
				return row.getChildAt(i);
			}
		}
		return null;
	}

	private int backWidth() {
		View back = backView();
		return back == null ? 0 : back.getWidth();
	}

	/** Whether x (list coordinates) falls on the part of the back view the front leaves bare. */
	private boolean onBackView(float x) {
		View back = backView();
		if (back == null) {
			return false;
		}
		float backLeft = leftInList(back);
		float frontRight = leftInList(downFront) + downFront.getWidth();
		return x >= Math.max(backLeft, frontRight) && x < backLeft + back.getWidth();
	}

	private float leftInList(View v) {
		float left = 0;
		for (View p = v; p != this; p = (View) p.getParent()) {
			left += p.getLeft() + p.getTranslationX();
		}
		return left;
	}
}
