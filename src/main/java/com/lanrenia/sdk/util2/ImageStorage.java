package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * image saved in sdcard or internal memory path
 */
public class ImageStorage {
    /**
     * last path built by resolvePath
     */
    private static String cachedPath = "";

    /**
     * decide the path how to save file
     *
     * @param context context
     * @param path fileName
     * @return path
     */
    public static String resolvePath(Context context, String path) {
        // This overwrites the shared cachedPath on every call. getPhotoDir builds its directory
        // from that value, so this must run first.
        cachedPath = getStorageRoot(context) + File.separator + path;
        return cachedPath;
    }

    /**
     * get the directory which file should be saved
     *
     * @param context context
     * @return directory named after the app inside the cached path
     */
    public static File getPhotoDir(Context context) {
        String appName = CommonUtils.getAppLabel(context);
        // If getAppLabel returns null, string concatenation makes the directory name "null".
        return ensureDir(getCachedPath() + File.separator + appName);
    }

    public static File ensureDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // A mkdirs failure is only printed. The File is returned anyway, so the error surfaces
            // later when writing into it.
            if (!f.mkdirs()) {
                System.out.println("was not successful.");
            }
        }
        return f;
    }

    /**
     * save the image file
     *
     * @param context context
     * @param bitmap  bitmap
     * @return true: success; false: fail
     */
    public static boolean saveImage(Context context, Bitmap bitmap) {
        boolean isSuccess = false;
        // The name is the current millisecond count plus ".jpg". Two saves within the same
        // millisecond write to the same file.
        String fileName = System.currentTimeMillis()+".jpg";
        File imageFile = new File(getPhotoDir(context), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The result reflects only compress(). The media store insert and the scan broadcast
            // below still run if writing failed.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // This inserts a copy into the media store titled with fileName. A missing file is
            // only logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    imageFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getPhotoDir(context).getPath())));
        return isSuccess;
    }

    /**
     * get the root path: the first writable mounted volume,
     * or the external storage directory if there is none
     *
     * @param context context
     * @return root path
     */
    public static String getStorageRoot(Context context) {
        String result;
        List<StorageVolume> volumes = StorageVolume.listVolumes(context);
        if (volumes.size()>0) {
            // The first volume wins, in the order getVolumeList reported them.
            result = volumes.get(0).path;
        } else {
            result = Environment.getExternalStorageDirectory().toString();

        }
        return result;
    }

    public static String getCachedPath() {
        return cachedPath;
    }


}
