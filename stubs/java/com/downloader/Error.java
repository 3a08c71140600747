// Part of the PRDownloader replacement (see PRDownloader): a failed download, from an HTTP error
// status or an I/O failure (connection, file). The app's onError reads none of its details.
package com.downloader;

public final class Error {
    Error() {
    }
}
