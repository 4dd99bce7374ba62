package com.appyet.entity.mediastore;

/**
 * A media file, or with type 0 the header of a folder.
 */
public class MediaStoreItem {
    public String name;
    public int type;
    public String path;
    public long duration;
    public String thumbnailUrl;
}
