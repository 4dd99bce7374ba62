package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

/**
 * Thumbnails loaded from local files, keyed by their URI string.
 */
public class ThumbnailCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(100);

    public static boolean contains(Uri uri) {
        return CACHE.get(uri.toString()) != null;
    }

    public static void put(Bitmap bitmap, String key) {
        if (bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }

    /**
     * An image file decodes as it is; a video gives its thumbnail frame. Null when neither works.
     */
    public static Bitmap load(String uri) {
        String path = Uri.parse(uri).getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
