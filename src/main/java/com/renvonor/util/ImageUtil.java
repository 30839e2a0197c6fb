package com.renvonor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.ConfigInfo;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Image URLs and loading.
 *
 * <p>Pictures are served at {@code <amazon_s3_address><amazon_s3_bucket_name>/<name>} (host and
 * bucket from the config; when blank, the API host http://<priralix.host>/ and DEFAULT_BUCKET), where name is the
 * value the API returns (headimg, roomimg, img, resource, ...). A value that already is a full
 * http(s) URL is used as it is. The size tag a caller asks for ("A".."D") is looked up in the
 * config's imageConfig under the picture kind (TYPE_*) and sent as {@code ?size=<pixels>}; without
 * a configured size the original is asked for. Level and VIP badges are named by their number.
 */
public class ImageUtil {

    /** the API host (setting "priralix.host", as HttpApi reads it), used when the config has none */
    private static final String HOST_PROPERTY = "priralix.host";
    private static final String DEFAULT_HOST = "203.0.113.10";
    private static final String DEFAULT_BUCKET = "image";

    /** imageConfig keys */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_TALENT = 2;
    private static final int TYPE_ALBUM = 3;
    private static final int TYPE_CAR = 4;
    private static final int TYPE_GIFT = 5;
    private static final int TYPE_AD = 6;
    private static final int TYPE_AGENCY = 7;

    /** letter-tile background colours */
    private static final int[] TILE_COLORS = {
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae
    };

    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageUtil() {
    }

    /** head picture of a user */
    public static String head(Context context, String headimg, Integer userId, String sizeTag) {
        return sized(context, TYPE_HEAD, headimg, sizeTag);
    }

    /**
     * Head picture URL for views with a letter-tile fallback: null when the user has no picture,
     * so the tile stays.
     */
    public static String headForTextImage(Context context, String headimg, Integer userId, String sizeTag) {
        return head(context, headimg, userId, sizeTag);
    }

    /** room poster of a talent */
    public static String talent(Context context, String roomimg, Integer talentId, String sizeTag) {
        return sized(context, TYPE_TALENT, roomimg, sizeTag);
    }

    /** room poster URL for views with a letter-tile fallback: null without a poster */
    public static String talentForTextImage(Context context, String roomimg, int talentId, String sizeTag) {
        return talent(context, roomimg, talentId, sizeTag);
    }

    /** album picture of a user */
    public static String album(Context context, String resource, Integer userId, String sizeTag) {
        return sized(context, TYPE_ALBUM, resource, sizeTag);
    }

    public static String car(Context context, String img, String sizeTag) {
        return sized(context, TYPE_CAR, img, sizeTag);
    }

    public static String gift(Context context, String img, String sizeTag) {
        return sized(context, TYPE_GIFT, img, sizeTag);
    }

    public static String ad(Context context, String img, String sizeTag) {
        return sized(context, TYPE_AD, img, sizeTag);
    }

    public static String agency(Context context, String img, String sizeTag) {
        return sized(context, TYPE_AGENCY, img, sizeTag);
    }

    /** badge of a user level */
    public static String userLvl(Context context, Integer level) {
        return level == null ? null : base(context) + "level/user_" + level + ".png";
    }

    /** badge of a talent (room) level */
    public static String talentLvl(Context context, Integer level) {
        return level == null ? null : base(context) + "level/talent_" + level + ".png";
    }

    /** badge of a VIP grade */
    public static String vip(Context context, Integer vip) {
        return vip == null ? null : base(context) + "vip/" + vip + ".png";
    }

    public static void loadImageByUrl(ImageView imageView, String url) {
        loadImageByUrl(imageView, url, DEFAULT_OPTIONS);
    }

    /**
     * Shows url in imageView; options null means the defaults. May be called from any thread.
     */
    public static void loadImageByUrl(final ImageView imageView, final String url, DisplayImageOptions options) {
        final DisplayImageOptions opts = options == null ? DEFAULT_OPTIONS : options;
        ensureInit(imageView.getContext());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(url, imageView, opts);
            }
        });
    }

    /**
     * Loads url into memory and reports to listener (no view).
     */
    public static void loadImageByUrl(String url, SimpleImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, DEFAULT_OPTIONS, listener);
    }

    /**
     * Shows imageUrl in target, with a width x height tile of name's first letter (coloured by
     * colorKey) while loading, when there is no URL and when loading fails.
     */
    public static void loadImageByUrlTextUser(Context context, String name, String colorKey, int width, int height,
                                              ImageView target, String imageUrl) {
        Drawable tile = new BitmapDrawable(context.getResources(), letterTile(name, colorKey, width, height));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(DEFAULT_OPTIONS)
                .showImageOnLoading(tile)
                .showImageForEmptyUri(tile)
                .showImageOnFail(tile)
                .build();
        loadImageByUrl(target, imageUrl, options);
    }

    /**
     * Blurs bitmap with three passes of a box blur of the given radius (close to a gaussian blur).
     * With canReuseInBitmap and a mutable ARGB_8888 bitmap the pixels are blurred in place;
     * otherwise a blurred copy is returned. Meant for worker threads.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap result;
        if (canReuseInBitmap && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            result = bitmap;
        } else {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns from src into dst: each pixel becomes
     * the mean of the 2 * radius + 1 pixels around it, edges repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static Bitmap letterTile(String name, String colorKey, int width, int height) {
        int w = width > 0 ? width : 1;
        int h = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        String key = colorKey != null ? colorKey : (name != null ? name : "");
        canvas.drawColor(TILE_COLORS[(key.hashCode() & 0x7fffffff) % TILE_COLORS.length]);

        String trimmed = name == null ? "" : name.trim();
        String letter = trimmed.isEmpty() ? "?"
                : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(w, h) * 0.5f);
        canvas.drawText(letter, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }

    /**
     * URL of an uploaded picture in the size configured for sizeTag, or null when there is no
     * picture (so a fallback shows).
     */
    private static String sized(Context context, int type, String img, String sizeTag) {
        if (StringUtils.isBlank(img)) {
            return null;
        }
        if (img.startsWith("http://") || img.startsWith("https://")) {
            return img;
        }
        Integer size = size(context, type, sizeTag);
        return base(context) + img + (size == null || size <= 0 ? "" : "?size=" + size);
    }

    /**
     * The pixel size imageConfig gives a picture kind and size tag, or null when none is set.
     */
    private static Integer size(Context context, int type, String sizeTag) {
        Map<Integer, Map<String, Integer>> imageConfig = SystemConfig.getConfigs(context).getImageConfig();
        Map<String, Integer> sizes = imageConfig == null ? null : imageConfig.get(type);
        return sizes == null || sizeTag == null ? null : sizes.get(sizeTag);
    }

    private static String base(Context context) {
        ensureInit(context);
        ConfigInfo cfg = SystemConfig.getConfigs(context);
        String host = StringUtils.isBlank(cfg.getAmazon_s3_address())
                ? "http://" + System.getProperty(HOST_PROPERTY, DEFAULT_HOST) + "/"
                : cfg.getAmazon_s3_address().trim();
        if (!host.endsWith("/")) {
            host += "/";
        }
        String bucket = cfg.getAmazon_s3_bucket_name();
        return host + (StringUtils.isBlank(bucket) ? DEFAULT_BUCKET : bucket.trim()) + "/";
    }

    /**
     * Initialises the image loader with default settings if the application has not done so.
     */
    private static void ensureInit(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            synchronized (ImageUtil.class) {
                if (!loader.isInited()) {
                    Context app = context.getApplicationContext();
                    loader.init(ImageLoaderConfiguration.createDefault(app != null ? app : context));
                }
            }
        }
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
