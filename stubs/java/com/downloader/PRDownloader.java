// Small working replacement for PRDownloader (not served by any registry): download(url, dir,
// name).build().start(listener) fetches the file over OkHttp on a background thread and writes
// it to dir/name; progress and the outcome are posted on the main looper.
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private static Context appContext;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
