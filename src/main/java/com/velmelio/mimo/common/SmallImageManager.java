/*
 * A two-level cache of small drawables keyed by file path. Recently used drawables sit in an
 * access-ordered LinkedHashMap capped at 50 entries. When it grows past that, the eldest entry
 * moves into a map of soft references that the garbage collector may clear. loadImage checks both
 * levels and, on a miss, builds a drawable from the file with 200 as both size limits, then stores
 * it in the hard level.
 */
package com.velmelio.mimo.common;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SmallImageManager {


    private final HashMap<String, Drawable> mChacheController;
    private static SmallImageManager sInstance;
    private HashMap<String, SoftReference<Drawable>> mImageCache;
    private static final int HARD_CACHE_CAPACITY = 50;

    private final int maxWidth = 200;
    private final int maxHeigh = 200;

    public SmallImageManager() {
        mImageCache = new HashMap<String, SoftReference<Drawable>>();

        // Initial capacity 25, load factor 0.75, and true for access order, so get moves an entry
        // to the end and the eldest entry is the least recently used.
        mChacheController = new LinkedHashMap<String, Drawable>(
                HARD_CACHE_CAPACITY / 2, 0.75f, true) {
            private static final long serialVersionUID = -7190622541619388252L;

            // Entries evicted from the hard cache are kept as soft references
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
                // Checked after every put: adding the 51st entry evicts the eldest, which is kept
                // as a soft reference instead of being dropped.
                if (size() > HARD_CACHE_CAPACITY) {
                    mImageCache.put(eldest.getKey(),
                            new SoftReference<Drawable>(eldest.getValue()));
                    return true;
                } else
                    return false;
            }
        };
    }

    public static SmallImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmallImageManager();
        }
        return sInstance;
    }

    private void putImageDrawableInCache(String url, Drawable drawable) {
        synchronized (mChacheController) {
            mChacheController.put(url, drawable);
        }
    }


    public Drawable getImageDrawableInCache(String imageId) {
        Drawable d = null;
        synchronized (mChacheController) {
            d = mChacheController.get(imageId);
            if (d != null) {
                mChacheController.remove(imageId);
                mChacheController.put(imageId, d);
                return d;
            }
        }
        // On a soft-level hit the drawable is promoted back into the hard level, and the soft
        // entry stays in place.
        if (null != mImageCache.get(imageId)
                && mImageCache.get(imageId).get() != null) {
            putImageDrawableInCache(imageId, mImageCache.get(imageId).get());
            d = mImageCache.get(imageId).get();
        }

        return d;
    }

    public Drawable loadImage(String imageId) {
        Drawable d = getImageDrawableInCache(imageId);
        // When no file exists at that path, null is returned and nothing is cached.
        if (null == d) {
            final String tmpPath = imageId;
            File f = new File(tmpPath);
            if (f.exists()) {
                d = Utils.createDrawable(tmpPath, maxWidth, maxHeigh);
                putImageDrawableInCache(imageId, d);
                return d;
            }
        }
        return d;
    }
}
