package com.bralerix.inputmethod.keyboard.sticker;

import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.model.app.Sticker;

/**
 * Records a finished sticker pack download: the pack (the task result's data) is marked
 * downloaded and put first in the local sticker list.
 */
public class StickerDownloadListener implements DownloadListener {

    @Override
    public void onPrepare(DownloadResult result) {
    }

    @Override
    public void onStart(DownloadTask task, DownloadResult result) {
    }

    @Override
    public void onProgress(DownloadResult result) {
    }

    @Override
    public void onPause(DownloadResult result) {
    }

    @Override
    public void onError(DownloadTask task, DownloadResult result, int errorCode) {
    }

    @Override
    public void onCancel(DownloadTask task, DownloadResult result) {
    }

    @Override
    public void onComplete(DownloadTask task, DownloadResult result) {
        if (result.getData() instanceof Sticker) {
            Sticker sticker = (Sticker) result.getData();
            sticker.hasDownload = true;
            LocalStickerRepository.getInstance().add(sticker);
        }
    }
}
