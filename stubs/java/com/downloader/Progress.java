// Part of the PRDownloader replacement (see PRDownloader): bytes written so far and the length
// the server told.
package com.downloader;

public final class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
