/*
 * Loads an image scaled down for display and writes a bitmap to a file as PNG.
 */
package com.elmero.doctor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

    /**
     * Decodes the image scaled down to fit about 480 x 800.
     */
    public static Bitmap compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;
        // The divisor comes from the longer side: 3000 by 2000 gives 3000 / 480 = 6, which the
        // decoder rounds down to the power of two 4, giving 750 by 500; a portrait 900 high gives
        // 900 / 800 = 1, so no scaling.
        if (w > h && w > 480) {
            be = w / 480;
        } else if (w <= h && h > 800) {
            be = h / 800;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as PNG at the full path, making its folder first.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path) throws IOException {
        File photoFile = new File(path);
        // The folder is made first because FileOutputStream fails when the parent directory is
        // missing.
        photoFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photoFile);
        try {
            // PNG is lossless, so the quality of 100 has no effect.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
