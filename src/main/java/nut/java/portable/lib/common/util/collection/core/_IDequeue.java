package nut.java.portable.lib.common.util.collection.core;

/**
 * add puts at the tail; pop takes the newest and poll the oldest, each null when empty.
 */
public interface _IDequeue<E> {
    void add(E element);

    E pop();

    E poll();

    /**
     * Elements held at the moment of the call; other threads may change it right after.
     */
    int size();
}
