/*
 * Base for bus subscribers. The bus calls handleEvent, which runs onEvent only while the
 * registered flag is set. A listener starts registered, and register() after unregister() helps
 * only while the bus still holds it.
 */
package com.pelmebex.event;

/**
 * 事件监听: EventBus#register(String, EventListener) subscribes it; unregister() stops
 * delivery, and the bus then drops the listener.
 */
public abstract class EventListener {

	/**
	 * volatile, so an unregister made on one thread is seen by the delivering thread at its next
	 * event.
	 */
	private volatile boolean registered = true;

	public abstract void onEvent(String key, Object value);

	public void register() {
		registered = true;
	}

	public void unregister() {
		registered = false;
	}

	/**
	 * Delivers the event while registered; false tells the bus to drop this listener.
	 */
	boolean handleEvent(String key, Object value) {
		if (!registered) {
			return false;
		}
		onEvent(key, value);
		return true;
	}
}
