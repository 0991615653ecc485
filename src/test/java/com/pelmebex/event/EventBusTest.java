/*
 * Checks that EventBus hands a dispatched value to a listener registered under the same key, and
 * stops once the listener unregisters itself. The listener only records each value it receives.
 */
package com.pelmebex.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    @Test
    public void registeredListenerGetsEventsUntilUnregistered() {
        final List<Object> received = new ArrayList<Object>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String key, Object value) {
                received.add(value);
            }
        };
        EventBus.getInstance().register("EVENT_TEST", listener);

        EventBus.getInstance().dispatchEvent("EVENT_TEST", "first");
        // Unregistering goes through the listener itself rather than the bus, so the second
        // dispatch must find no listener for EVENT_TEST.
        listener.unregister();
        EventBus.getInstance().dispatchEvent("EVENT_TEST", "second");

        assertEquals(Arrays.<Object>asList("first"), received);
    }
}
