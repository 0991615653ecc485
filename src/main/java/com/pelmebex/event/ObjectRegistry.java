/*
 * Holds items in a HashSet, so equal items are stored once and iteration order is not defined.
 * getItems returns the live set, not a copy.
 */
package com.pelmebex.event;

import java.util.HashSet;
import java.util.Set;

public class ObjectRegistry<T> implements ListenerList<T> {
	private Set<T> items = new HashSet<T>();

	@Override
	public Set<T> getItems() {
		return items;
	}

	@Override
	public void add(T item) {
		items.add(item);
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void remove(T item) {
		items.remove(item);
	}
}
