/*
 * Process-wide key-value store held in static fields, so every caller shares one map until clear
 * empties it. put and get take one lock around the map; clear does not.
 */
package com.lanrenia.sdk.storage;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 内存缓存器
 *
 */
public class MemoryCache {
    private static ConcurrentHashMap<String, Object> cache;
    private static ReentrantLock lock;

    static {
        cache = new ConcurrentHashMap<String, Object>();
        lock = new ReentrantLock();
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null id or data throws
     * NullPointerException; the finally block still releases the lock.
     */
    public static void put(String id, Object data) {
        lock.lock();
        try {
            cache.put(id, data);
        } finally {
            lock.unlock();
        }
    }

    public static Object get(String id) {
        lock.lock();
        try {
            return cache.get(id);
        } finally {
            lock.unlock();
        }
    }

    public static void clear() {
        cache.clear();
    }
}
