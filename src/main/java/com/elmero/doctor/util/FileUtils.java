/*
 * Gives the app's external-storage folder and removes files or whole folder trees.
 */
package com.elmero.doctor.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * @return the app's folder on external storage, ending in "/"
     */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/yhbj/";
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void DeleteFile(File file) {
        // Children go first because a folder can be deleted only once it is empty; listFiles gives
        // null for an unreadable folder, which is then skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    DeleteFile(child);
                }
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays without notice.
        file.delete();
    }
}
