/*
 * Checks TaskRunner's two paths. A Task's doInBackground runs on a worker thread and its onResult
 * is posted back to the main looper. A task tied to a RequestManager delivers nothing once that
 * manager cancels all. Because onResult arrives as a main-looper message, each test gives the
 * worker time and then idles the Robolectric main looper itself.
 */
package com.pelmebex.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskExecutorTest {

    @Test
    public void backgroundRunsOffMainThreadAndResultArrivesOnMainLooper() throws Exception {
        // One-element arrays let the anonymous Task store values that the test reads afterwards,
        // since captured locals must be final.
        final Thread[] worker = new Thread[1];
        final Object[] result = new Object[1];
        final Looper[] resultLooper = new Looper[1];
        TaskRunner.execute(new Task<String>() {
            @Override
            public String doInBackground() {
                worker[0] = Thread.currentThread();
                return "done";
            }

            @Override
            public void onResult(String value) {
                result[0] = value;
                resultLooper[0] = Looper.myLooper();
            }
        });
        // Polls at most 100 times with 20 ms sleeps, about two seconds in all, idling the main
        // looper each round so a posted onResult can run; it stops early once a result is there.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("done", result[0]);
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
        assertSame(Looper.getMainLooper(), resultLooper[0]);
    }

    @Test
    public void taskOfCancelledRequestManagerDeliversNothing() throws Exception {
        RequestManager owner = new RequestManager();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final boolean[] delivered = new boolean[1];
        TaskRunner.execute(owner, new Task<Object>() {
            @Override
            public Object doInBackground() {
                started.countDown();
                try {
                    cancelled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return null;
                }
                return "late";
            }

            @Override
            public void onResult(Object value) {
                delivered[0] = true;
            }
        });
        // Waiting on started makes cancelAll land while doInBackground is blocked, so the cancel
        // hits a running task rather than a queued one.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        owner.cancelAll();
        cancelled.countDown();

        // The pause lets the worker return "late" and post any delivery before the looper is
        // idled, so a missed cancel would show up as delivered.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(delivered[0]);
    }
}
