/*
 * Keeps bitmaps as PNG files inside one directory, each named by the MD5 of its key. get decodes a
 * file and stamps its modified time, and put writes a file and then trims. Trim sums the sizes of
 * every file in the directory and deletes the least recently modified ones until the total is
 * within the bound, so the modified time serves as the record of recent use.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded file cache of bitmaps keyed by string; when the files pass the bound, the
 * oldest are dropped first.
 */
public class DiskLruCache {

    private final File mCacheDir;
    private final long mMaxByteSize;

    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxByteSize = maxByteSize;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        cacheDir.mkdirs();
        return new DiskLruCache(cacheDir, maxByteSize);
    }

    private File fileFor(String key) {
        // Hashing gives a fixed-length file name whatever characters the key holds.
        return new File(mCacheDir, Md5.getMD5(key));
    }

    public synchronized Bitmap get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // Touching the file on each read is what makes it count as recently used when trim sorts.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    public synchronized void put(String key, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(fileFor(key));
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns without trimming.
            return;
        }
        trim();
    }

    private void trim() {
        File[] files = mCacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; nothing is trimmed
        // then.
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() > b.lastModified() ? 1 : 0);
            }
        });
        // Deletes oldest first and stops as soon as the total fits. With a 1000-byte bound and
        // files of 600 (oldest), 300 and 400 bytes, the total of 1300 drops to 700 after the first
        // deletion.
        for (int i = 0; i < files.length && total > mMaxByteSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
