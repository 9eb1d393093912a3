/*
 * Callback interface for swipe-list events: rows opening, closing and moving, clicks on a row's
 * front and back views, dismissals, choice-mode changes and reaching the first or last item.
 * onChangeSwipeMode is the one method that returns a value.
 */
package com.velmelio.mimo.swipelistview;

public interface SwipeListViewListener {
	public void onOpened(int position, boolean toRight);

	public void onClosed(int position, boolean fromRight);

	public void onListChanged();

	public void onMove(int position, float x);

	public void onStartOpen(int position, int action, boolean right);

	public void onStartClose(int position, boolean right); 

	public void onClickFrontView(int position);

	public void onClickBackView(int position);

	public void onDismiss(int[] reverseSortedPositions);
    
	public int onChangeSwipeMode(int position);
	
	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();

	public void onFirstListItem();

	public void onLastListItem();
}
