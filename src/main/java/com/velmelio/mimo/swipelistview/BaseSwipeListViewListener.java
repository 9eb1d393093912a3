/*
 * Every callback except onChangeSwipeMode returns without any effect, so a subclass passed to
 * SwipeListView.setSwipeListViewListener reacts only to the events it overrides.
 */
package com.velmelio.mimo.swipelistview;

/**
 * Empty SwipeListViewListener: callers override only the callbacks they need.
 */
public abstract class BaseSwipeListViewListener implements SwipeListViewListener {
	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	/**
	 * SwipeListView passes x as the front view's clamped translation, between minus the back
	 * view's width and 0.
	 */
	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	/**
	 * SwipeListView calls this for a tap on a row that is not open, and onClickBackView for a tap
	 * on the bare back view of the open row.
	 */
	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/** -1: the row keeps the list's own swipe mode. */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}
}
