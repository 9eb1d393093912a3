/*
 * A change to the adapter's data only marks the row as stale. The next layout then discards every
 * child, builds one fresh view per item with a null convertView, and places them side by side from
 * x = 0. It sums their widths into contentWidth, which bounds all scrolling. Drags and flings
 * arrive through a GestureDetector that receives every touch. A fling runs on a Scroller that
 * computeScroll advances on each frame.
 */
package com.velmelio.mimo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row, left to right, scrolled sideways by dragging or flinging. A tap on an
 * item reports it to the OnItemClickListener. Without an exact height it takes its first item's.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	private int contentWidth;
	/** The last requested scroll position; applied again once the items are laid out. */
	private int wantedX;
	private final Scroller scroller;
	private final GestureDetector gesture;
	/**
	 * Both callbacks lead to a full rebuild on the next layout pass.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling still running. Returning true makes the detector
				// follow the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving left gives a
				// positive value and scrolls further right into the row.
				scrollTo(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The finger's velocity is negated for the same reason. The fling is bounded to
				// 0..maxScroll, so it cannot run past either end.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children keep their unscrolled positions, so the tap is moved into row
				// coordinates first. Child i is adapter item i because the children are added in
				// adapter order.
				float x = e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						return performItemClick(child, i, adapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Changing the adapter always forces a rebuild, even when the new adapter is null.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A height that is not exact takes the first item's height: the fixed height from its
		// layout params, else its natural height. resolveSize keeps it within an AT_MOST limit, so
		// a 120 px item under AT_MOST 200 gives 120, and under AT_MOST 80 gives 80.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			View first = adapter.getView(0, null, this);
			LayoutParams params = first.getLayoutParams();
			first.measure(MeasureSpec.UNSPECIFIED, params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(first.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			dataChanged = false;
			// No views are recycled; each rebuild asks the adapter for every item again.
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without params are as wide as their content and fill the row's height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getLayoutParams().width;
			// A fixed width in the params is used exactly, anything else gets the natural width;
			// the height is always the row's.
			child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
		// The last requested position is applied again now that contentWidth is known. With
		// content 1000 and width 400, maxScroll is 600, so a request for 800 shows 600; if the
		// content later grows to 1400, the stored 800 is reached.
		scrollTo(wantedX);
	}

	/** Scrolls so that x pixels of the row lie left of the view, kept within the row. */
	public void scrollTo(int x) {
		scrollTo(x, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// The unclamped request is kept so the next layout can honour it.
		wantedX = x;
		super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	private int maxScroll() {
		return Math.max(0, contentWidth - getWidth());
	}

	@Override
	public void computeScroll() {
		// This runs while the fling lasts, moving to the Scroller's current x and asking for
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is consumed here and never reaches the children, so items respond only
		// through onSingleTapUp.
		gesture.onTouchEvent(ev);
		return true;
	}
}
