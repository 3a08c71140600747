// Part of the PRDownloader replacement (see PRDownloader): one download, run on its own
// background thread with a shared OkHttpClient (which follows the JVM's proxy settings).
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        // Ids come from a process-wide counter, so the same url, folder and name get a new id each
        // time, unlike PRDownloader, which derives the id from those three.
        int id = NEXT_ID.getAndIncrement();
        Thread thread = new Thread(() -> run(listener), "PRDownloader-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private void run(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        File file = new File(dirPath, fileName);
        // Written beside the target and renamed at the end, so a failed download never leaves a
        // half file where the old one was (a live wallpaper may be playing it).
        File part = new File(dirPath, fileName + ".part");
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // The Error posted carries no details, unlike PRDownloader's, which tells
                    // server errors from connection errors.
                    main.post(() -> listener.onError(new Error()));
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    long lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        OnProgressListener progress = progressListener;
                        if (progress != null && total > 0 && current * 100 / total != lastPercent) {
                            lastPercent = current * 100 / total;
                            Progress p = new Progress(current, total);
                            main.post(() -> progress.onProgress(p));
                        }
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part + " to " + file);
                }
            }
            main.post(listener::onDownloadComplete);
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
            main.post(() -> listener.onError(new Error()));
        }
    }
}
