/*
 * A ring buffer in which top is the next slot to write and size counts the held items, up to the
 * array length. With capacity 2, pushing a, b and c overwrites a, and two pops then return c and
 * b. A zero-length array makes push throw.
 */
package com.calreto.gosexyandroid.util;

import java.util.EmptyStackException;

/**
 * A stack whose capacity is the backing array's length; a push onto a full stack drops the oldest.
 */
public class BoundedStack<T> {
	private final T[] items;
	private int top, size;

	public BoundedStack(T[] backing) {
		items = backing;
	}

	public void push(T item) {
		items[top] = item;
		top = (top + 1) % items.length;
		size = Math.min(size + 1, items.length);
	}

	public T pop() {
		if (size == 0)
			throw new EmptyStackException();
		top = (top + items.length - 1) % items.length;
		size--;
		T item = items[top];
		items[top] = null;
		return item;
	}

	public T peek() {
		return items[(top + items.length - 1) % items.length];
	}

	public boolean isEmpty() {
		return size == 0;
	}
}
