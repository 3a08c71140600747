// Part of the PRDownloader replacement (see PRDownloader): called on the main looper whenever the
// whole-percent progress changes; only when the server tells the file's length.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
