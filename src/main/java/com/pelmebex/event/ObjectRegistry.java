package com.pelmebex.event;

import java.util.HashSet;
import java.util.Set;

public class ObjectRegistry implements ListenerList {
	private Set<Object> items = new HashSet<Object>();

	@Override
	public Set<Object> getItems() {
		// Returns the backing set itself, so changes callers make alter this registry.
		return items;
	}

	@Override
	public void add(Object item) {
		items.add(item);
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void remove(Object item) {
		items.remove(item);
	}
}
