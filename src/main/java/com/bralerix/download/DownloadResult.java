package com.bralerix.download;

/**
 * The state of one download as listeners see it. Status values: 0 new, 1 waiting in the queue,
 * 2 downloading, 3 waiting for a retry, 4 cancelled, 5 done, 6 failed.
 */
public class DownloadResult {
    public static final int STATUS_NEW = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_RETRY = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_SUCCESS = 5;
    public static final int STATUS_FAILED = 6;

    private final String url;
    private final String filePath;
    private String key;
    private volatile int status = STATUS_NEW;
    private volatile int progress;
    private volatile long fileSize;
    private Object data;

    DownloadResult(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        this.key = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The name the task is found under in {@link DownloadManager#getTask(String)}: the URL,
     * unless the task was made for something with a key of its own.
     */
    public String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * Percent done, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Bytes in the file: the announced length while downloading, the written length once done.
     */
    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
