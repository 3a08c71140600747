// Small working replacement for PRDownloader (not served by any registry): download(url, dir,
// name).build().start(listener) fetches the file over OkHttp on a background thread and writes
// it to dir/name; progress and the outcome are posted on the main looper.
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    private PRDownloader() {
    }

    /** Nothing to set up: each request runs on its own. */
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
