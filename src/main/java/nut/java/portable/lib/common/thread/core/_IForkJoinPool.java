package nut.java.portable.lib.common.thread.core;

import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;

public interface _IForkJoinPool {
    /**
     * Queues the task for the pool's workers.
     */
    void execute(_IRunnable task);

    // Whether a fork inside the pool goes onto the current worker's own queue.
    boolean eagerSubmit();

    // Called by a task about to park in join; each call is paired with one uncompensate().
    void tryCompensate();

    /**
     * Undoes exactly one earlier tryCompensate.
     */
    void uncompensate();
}
