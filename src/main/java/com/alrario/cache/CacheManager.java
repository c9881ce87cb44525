/*
 * Lazily creates the single CacheManager on the first init call; later calls see the stored
 * instance and return without taking the lock.
 */
package com.alrario.cache;

import android.content.Context;

public class CacheManager {
    private static CacheManager instance;

    private CacheManager(Context context) {
    }

    public static void init(final Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
    }
}
