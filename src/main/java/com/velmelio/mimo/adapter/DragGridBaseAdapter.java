package com.velmelio.mimo.adapter;

/**
 * dragAdapter implements this interface must implement method reorderItems,
 * setHideItem
 */

public interface DragGridBaseAdapter {
	
	/**
	 * reorder items according the drag and drop
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);
	
	/**
	 * Set the hide item when draging 
	 * 
	 * @param hidePosition
	 */
	public void setHideItem(int hidePosition);

}
