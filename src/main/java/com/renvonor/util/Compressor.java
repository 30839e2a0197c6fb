/*
 * Makes a smaller, upright JPEG copy of an image file through one shared instance.
 * compressToFileAsObservable defers to compressToFile, which reads the bounds, picks a
 * power-of-two sample size, decodes, then scales and rotates with one matrix before writing into a
 * fixed cache subfolder. getRotation supplies the EXIF turn and treats unreadable EXIF as upright.
 */
package com.renvonor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

/**
 * Shrinks photos before upload: scales them to fit MAX_WIDTH x MAX_HEIGHT, turns them upright per
 * their EXIF orientation and writes them as JPEG into the app's cache dir.
 */
public class Compressor {

    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;
    private static final int QUALITY = 80;
    private static final String DIR_NAME = "compressed";

    private static volatile Compressor instance;

    private final Context context;

    private Compressor(Context context) {
        // The application context is kept because the static instance outlives any activity passed
        // in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context of later
     * calls is ignored.
     */
    public static Compressor getDefault(Context context) {
        if (instance == null) {
            synchronized (Compressor.class) {
                if (instance == null) {
                    instance = new Compressor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Emits the compressed copy of file, or an error when it cannot be read as an image or the copy
     * cannot be written. The work runs when subscribed, on the subscribing scheduler.
     */
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.defer(new Func0<Observable<File>>() {
            @Override
            public Observable<File> call() {
                try {
                    // Each subscription runs compressToFile again, and its IOException becomes
                    // onError.
                    return Observable.just(compressToFile(file));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled, with no pixels allocated; they are not positive
        // when the file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }

        int rotation = getRotation(path);
        boolean swapped = rotation == 90 || rotation == 270;
        // limits apply to the upright image
        int maxWidth = swapped ? MAX_HEIGHT : MAX_WIDTH;
        int maxHeight = swapped ? MAX_WIDTH : MAX_HEIGHT;

        int sampleSize = 1;
        // The sample size doubles while one more halving still leaves a side at or over its limit.
        // E.g. 4000x3000 with limits 1080x1920: 4000/2=2000 gives 2, then 1000 and 750 stop it, so
        // the decode is about 2000x1500 and the scale below is 1080/2000=0.54.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + path);
        }

        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f || rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            // createBitmap can return the same bitmap, so only a new result causes the old one to
            // be recycled.
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getAbsolutePath());
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the base name is kept, so inputs with the same base name write to the same file and
        // the later call overwrites it.
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
        } finally {
            // The stream is closed and the bitmap recycled even when compress throws, and the
            // exception still reaches the caller.
            fos.close();
            bitmap.recycle();
        }
        return out;
    }

    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Missing EXIF means no rotation, so the image is still compressed.
            Logger.w("no exif for " + path + ": " + e.getMessage());
            return 0;
        }
    }
}
