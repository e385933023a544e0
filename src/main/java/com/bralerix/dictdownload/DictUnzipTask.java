/*
 * Checks and installs a downloaded dictionary archive off the main thread, then reports the
 * outcome. doInBackground extracts the archive and checks the first extracted file's size against
 * the server's size. It then copies that file to the copy path and checks the copy's size and MD5
 * against checkValue before DictionaryManager is told. It returns a pair of an outcome code and
 * the extractor's return value, and onPostExecute turns any nonzero outcome into a failure count,
 * a logged exception and an analytics event.
 */
package com.bralerix.dictdownload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.dictionary.DictionaryPaths;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.download.DownloadResult;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bralerix.util.LogUtils;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.io.FileInputStream;
import java.util.NoSuchElementException;

public class DictUnzipTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {

    private final DictDownloadData dictData;
    private final DictDownloadInfo dictInfo;
    protected final DownloadResult downloadTask;
    /**
     * Server-declared size in bytes; both the extracted file and its copy must match it exactly.
     */
    private long expectedSize;
    /**
     * zipMd5, partBase64, partMd5 and unzippedFile are filled in doInBackground and read by
     * onPostExecute for diagnostics; partMd5 also decides the verify check.
     */
    private String zipMd5;
    private String partBase64;
    private String partMd5;
    private File unzippedFile;

    public DictUnzipTask(DownloadResult downloadTask, DictDownloadData dictData) {
        super();
        this.downloadTask = downloadTask;
        this.dictData = dictData;
        this.dictInfo = dictData.dictInfo;
        this.expectedSize = dictInfo.size;
    }

    /**
     * Encodes the first 20 bytes of the archive as Base64 for diagnostics; files of 20 bytes or
     * fewer, missing files and read errors give an empty string.
     */
    private String computePartBase64(String zipfile) {
        File file = new File(zipfile);
        String result = "";
        if (FileUtils2.exists(file)) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                if (file.length() > 20) {
                    byte[] bytes = new byte[20];
                    in.read(bytes);
                    result = Base64.encodeToString(bytes, Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(in);
            }
        }
        return result;
    }

    @Override
    protected Pair<Integer, Integer> doInBackground(Void... params) {
        String zipfile = downloadTask.getFilePath();
        zipMd5 = HashUtils.getMd5(new File(zipfile));
        File target = new File(DictionaryPaths.getUnzipPath(AppHelper.getContext(), dictData));
        FileUtils2.createDir(target);
        partBase64 = computePartBase64(zipfile);
        // Any nonzero return from the extractor is outcome 1, and the return value itself is
        // passed through as the pair's second element.
        int result = AndUn7z.a(zipfile, target.getAbsolutePath());
        if (result != 0) {
            FileUtils2.deleteFile(zipfile);
            FileUtils2.deleteDir(target);
            return new Pair<Integer, Integer>(1, result);
        }
        File[] files = target.listFiles();
        // Extraction that returns 0 but leaves nothing in the directory is also outcome 1, with 0
        // as the extractor value.
        if (files == null || files.length == 0) {
            FileUtils2.deleteFile(zipfile);
            FileUtils2.deleteDir(target);
            return new Pair<Integer, Integer>(1, result);
        }
        // The first entry listFiles returns is taken as the dictionary.
        unzippedFile = files[0];
        // A size mismatch after extraction is outcome 4, for example a 1048576-byte file against a
        // declared 1048000.
        if (unzippedFile.length() != expectedSize) {
            FileUtils2.deleteFile(zipfile);
            FileUtils2.deleteDir(target);
            return new Pair<Integer, Integer>(4, result);
        }
        // errorType separates copy failure (3), copy size mismatch (5) and MD5 mismatch (2); the
        // MD5 is only computed once the copy's size matches.
        int errorType = 0;
        String copyPath = DictionaryPaths.getCopyPath(AppHelper.getContext(), dictData);
        boolean copyResult = FileUtils2.copyFile(unzippedFile, copyPath);
        if (copyResult) {
            File copyFile = new File(copyPath);
            if (copyFile.length() != expectedSize) {
                errorType = 5;
                copyResult = false;
            } else {
                partMd5 = HashUtils.getMd5(copyFile);
                // The string comparison is case-sensitive, so checkValue must use the same letter
                // case as HashUtils.getMd5.
                if (!TextUtils.equals(partMd5, dictInfo.checkValue)) {
                    errorType = 2;
                    copyResult = false;
                }
            }
        } else {
            errorType = 3;
        }
        if (!copyResult) {
            FileUtils2.deleteFile(copyPath);
            FileUtils2.deleteFile(zipfile);
            FileUtils2.deleteDir(target);
            return new Pair<Integer, Integer>(errorType, result);
        }
        DictionaryManager manager = DictionaryManager.getInstance(AppHelper.getContext());
        // Runs on the worker thread, before the archive and unzip directory are removed; only the
        // copy remains afterwards.
        manager.onDictionaryDownloaded(dictData);
        FileUtils2.deleteFile(zipfile);
        FileUtils2.deleteDir(target);
        return new Pair<Integer, Integer>(0, result);
    }

    @Override
    protected void onPostExecute(Pair<Integer, Integer> result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread.
        switch (result.first) {
            case 0:
                onUnzipSuccess();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Every check failure counts as a download failure, which feeds the eight-hour
                // throttle in startDownloadInternal.
                DictDownloadManager.getInstance().incrementDownloadFailures();
                StringBuilder strBuilder = new StringBuilder();
                Analytics.Params params = Analytics.newParams();
                if (dictInfo != null) {
                    params.putParam("dict_url", dictInfo.downloadUrl);
                    params.putParam("check_value", dictInfo.checkValue);
                    strBuilder.append(", dict_url: ").append(dictInfo.downloadUrl);
                    strBuilder.append(", check_value: ").append(dictInfo.checkValue);
                }
                if (downloadTask != null) {
                    params.putParam("file_path", downloadTask.getFilePath());
                    params.putParam("file_size", String.valueOf(downloadTask.getFileSize()));
                    strBuilder.append(", file_path: ").append(downloadTask.getFilePath());
                    strBuilder.append(", file_size: ").append(String.valueOf(downloadTask.getFileSize()));
                    strBuilder.append(", zipfile_exist: " + FileUtils2.exists(new File(downloadTask.getFilePath())));
                    strBuilder.append(", zipfile_part_md5: " + zipMd5);
                }
                params.putParam("part_base64", partBase64);
                strBuilder.append(", part_base64: ").append(partBase64);
                strBuilder.append(", unzip_result: ").append(result.second);
                // Each outcome maps to a reason and an exception type for the log: 1 unzip, 2
                // verify (with the computed MD5 and the extracted file's state), 3 copy, 4
                // unzip_size, 5 copy_size.
                String fail = "";
                if (result.first == 1) {
                    fail = "unzip";
                    strBuilder.append(", fail_reason: ").append(fail);
                    LogUtils.logException(new IllegalStateException(strBuilder.toString()));
                } else if (result.first == 2) {
                    fail = "verify";
                    strBuilder.append(", part_md5: ").append(partMd5);
                    strBuilder.append(", fail_reason: ").append(fail);
                    if (unzippedFile != null) {
                        strBuilder.append(", unzip_dict_exists: ").append(FileUtils2.exists(unzippedFile));
                        strBuilder.append(", unzip_dict_size: ").append(unzippedFile.length());
                    }
                    LogUtils.logException(new NoSuchElementException(strBuilder.toString()));
                } else if (result.first == 3) {
                    fail = "copy";
                    strBuilder.append(", fail_reason: ").append(fail);
                    LogUtils.logException(new java.io.IOException(strBuilder.toString()));
                } else if (result.first == 4) {
                    fail = "unzip_size";
                    strBuilder.append(", fail_reason: ").append(fail);
                    LogUtils.logException(new java.io.IOException(strBuilder.toString()));
                } else if (result.first == 5) {
                    fail = "copy_size";
                    strBuilder.append(", fail_reason: ").append(fail);
                    LogUtils.logException(new java.io.IOException(strBuilder.toString()));
                }
                params.putParam("fail_reason", fail);
                params.putParam("unzip_result", String.valueOf(result.second));
                TraceLogger.logUserEventWithParams(AppHelper.getContext(), "dict_downloaded",
                        "check_fail", "tech", params);
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook called only for outcome 0; subclasses override it to act on the main thread after
     * a successful install.
     */
    protected void onUnzipSuccess() {
    }
}
