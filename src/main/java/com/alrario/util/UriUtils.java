package com.alrario.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * File paths of picked content.
 */
public class UriUtils {

    /**
     * A file URI gives its path; a content URI gives the media store's file path when it has one,
     * else a copy of the content in the cache folder. Null when neither works.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException ignored) {
            // a provider without a data column: fall back to a copy
        }
        File target = new File(context.getCacheDir(), "upload_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null && FileUtil.copyStream(in, target.getAbsolutePath())) {
                return target.getAbsolutePath();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
