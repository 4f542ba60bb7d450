/*
 * Fixed-size ring of longs: offer writes at the write sequence and, once full, advances the read
 * sequence so the oldest slot gets reused.
 */
package com.prisatra.aldiov2engine.base;

public class LongHistoryRing {

    private final int capacity;
    private final long[] data;

    private volatile int readSequence;
    private volatile int writeSequence;

    public LongHistoryRing(int capacity) {
        this.capacity = capacity;
        this.data = new long[capacity];

        this.readSequence = 0;
        this.writeSequence = 0;
    }

    public void offer(long value) {
        if (isFull()) {
            ++this.readSequence;
        }

        this.data[this.writeSequence % this.capacity] = value;
        ++this.writeSequence;
    }

    public long peek() {
        // Returns 0 until full. With capacity 3, size starts at 1, so after offering a and b the
        // ring is full and peek gives a; offering c moves read to 1 and peek gives b.
        return this.isFull() ? this.data[this.readSequence % this.capacity] : 0;
    }

    public int size() {
        return (this.writeSequence - this.readSequence + 1);
    }

    public boolean isFull() {
        return (this.size() >= this.capacity);
    }
}
