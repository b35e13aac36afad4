/*
 * Captures a thread so that another thread can later unpark it.
 */
package nut.java.portable.lib.common.thread.core;

import java.util.concurrent.locks.LockSupport;

public final class NutThread {
    private final Thread thread;

    private NutThread(Thread thread) {
        this.thread = thread;
    }

    public static NutThread current() {
        // Call it on the thread that will later park.
        return new NutThread(Thread.currentThread());
    }

    public void unpark() {
        LockSupport.unpark(thread);
    }
}
