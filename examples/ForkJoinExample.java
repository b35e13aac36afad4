/*
 * Sums 1 to 1,000,000 with a fork-join task, through get() and a five-second get, then runs a
 * Worker on its own thread. SumTask halves its range, forks both halves with itself as parent and
 * adds their joins. The main thread waits for the first run before adding a second target, and for
 * the second run before closing the worker.
 */
import java.util.Arrays;
import java.util.stream.LongStream;
import nut.java.portable.lib.common.handler._HandlerSystem;
import nut.java.portable.lib.common.thread.task.CommonForkJoinTask;
import nut.java.portable.lib.common.thread.worker.Worker;
import nut.java.portable.lib.common.time.ChronoUnit;

public class ForkJoinExample {
    static class SumTask extends CommonForkJoinTask<Long> {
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
            // Halving 1,000,000 values ten times gives leaves of 976 or 977 values, each summed
            // directly; both prints should show 500000500000.
            if (to - from <= 1_000) {
                return Arrays.stream(values, from, to).sum();
            }
            // The unsigned shift keeps the midpoint right even when from + to overflows int.
            final int middle = (from + to) >>> 1;
            final SumTask left = new SumTask(values, from, middle);
            final SumTask right = new SumTask(values, middle, to);
            left.fork(this);
            right.fork(this);
            return left.join() + right.join();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        final long[] values = LongStream.rangeClosed(1, 1_000_000).toArray();
        System.out.println("get(): " + new SumTask(values, 0, values.length).get());
        System.out.println("get(5 s): " + new SumTask(values, 0, values.length).get(5, ChronoUnit.SECONDS));

        final Worker worker = new Worker(() -> System.out.println("  first target"),
                w -> System.out.println("resuming"), w -> System.out.println("before running"),
                w -> System.out.println("after running"), w -> System.out.println("suspending"),
                w -> System.out.println("expired after " + w.runs() + " runs"), _HandlerSystem.secondsToNanos(5));
        final Thread thread = new Thread(worker::run);
        thread.start();
        while (worker.thread() == null || worker.runs() < 1) {
            Thread.sleep(10);
        }
        worker.addTarget(() -> System.out.println("  second target"));
        while (worker.runs() < 2) {
            Thread.sleep(10);
        }
        worker.close();
        thread.join();
    }
}
