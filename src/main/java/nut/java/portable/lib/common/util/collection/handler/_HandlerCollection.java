/*
 * Hands out queues through one shared factory: a plain queue backed by an ArrayDeque, and a
 * wrapper that runs each call on a given queue while holding the wrapper's lock.
 */
package nut.java.portable.lib.common.util.collection.handler;

import java.util.ArrayDeque;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

public final class _HandlerCollection {
    private static final Factory FACTORY = new Factory();

    public static Factory factory() {
        return FACTORY;
    }

    public static final class Factory {
        public <E> _IDequeue<E> newDequeue() {
            // ArrayDeque rejects null elements, so add(null) throws and a null from pop or poll
            // means the queue was empty.
            final ArrayDeque<E> deque = new ArrayDeque<>();
            return new _IDequeue<>() {
                @Override
                public void add(E element) {
                    deque.addLast(element);
                }

                @Override
                public E pop() {
                    return deque.pollLast();
                }

                @Override
                public E poll() {
                    return deque.pollFirst();
                }

                @Override
                public int size() {
                    return deque.size();
                }
            };
        }

        public <E> _IDequeue<E> newSynchronizedDequeue(_IDequeue<E> dequeue) {
            return new _IDequeue<>() {
                @Override
                public synchronized void add(E element) {
                    dequeue.add(element);
                }

                @Override
                public synchronized E pop() {
                    return dequeue.pop();
                }

                @Override
                public synchronized E poll() {
                    return dequeue.poll();
                }

                @Override
                public synchronized int size() {
                    return dequeue.size();
                }
            };
        }
    }
}
