// Part of the PRDownloader replacement (see PRDownloader): the outcome, on the main looper.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
