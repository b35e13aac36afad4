/*
 * Checks CommonForkJoinTask through a test subclass that sums an array by forking halves. It
 * expects get and timed get to return the sum, a timed get on a task slower than its limit to
 * throw NutTimeoutException, a failure in one leaf to come out of get as NutParallelismException
 * whose cause is the original exception, and a root that marks itself abnormal to fail with the
 * message task.state.
 */
package nut.java.portable.lib.common.thread.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.stream.LongStream;
import nut.java.portable.lib.common.lite.lite.exception.NutParallelismException;
import nut.java.portable.lib.common.lite.lite.exception.NutTimeoutException;
import nut.java.portable.lib.common.time.ChronoUnit;
import org.junit.Test;

public class CommonForkJoinTaskTest {
    /**
     * One shared instance, so assertSame can prove that the very exception thrown in a leaf is the
     * cause get reports.
     */
    private static final RuntimeException FAILURE = new IllegalStateException("failed");

    // Sums values[from, to) by forking halves; a leaf holding -1 throws.
    private static class SumTask extends CommonForkJoinTask<Long> {
        private final long[] values;
        private final int from;
        private final int to;

        SumTask(long[] values, int from, int to) {
            this.values = values;
            this.from = from;
            this.to = to;
        }

        @Override
        protected Long compute() {
            // Leaves hold at most 16 values; 10,000 values split down to leaves of 9 or 10.
            if (to - from <= 16) {
                long sum = 0;
                for (int i = from; i < to; i++) {
                    if (values[i] < 0) {
                        throw FAILURE;
                    }
                    sum += values[i];
                }
                return sum;
            }
            final int middle = (from + to) >>> 1;
            final SumTask left = new SumTask(values, from, middle);
            final SumTask right = new SumTask(values, middle, to);
            left.fork(this);
            right.fork(this);
            return left.join() + right.join();
        }
    }

    /**
     * The sum of 1 to 10,000 is 10,000 × 10,001 / 2 = 50,005,000, the value the assertions expect.
     */
    private static final long[] VALUES = LongStream.rangeClosed(1, 10_000).toArray();

    @Test
    public void sumsThroughGetAndGetWithTimeout() {
        assertEquals(50_005_000L, (long) new SumTask(VALUES, 0, VALUES.length).get());
        assertEquals(50_005_000L, (long) new SumTask(VALUES, 0, VALUES.length).get(5, ChronoUnit.SECONDS));
        // A task that is done returns even when its waiter wakes after the timeout.
        assertEquals(50_005_000L, (long) new SumTask(VALUES, 0, VALUES.length).get(0, ChronoUnit.MILLIS));
    }

    @Test
    public void taskSlowerThanItsTimeoutThrows() {
        final CommonForkJoinTask<Long> slow = new CommonForkJoinTask<>() {
            @Override
            protected Long compute() {
                try {
                    // Sleeps well past the 20 ms timeout below.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0L;
            }
        };
        assertThrows(NutTimeoutException.class, () -> slow.get(20, ChronoUnit.MILLIS));
    }

    @Test
    public void subtaskFailureIsThrownFromGet() {
        final long[] values = VALUES.clone();
        // Only the leaf holding index 5,000 throws; every other leaf sums normally.
        values[5_000] = -1;
        assertSame(FAILURE, assertThrows(NutParallelismException.class,
                () -> new SumTask(values, 0, values.length).get()).getCause());
        final long start = System.nanoTime();
        assertSame(FAILURE, assertThrows(NutParallelismException.class,
                () -> new SumTask(values, 0, values.length).get(10, ChronoUnit.SECONDS)).getCause());
        // The failing get must return in under two seconds, well inside its ten-second limit, so a
        // failure ends the wait early.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // A worker may run a forked leaf before fork() returns; the failure must still reach the root.
        values[0] = -1;
        // Values 0 to 32 split once into two 16-value leaves and the left one fails; 2,000 repeats
        // vary the timing between fork and a worker running the leaf.
        for (int i = 0; i < 2_000; i++) {
            assertSame(FAILURE, assertThrows(NutParallelismException.class,
                    () -> new SumTask(values, 0, 32).get()).getCause());
        }
    }

    @Test
    public void abnormalRootThrows() {
        final CommonForkJoinTask<Long> abnormal = new CommonForkJoinTask<>() {
            @Override
            protected Long compute() {
                // ABNORMAL is a state bit set here by the subclass; compute still returns
                // normally.
                setState(getState() | ABNORMAL);
                return 0L;
            }
        };
        assertEquals("task.state", assertThrows(NutParallelismException.class, abnormal::get).getMessage());
    }
}
