/*
 * Maps int ids to items in a SparseArray; put rejects an id holding a non-null item, so replacing
 * needs remove first, and get returns null for unknown ids.
 */
package com.norletia.picqas.util;

import android.util.SparseArray;

public class Library<T> {
	protected final SparseArray<T> mItems;

	public Library() {
		mItems = new SparseArray<T>();
	}

	public Library(int capacity) {
		mItems = new SparseArray<T>(capacity);
	}
	
	public void put(int id, T item) {
		final T previous = mItems.get(id);
		if (previous != null) {
			throw new IllegalArgumentException("ID: '" + id + "' is already associated with item: '" + previous.toString() + "'.");
		}
		mItems.put(id, item);
	}

	public void remove(int id) {
		mItems.remove(id);
	}
	
	public T get(int id) {
		return mItems.get(id);
	}
}
