package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import java.util.function.Supplier;

/**
 * Fixed slots reused in turn. One writer claims a sequence with next(), fills get(sequence) and
 * publish()es it; readers get(sequence) block until that sequence is published. Sequences count
 * from the last start(); restartCount tells readers that their positions went stale.
 */
public class RingBuffer<T> {
    private final Object[] slots;
    private long head;
    private long claimed;
    private Thread claimer;
    public volatile long restartCount;

    public RingBuffer(Supplier<T> factory, int size) {
        slots = new Object[size];
        for (int i = 0; i < size; i++) {
            slots[i] = factory.get();
        }
    }

    public synchronized void start() {
        head = 0;
        claimed = 0;
        restartCount++;
        notifyAll();
    }

    public synchronized long next() {
        claimer = Thread.currentThread();
        return claimed++;
    }

    @SuppressWarnings("unchecked")
    public synchronized T get(long sequence) throws InterruptedException {
        while (sequence >= head && !(sequence < claimed && Thread.currentThread() == claimer)) {
            wait();
        }
        return (T) slots[(int) (sequence % slots.length)];
    }

    public synchronized void publish() {
        head = claimed;
        notifyAll();
    }

    public synchronized long head() {
        return head;
    }

    public int getSize() {
        return slots.length;
    }
}
