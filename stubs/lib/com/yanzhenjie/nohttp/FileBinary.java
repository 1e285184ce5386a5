// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file sent as one part of a multipart/form-data request.
 */
public class FileBinary {

    private final File file;
    private int what;
    private OnUploadListener uploadListener;

    public FileBinary(File file) {
        this.file = file;
    }

    /**
     * There is no cancel() here, so the listener never gets onCancel, which NoHttp's upload
     * listener has.
     */
    public void setUploadListener(int what, OnUploadListener uploadListener) {
        this.what = what;
        this.uploadListener = uploadListener;
    }

    public String getFileName() {
        return file.getName();
    }

    /**
     * Copies the file to out, reporting start, percent progress, finish or error to the upload
     * listener on the main thread.
     */
    public void writeTo(OutputStream out) throws IOException {
        post(0, 0, null);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            long total = file.length();
            long done = 0;
            int lastProgress = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                int progress = total > 0 ? (int) (done * 100 / total) : 100;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    post(1, progress, null);
                }
            }
            post(2, 100, null);
        } catch (IOException e) {
            post(3, 0, e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private void post(final int event, final int progress, final Exception exception) {
        final OnUploadListener listener = uploadListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        listener.onStart(what);
                        break;
                    case 1:
                        listener.onProgress(what, progress);
                        break;
                    case 2:
                        listener.onFinish(what);
                        break;
                    default:
                        listener.onError(what, exception);
                        break;
                }
            }
        });
    }
}
