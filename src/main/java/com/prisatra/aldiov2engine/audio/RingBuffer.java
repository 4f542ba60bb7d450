/*
 * Fixed-size FIFO ring that indexes slots by read and write counters taken modulo the capacity,
 * and whose size is the difference between them. When full, offer either refuses the entry or, in
 * override mode, discards the oldest one. poll returns null when the ring is empty.
 */
package com.prisatra.aldiov2engine.audio;

public class RingBuffer<E> {
    private static final int DEFAULT_CAPACITY = 8;
    private final int capacity;
    private final E[] data;
    private volatile int readSequence;
    private volatile int writeSequence;
    private final boolean modeOverride;

    public RingBuffer(int cap, boolean modeOverride) {

        // Any capacity below 1 falls back to 8.
        if (cap < 1) {
            cap = DEFAULT_CAPACITY;
        }

        capacity = cap;
        data = (E[]) new Object[cap];
        readSequence = 0;
        writeSequence = 0;
        this.modeOverride = modeOverride;
    }

    public boolean offer(E e) {
        if (this.modeOverride) {
            if (this.isFull()) {
                // Dropping the oldest: with capacity 2 holding A and B (read 0, write 2), offering
                // C moves read to 1 and stores C in slot 0, so the next poll returns B.
                readSequence++;
            }
            data[writeSequence % capacity] = e;
            writeSequence++;
            return true;
        }

        if ( this.isNotFull() ) {
            data[writeSequence % capacity] = e;
            writeSequence++;
            return true;
        }

        return false;
    }

    public E poll() {
        if ( this.isNotEmpty() ) {
            E e = data[readSequence % capacity];
            readSequence++;
            return e;
        }

        return null;
    }

    public void clear() {
        // Empties the ring by moving the read counter up to the write counter; the array slots
        // keep their references until they are overwritten.
        readSequence = writeSequence;
    }

    public int capacity() {
        return capacity;
    }

    public int size() {
        return ( writeSequence - readSequence );
    }

    public boolean isEmpty() {
        return (writeSequence <= readSequence);
    }

    public boolean isFull() {
        return ( this.size() >= this.capacity );
    }

    private boolean isNotEmpty() {
        return !this.isEmpty();
    }

    private boolean isNotFull() {
        return !this.isFull();
    }
}
