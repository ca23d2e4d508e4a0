package com.quanoria.uv.buffer;

import com.quanoria.uv.internal.header.StreamTag;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of items kept in slots; the slot array doubles when it is full.
 * It also hands out sequential ids.
 */
public final class SlotPool {

    private PoolItem[] slots = null;

    private AtomicInteger idCounter = null;

    /**
     * lastId is volatile so getLastId sees the latest value without taking the lock.
     */
    private volatile int lastId = -1;

    public SlotPool(int poolSize) {
        this(poolSize, 1);
    }

    public SlotPool(int poolSize, int startFrom) {
        super();

        this.slots = new PoolItem[poolSize];
        this.idCounter = new AtomicInteger(startFrom);
    }

    /**
     * Returns the id allocated last, or -1 if none was allocated yet.
     */
    public int getLastId() {
        return lastId;
    }

    public synchronized PoolItem take(StreamTag header) {
        for (int i = 0; i < slots.length; ++i) {
            PoolItem tmp = slots[i];

            // Items are matched by header id. The first match is removed and its slot can be
            // reused by put.
            if (tmp != null && tmp.header.id == header.id) {
                slots[i] = null;

                return tmp;
            }
        }

        return null;
    }

    public synchronized void put(PoolItem channel) {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] == null) {
                slots[i] = channel;
                return;
            }
        }

        {
            // When every slot is full, the array doubles. For example, 4 full slots become 8 and
            // the new item goes to index 4.
            PoolItem[] tmp = new PoolItem[slots.length * 2];

            System.arraycopy(slots, 0, tmp, 0, slots.length);

            tmp[slots.length] = channel;

            slots = tmp;
        }
    }

    public synchronized int allocateId() {
        // Ids start at startFrom (1 by default) and grow by one. The atomic counter keeps them
        // distinct across threads.
        return lastId = idCounter.getAndIncrement();
    }

    public synchronized void clear() {
        // Clearing drops all items but keeps the current capacity.
        slots = new PoolItem[slots.length];
    }

}
