package com.renvonor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * File and directory helpers. Directory getters return paths ending with a separator, so callers
 * append file names directly.
 */
public class FileUtil {

    private static final String MEDIA_DIR_NAME = "LiveRoom";

    private FileUtil() {
    }

    /**
     * The app's external cache dir when external storage is mounted, else its internal cache dir.
     */
    public static String getDiskCacheDir(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return ensureDir(cacheDir);
    }

    /**
     * A file named name in the disk cache dir.
     */
    public static File getDiskCache(Context context, String name) {
        return new File(getDiskCacheDir(context) + name);
    }

    /**
     * Where screen recordings are saved: Movies/LiveRoom/ on the shared storage.
     */
    public static String getScreenRecordDir() {
        return ensureDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), MEDIA_DIR_NAME));
    }

    /**
     * Where screenshots are saved: Pictures/LiveRoom/ on the shared storage.
     */
    public static String getScreenshotDir() {
        return ensureDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_DIR_NAME));
    }

    /**
     * Writes bitmap to path (JPEG for .jpg/.jpeg, PNG otherwise) and returns the file, or null
     * when it could not be written.
     */
    public static File bitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String lower = path.toLowerCase(Locale.US);
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Logger.e("cannot write bitmap to " + path, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e("", e);
                }
            }
        }
    }

    /**
     * The file's bytes as one line of Base64, or "" when there is no readable file.
     */
    public static String fileToBase64(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.e("cannot read " + file.getAbsolutePath(), e);
            return "";
        }
    }

    /**
     * True when every sampled pixel (a grid of about 50 x 50) is black or nearly so, as in the
     * empty frames a screen capture delivers first.
     */
    public static boolean isBlackPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / 50);
        int stepY = Math.max(1, height / 50);
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                if (r > 16 || g > 16 || b > 16) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String ensureDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("cannot create dir " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
