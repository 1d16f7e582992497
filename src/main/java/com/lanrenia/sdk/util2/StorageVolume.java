/*
 * Lists the device's storage volumes that exist as writable directories and report a "mounted"
 * state. It reaches StorageManager's getVolumeList and getVolumeState, and each element's getPath,
 * through reflection. Each volume that passes becomes a plain object holding its path and state.
 * If a reflection call fails outside the inner state lookup, the scan stops and the volumes
 * collected so far are returned.
 */
package com.lanrenia.sdk.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Path and state of a storage volume, read from {@link android.os.storage.StorageVolume} by reflection
 */
public class StorageVolume {

    public String path;

    public StorageVolume(String path) {
        this.path = path;
    }

    /**
     * Stays null if the getVolumeState lookup throws, and isMounted then returns false.
     */
    public String state;

    public boolean isMounted() {
        return "mounted".equals(state);
    }

    /**
     * get list of writable, mounted {@link android.os.storage.StorageVolume}
     * @param context context
     * @return list of {@link android.os.storage.StorageVolume}
     */
    @SuppressLint("NewApi")
    public static List<StorageVolume> listVolumes(Context context) {
        ArrayList<StorageVolume> list = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {

            // If getVolumeList cannot be found, control jumps to the catch below and an empty list
            // is returned.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] results = (Object[]) getVolumeList.invoke(sm);
            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    Object storageVolumeElement = results[i];
                    Method getPath = storageVolumeElement.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(storageVolumeElement);

                    StorageVolume vol = new StorageVolume(path);
                    File docDir = new File(vol.path);
                    // Volumes failing these checks are never asked for their state.
                    if (docDir.exists() && docDir.isDirectory() && docDir.canWrite()) {
                        Method isRemovable = storageVolumeElement.getClass().getMethod("isRemovable");
                        try {
                            // A failure here is caught locally, so it drops only this volume
                            // instead of ending the whole scan.
                            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                            vol.state = (String) getVolumeState.invoke(sm, vol.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (vol.isMounted()) {
                            boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                            //removable 是否是外置存储器，不做区分
                            list.add(vol);
                        }
                    }

                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Volumes keep the order getVolumeList gave them, so index 0 is the first volume that
        // qualified.
        list.trimToSize();
        return list;
    }

}
