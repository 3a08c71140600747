// Part of the PRDownloader replacement (see PRDownloader): why a download failed, either an HTTP
// error status from the server or an I/O failure (connection, file).
package com.downloader;

public final class Error {
    private final boolean serverError;
    private final String serverErrorMessage;
    private final int responseCode;

    private Error(boolean serverError, String serverErrorMessage, int responseCode) {
        this.serverError = serverError;
        this.serverErrorMessage = serverErrorMessage;
        this.responseCode = responseCode;
    }

    static Error server(int responseCode, String message) {
        return new Error(true, message, responseCode);
    }

    static Error connection(String message) {
        return new Error(false, message, 0);
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
