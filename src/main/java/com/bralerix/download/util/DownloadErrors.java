package com.bralerix.download.util;

/**
 * Error codes passed to DownloadListener.onError.
 */
public class DownloadErrors {
    /** No connection, or the connection broke off. */
    public static final int NETWORK = 1;
    /** The server answered with a status other than 2xx. */
    public static final int HTTP = 2;
    /** The file could not be written. */
    public static final int FILE = 3;
    /** The server sent fewer bytes than it announced. */
    public static final int INCOMPLETE = 4;

    public static String getErrorMessage(int error) {
        switch (error) {
            case NETWORK:
                return "network_error";
            case HTTP:
                return "http_error";
            case FILE:
                return "file_error";
            case INCOMPLETE:
                return "incomplete";
            default:
                return "unknown_error_" + error;
        }
    }
}
