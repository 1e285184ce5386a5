// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs downloads on a fixed number of worker threads; callbacks arrive on the main thread.
 */
public class DownloadQueue {

    private static final int TIMEOUT = 10000;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-Download");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String filePath = download(what, request, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (filePath == null) {
                                listener.onCancel(what);
                            } else {
                                listener.onFinish(what, filePath);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * @return the saved file's path, or null when the request was canceled
     */
    private String download(final int what, DownloadRequest request, final DownloadListener listener) throws Exception {
        if (request.canceled) {
            return null;
        }
        File folder = new File(request.folder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageReadWriteError("Cannot create the folder " + folder);
        }
        File target = new File(folder, request.fileName);
        File temp = new File(folder, request.fileName + ".nohttp");
        // With deleteOld false, an existing target is downloaded again and then replaced by the
        // rename at the end. NoHttp instead reports the existing file through onFinish without
        // downloading it.
        if (request.deleteOld && target.exists()) {
            target.delete();
        }
        if (!request.isRange) {
            temp.delete();
        }
        long rangeSize = temp.exists() ? temp.length() : 0;

        HttpURLConnection connection;
        int code;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            code = connection.getResponseCode();
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.getMessage());
        } catch (IOException e) {
            // An unknown host also ends up here as NetworkError. NoHttp reports that case with its
            // own UnKnownHostError.
            throw new NetworkError(e.getMessage());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            if (code != 200 && code != 206) {
                // Any code other than 200 or 206 fails here with a plain Exception. NoHttp reports
                // HTTP error codes with its ServerError.
                throw new Exception("The server answered " + code + " for " + request.url);
            }
            if (code == 200) {
                rangeSize = 0;
            }
            long contentLength = connection.getContentLengthLong();
            final long allCount = contentLength < 0 ? 0 : rangeSize + contentLength;
            if (contentLength > 0 && folder.getUsableSpace() < contentLength) {
                throw new StorageSpaceNotEnoughError("Needs " + contentLength + " bytes in " + folder);
            }
            final Headers headers = new Headers(code, connection.getHeaderFields());
            final long startSize = rangeSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, startSize > 0, startSize, headers, allCount);
                }
            });
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                throw new NetworkError(e.getMessage());
            }
            try {
                out = new FileOutputStream(temp, rangeSize > 0);
            } catch (IOException e) {
                throw new StorageReadWriteError(e.getMessage());
            }
            long count = rangeSize;
            long startTime = System.currentTimeMillis();
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            while (true) {
                if (request.canceled) {
                    return null;
                }
                int len;
                try {
                    len = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    throw new TimeoutError(e.getMessage());
                } catch (IOException e) {
                    throw new NetworkError(e.getMessage());
                }
                if (len == -1) {
                    break;
                }
                try {
                    out.write(buffer, 0, len);
                } catch (IOException e) {
                    throw new StorageReadWriteError(e.getMessage());
                }
                count += len;
                final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long fileCount = count;
                    final long speed = (count - startSize) * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(what, progress, fileCount, speed);
                        }
                    });
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
        if (!temp.renameTo(target)) {
            throw new StorageReadWriteError("Cannot rename " + temp + " to " + target);
        }
        return target.getAbsolutePath();
    }
}
