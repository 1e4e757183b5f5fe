/*
 * Each cached bitmap is one file in a fixed folder, and every instance made by get over the same
 * context reads and writes those same files. put and getAsBitmap both locate the file through
 * file(key), so a key always maps to the same name.
 */
package com.miravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Bitmaps kept as PNG files under the app's cache folder, one file a key.
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        this.mDir = dir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * Keys are absolute paths, so the file name is the key URL-encoded.
     */
    private File file(String key) {
        try {
            return new File(mDir, URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, Bitmap bitmap) {
        // The folder is created on each put, so the cache directory does not need to exist
        // beforehand.
        mDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
        }
    }

    public Bitmap getAsBitmap(String key) {
        File file = file(key);
        // A key that was never stored returns null instead of a decode attempt.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
