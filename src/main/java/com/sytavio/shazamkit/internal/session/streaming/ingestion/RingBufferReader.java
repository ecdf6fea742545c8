/*
 * Reads items from a RingBuffer one at a time by absolute position. readHead counts items
 * consumed, and available() is the buffer head minus that count. The reader saves restartCount
 * when it is built or seeks, and read refuses to go on after a restart until seek is called again.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

public class RingBufferReader<T> {
    private final RingBuffer<T> ringBuffer;
    private long readHead;
    private long ringBufferVersion;

    public void seekOldest() {
        seekBackFromLatest(this.ringBuffer.getSize());
    }

    public void seekOldest(int offset) {
        // Skips offset items from the oldest one: with size 100 and offset 10, the reader moves to
        // head minus 90.
        seekBackFromLatest(this.ringBuffer.getSize() - offset);
    }

    public RingBufferReader(RingBuffer<T> ringBuffer) {
        this.ringBuffer = ringBuffer;
        this.readHead = ringBuffer.head();
        this.ringBufferVersion = ringBuffer.restartCount;
    }

    public long available() {
        // Can be negative if the head moves below readHead, for example after the buffer restarts.
        return this.ringBuffer.head() - this.readHead;
    }

    public long position() {
        return this.readHead;
    }

    public T read() throws InterruptedException {
        // The buffer was restarted since this reader last sought
        if (this.ringBuffer.restartCount != this.ringBufferVersion) {
            throw new InterruptedException();
        }
        T item = this.ringBuffer.get(this.readHead);
        this.readHead++;
        return item;
    }

    public void seek(long position) {
        // Negative targets are clamped to 0: with head 50, seekBackFromLatest(80) ends at position
        // 0.
        this.readHead = Math.max(0L, position);
        // Taking the current restartCount here is what lets read work again after a restart.
        this.ringBufferVersion = this.ringBuffer.restartCount;
    }

    public void seekBackFromLatest(long count) {
        seek(this.ringBuffer.head() - count);
    }
}
