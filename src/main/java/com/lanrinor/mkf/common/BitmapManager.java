/*
 * Caches decoded bitmaps by file path in static collections shared by all callers. keys records
 * insertion order, so the oldest path is dropped first.
 */
package com.lanrinor.mkf.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapManager {
    public static Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    public static List<String> keys = new ArrayList<String>();

    public static Bitmap getBitmap(String uri) {
        Bitmap bitmap = bitmaps.get(uri);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(uri);
            // A file that cannot be decoded is not cached, so keys holds each cached path once.
            if (bitmap == null) {
                return null;
            }
            keys.add(uri);
            // Size is checked before the new put, so the map grows to 26 entries; each later miss
            // then evicts keys[0], the earliest inserted path, since hits never reorder keys.
            if (bitmaps.size() > 25) {
                bitmaps.remove(keys.get(0));
                keys.remove(0);
            }
            bitmaps.put(uri, bitmap);
        }
        return bitmap;
    }
}
