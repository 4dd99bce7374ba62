package app.news.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeTypes {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/wav",
                "ogg", "audio/ogg", "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm",
                "mkv", "video/x-matroska", "pdf", "application/pdf", "txt", "text/plain", "zip", "application/zip"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The MIME type for the path's extension, or null when it has none or an unknown one.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
