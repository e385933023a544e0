/*
 * Downloads a fresh IP info JSON list in the background, copies each entry's expiry date onto the
 * locally stored list with the same name, and schedules the next run. onHandleIntent enqueues a
 * download into the file that IpInfoManager names, and the inner listener reacts to the outcome
 * using that same file. On success the merged list is saved, the download is deleted and the next
 * check is set 30 days out. An error, a cancel, a missing file, or an empty or unparseable list
 * deletes the file and reschedules after half a day.
 */
package com.bralerix.ip;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.util.FileUtils2;
import com.bralerix.model.BaseIpInfo;
import com.bralerix.model.IpInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HandleUpdateIpInfoService extends IntentService {

    public HandleUpdateIpInfoService() {
        super("HandleUpdateIpInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This download target is the same file that onComplete parses and scheduleRetry deletes.
        final DownloadTask task = DownloadManager.getInstance().createTask(com.bralerix.request.Servers.url("https://api.vendor.example/ip_info.json"), IpInfoManager.getInstance().getIpInfoFile(getApplicationContext()).getAbsolutePath());
        task.setRetryCount(1);
        task.setDownloadListener(new IpInfoDownloadListener());
        DownloadManager.getInstance().enqueue(task);
    }

    /**
     * Shared failure path: removes any partial or unusable download so a later run starts clean,
     * then asks IpInfoManager for the short, half-day delay.
     */
    private void scheduleRetry() {
        File file = IpInfoManager.getInstance().getIpInfoFile(getApplicationContext());
        FileUtils2.deleteFile(file);
        IpInfoManager.getInstance().scheduleUpdate(getApplicationContext(), false);
    }

    /**
     * For each local entry, copies expiredDate from the first downloaded entry whose ipName
     * matches. Local entries without a match keep their old date, and downloaded names missing
     * locally are ignored. The loops are nested, so n local and m downloaded entries cost up to
     * n×m comparisons. The local list is changed in place, which also changes IpInfoManager's
     * in-memory list when loadIpInfos returned it, and is then persisted.
     */
    private void mergeExpiredDates(List<BaseIpInfo> newInfos, List<IpInfo> ipInfos) {
        for (IpInfo ipInfo : ipInfos) {
            for (BaseIpInfo newInfo : newInfos) {
                // TextUtils.equals treats two null names as equal.
                if (TextUtils.equals(ipInfo.ipName, newInfo.ipName)) {
                    ipInfo.expiredDate = newInfo.expiredDate;
                    break;
                }
            }
        }
        IpInfoManager.getInstance().saveIpInfos(getApplicationContext(), ipInfos);
    }

    class IpInfoDownloadListener implements DownloadListener {
        @Override
        public void onPrepare(DownloadResult downloadResult) {
        }

        @Override
        public void onStart(DownloadTask task, DownloadResult result) {
        }

        @Override
        public void onError(DownloadTask task, DownloadResult result, int attemptCount) {
            scheduleRetry();
        }

        @Override
        public void onPause(DownloadResult downloadResult) {

        }

        @Override
        public void onCancel(DownloadTask task, DownloadResult result) {
            scheduleRetry();
        }

        @Override
        public void onProgress(DownloadResult downloadResult) {

        }

        @Override
        public void onComplete(DownloadTask task, DownloadResult result) {
            // Rebuilds the same path the task downloaded to rather than reading it from the task
            // or the result.
            File file = IpInfoManager.getInstance().getIpInfoFile(getApplicationContext());
            if (FileUtils2.exists(file)) {
                List<BaseIpInfo> ipInfos = null;

                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    // Any exception, including malformed JSON, leaves ipInfos null and leads to
                    // the retry branch below.
                    ipInfos = LoganSquare.parseList(inputStream, BaseIpInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An empty array counts as failure, so a valid but empty response never overwrites
                // local dates.
                if (ipInfos != null && ipInfos.size() != 0) {
                    List<IpInfo> localIpInfos = IpInfoManager.getInstance().loadIpInfos(getApplicationContext());
                    mergeExpiredDates(ipInfos, localIpInfos);

                    // The downloaded copy is removed once merged, because the merged data now
                    // lives in IpInfoManager's cache file.
                    FileUtils2.deleteFile(file);
                    IpInfoManager.getInstance().scheduleUpdate(getApplicationContext(), true);
                } else {
                    scheduleRetry();
                }
            } else {
                scheduleRetry();
            }
        }
    }

}
