/*
 * Container contract whose getItems returns a Set, so under equals an item is held at most once.
 */
package com.pelmebex.event;

import java.util.Set;

public interface ListenerList<T> {

	Set<T> getItems();

	void add(T item);

	void clear();

	void remove(T item);
}
