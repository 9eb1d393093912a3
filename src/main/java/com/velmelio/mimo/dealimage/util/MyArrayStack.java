package com.velmelio.mimo.dealimage.util;

import java.util.Stack;

/**
 * Undo stack of the card text: getFirst is the latest entry still on it.
 */
public class MyArrayStack<T> extends Stack<T> {

	public T getFirst() {
		return peek();
	}
}
