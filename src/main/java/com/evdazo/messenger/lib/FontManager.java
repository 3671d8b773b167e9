package com.evdazo.messenger.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once per path.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Returns null where the asset can't be loaded as a font.
     */
    public static synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                cache.put(path, typeface);
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not load font " + path + ": " + e.getMessage());
            }
        }
        return typeface;
    }
}
