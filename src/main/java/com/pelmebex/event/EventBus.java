/*
 * Process-wide event bus that maps event-type strings to listeners held through weak references. A
 * dispatch calls each live listener for the type with the given data and clears the reference of
 * any listener whose handler returns false.
 */
package com.pelmebex.event;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 事件总线
 */
public class EventBus {
	/**
	 * Weak references leave a listener's lifetime to its owner; a listener held nowhere else may
	 * be collected and then silently stops receiving events.
	 */
	private final Map<String, Set<WeakReference<EventListener>>> listenersByKey = new HashMap<String, Set<WeakReference<EventListener>>>();
	
	/**
	 * Returns singleton instance
	 */
	public static EventBus getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Emits pure event to listeners (no parameters are passed)
	 */
	public void publish(String eventType) {
		dispatchEvent(eventType, null);
	}
	
	/**
	 * Registers a new event listener
	 */
	public void register(String eventType, EventListener listener) {
		// An empty type or null listener is ignored.
		if (TextUtils.isEmpty(eventType) || listener == null) {
			return;
		} 
		listener.register();
		synchronized (listenersByKey) {
			final Set<WeakReference<EventListener>> listeners = listenersByKey
					.get(eventType);
			if(listeners!=null){
				// WeakReference compares by identity, so registering the same listener twice adds
				// two entries, and it receives each event twice.
				listeners.add(new WeakReference<EventListener>(listener));
			} else {
				final Set<WeakReference<EventListener>> newListeners = new HashSet<WeakReference<EventListener>>();
				newListeners.add(new WeakReference<EventListener>(listener));
				listenersByKey.put(eventType, newListeners);
			}
		}
	}

	/**
	 * Sends event to all listeners
	 */
	public void dispatchEvent(String eventType, Object data) {
		if (TextUtils.isEmpty(eventType)) {
			return;
		}

		synchronized (listenersByKey) {
			final Set<WeakReference<EventListener>> listeners = listenersByKey
					.get(eventType);
			if (listeners == null) {
				return;
			}
			// Iterating over a copy lets handlers register listeners during a dispatch. Handlers
			// run on the dispatching thread while the lock is held.
			for (WeakReference<EventListener> ref : new ArrayList<WeakReference<EventListener>>(listeners)) {
				if (ref != null) {
					EventListener listener = ref.get();
					if (listener != null) {
						try {
							// A listener that was unregistered is unsubscribed.
							if (!listener.handleEvent(eventType, data)) {
								ref.clear();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, which creates the single
	 * instance lazily and thread-safely.
	 */
	private static class InstanceHolder { 
		public static final EventBus instance = new EventBus();
	}
}
