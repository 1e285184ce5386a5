/*
 * Resolves a picked image Uri to a file path in three steps, stopping at the first that works. A
 * file Uri gives its own path; otherwise the content resolver is asked for the media DATA column;
 * failing that, the stream is copied into the cache folder.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetUriIconPath {

    /**
     * The file path of a picked image: a file Uri's path, the media store's path of a content
     * Uri, or, when the provider names no file, a copy of its content in the cache folder.
     * Null when the image cannot be read.
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(imageUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // getColumnIndex gives -1 when the provider has no DATA column, and the value can
                // be null for content that is not a local file; both fall through to the copy.
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }
        // The copy always uses the same name, so each call overwrites the previous copy, and a
        // caller must use that file before picking again.
        File copy = new File(context.getCacheDir(), "picked_image");
        try {
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            FileOutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return copy.getPath();
    }
}
