/*
 * Caches values by key in a process-wide map and, once a directory is known, mirrors each
 * serializable value to its own file using Java serialization. Reads check memory first and fall
 * back to the file, which is then loaded into memory. Every access holds the class lock, so a file
 * write and a file read never overlap.
 */
package com.lanrenia.sdk.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存。Every value is kept in memory. Serializable values are also written to one file per key in
 * the app's files dir, so entries such as AUTO_LOGIN_INFO survive a restart. The directory is
 * known once init has been given a context (ThreadUtils.init or any PrefsUtils call); before that
 * only memory is used.
 */
public class CacheHelper {
    private static final Map<String, Object> cache = new HashMap<>();
    private static File dir;

    public static synchronized void init(Context context) {
        // Only the first context counts; later calls keep the directory chosen then.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "sdk7477_cache");
            dir.mkdirs();
        }
    }

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
        // Before init the value lives only in memory and is gone when the process ends.
        if (dir == null) {
            return;
        }
        File file = new File(dir, key);
        // A value that is not serializable, null included, deletes any older file, so a restart
        // cannot bring back a stale value for this key.
        if (!(value instanceof Serializable)) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // A file left half-written by a failed write is removed, so a later read cannot load
            // it; the memory copy still holds the value.
            file.delete();
        }
    }

    public static synchronized Object getObject(String key) {
        // containsKey rather than a null check, so a key that was put as null answers null without
        // touching the disk.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        if (dir == null) {
            return null;
        }
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            // After the first load, later reads of this key come from memory.
            cache.put(key, value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        // The cast is unchecked: a wrong T fails only where the caller uses the value, with a
        // ClassCastException.
        return (T) getObject(key);
    }

    /**
     * 不存在时返回""
     */
    public static String getString(String key) {
        Object value = getObject(key);
        return value == null ? "" : value.toString();
    }
}
