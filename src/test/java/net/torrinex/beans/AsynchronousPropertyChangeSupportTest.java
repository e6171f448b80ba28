/*
 * Tests an asynchronous property change support: events fired on the test thread must reach
 * listeners on a separate notifier thread, in firing order. A listener that throws must not stop
 * later events. Events with no listener must not be queued. The notifier thread must end when the
 * last listener is removed, and a fresh thread must start on the next add. The tests read the
 * package-visible fields eventQueue and externalNotifierThread directly, and JUnit builds a new
 * support for each test.
 */
package net.torrinex.beans;

import static net.torrinex.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class AsynchronousPropertyChangeSupportTest {

    AsynchronousPropertyChangeSupport support = new AsynchronousPropertyChangeSupport(this);

    @Test
    void deliversOnAnotherThreadInFiringOrder() throws Exception {
        // Synchronized lists, because the listener appends on the notifier thread while the test
        // thread reads them.
        List values = Collections.synchronizedList(new ArrayList());
        List threads = Collections.synchronizedList(new ArrayList());
        support.addPropertyChangeListener(pEvent -> {
            threads.add(Thread.currentThread());
            values.add(pEvent.getNewValue());
        });
        List fired = new ArrayList();
        // Twenty thousand events make a lost or reordered delivery far more likely to show than a
        // handful would.
        for (int i = 0; i < 20000; i++) {
            fired.add(Integer.valueOf(i));
            support.firePropertyChange("p", null, Integer.valueOf(i));
        }
        // Delivery is asynchronous, so the test waits up to ten seconds for all of the values
        // before comparing them.
        waitUntil(() -> values.size() >= fired.size());
        assertEquals(fired, values);
        // Proves that no event was delivered on the firing thread itself.
        assertFalse(threads.contains(Thread.currentThread()));
    }

    @Test
    void aListenerThatThrowsDoesNotStopLaterEvents() throws Exception {
        List values = Collections.synchronizedList(new ArrayList());
        support.addPropertyChangeListener(pEvent -> {
            values.add(pEvent.getNewValue());
            if ("bad".equals(pEvent.getNewValue())) {
                throw new IllegalStateException("listener failure");
            }
        });
        support.firePropertyChange("p", null, "bad");
        support.firePropertyChange("p", null, "good");
        waitUntil(() -> values.size() >= 2);
        // "good" still arrives after the listener threw on "bad", so the notifier survives a
        // listener exception.
        assertEquals(List.of("bad", "good"), values);
    }

    @Test
    void dropsEventsNobodyListensTo() {
        support.firePropertyChange("p", null, "value");
        // With no listener registered, the fired event is not left in the queue.
        assertTrue(support.eventQueue.isEmpty());
    }

    @Test
    void lastListenerRemovedStopsNotifierAndNextAddStartsAnother() throws Exception {
        PropertyChangeListener listener = pEvent -> { };
        support.addPropertyChangeListener(listener);
        Thread first = support.externalNotifierThread;
        assertTrue(first.isAlive());
        support.removePropertyChangeListener(listener);
        // The notifier ends on its own thread after the removal, so its end is awaited rather than
        // asserted at once.
        waitUntil(() -> !first.isAlive());
        support.addPropertyChangeListener(listener);
        // The next add starts a new thread object rather than reusing the finished one.
        assertNotSame(first, support.externalNotifierThread);
        assertTrue(support.externalNotifierThread.isAlive());
    }
}
