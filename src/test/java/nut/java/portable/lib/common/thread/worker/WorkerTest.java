/*
 * Runs a Worker on its own thread and records every event and target in a list. One test adds a
 * second target once the first pass has suspended, then closes the worker and expects each pass to
 * fire resuming, before, the target, after and suspending, with expired last and two runs counted.
 * The other expects a worker with a 50 ms idle limit to end on its own.
 */
package nut.java.portable.lib.common.thread.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class WorkerTest {
    /**
     * CopyOnWriteArrayList because the worker thread writes while the test thread reads.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    private Worker worker(long maxIdleNanos) {
        return new Worker(() -> log.add("first"), w -> log.add("resuming"), w -> log.add("before"),
                w -> log.add("after"), w -> log.add("suspending"), w -> log.add("expired"), maxIdleNanos);
    }

    @Test
    public void runsTargetsFiresEventsAndEndsOnClose() throws Exception {
        final Worker worker = worker(60_000_000_000L);
        final Thread thread = new Thread(worker::run);
        thread.start();
        while (!log.contains("suspending")) {
            Thread.sleep(1);
        }
        worker.addTarget(() -> log.add("second"));
        while (log.size() < 10) {
            Thread.sleep(1);
        }
        worker.close();
        thread.join(5_000);
        assertFalse(thread.isAlive());
        assertEquals(List.of("resuming", "before", "first", "after", "suspending",
                "resuming", "before", "second", "after", "suspending", "expired"), log);
        assertEquals(2, worker.runs());
        assertTrue(worker.isExpired());
    }

    @Test
    public void endsByItselfAfterMaxIdle() throws Exception {
        final Thread thread = new Thread(worker(50_000_000L)::run);
        thread.start();
        thread.join(5_000);
        assertFalse(thread.isAlive());
        assertEquals("expired", log.get(log.size() - 1));
    }
}
