/*
 * Only onComplete does any work; the other callbacks of the download listener are left empty. It
 * unpacks into a folder it has just cleared. It rejects any entry that would land outside that
 * folder, and it deletes the zip whether or not the unpack succeeds. The pack is saved to the
 * repository only after a full unpack.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.model.app.Sticker;
import com.bralerix.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Records a finished sticker pack download: the zip is unpacked into a folder beside it (the
 * pack's localPath) and removed, and the pack (the task result's data) is marked downloaded and
 * put first in the local sticker list. A zip that can't be unpacked leaves the pack not downloaded.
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
        // Results whose data is not a Sticker are ignored.
        if (result.getData() instanceof Sticker) {
            Sticker sticker = (Sticker) result.getData();
            File zip = new File(result.getFilePath());
            if (!zip.isFile()) {
                // Another listener of the task has unpacked it already.
                return;
            }
            // The folder name comes from the zip's name with its trailing ".zip" removed, so
            // /files/pack.zip unpacks into /files/pack.
            File dir = new File(zip.getParentFile(), zip.getName().replaceFirst("\\.zip$", ""));
            try {
                unzip(zip, dir);
            } catch (IOException e) {
                // A partly unpacked folder is removed, so no half-written pack is left behind.
                FileUtils2.deleteFile(dir);
                return;
            } finally {
                // The zip is deleted in every case, so a failed pack has to be downloaded again.
                // This is also why a second call finds no file.
                zip.delete();
            }
            sticker.hasDownload = true;
            sticker.localPath = dir.getAbsolutePath();
            // add removes a pack equal to this one and puts this one first.
            LocalStickerRepository.getInstance().add(sticker);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // Files left by an earlier unpack are removed, so only this zip's entries remain.
        FileUtils2.deleteFile(dir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                String path = file.getCanonicalPath();
                String root = dir.getCanonicalPath();
                // An entry such as "../x" resolves to a path outside the folder (for /files/pack
                // it becomes /files/x). That throws, and the whole unpack fails.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("invalid entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils2.mkdirs(file);
                    continue;
                }
                // Zips can list files with no entries for their directories, so each file's parent
                // folder is made here.
                FileUtils2.mkdirs(file.getParentFile());
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    // ZipInputStream returns -1 at the end of the current entry, not the end of
                    // the zip, so each loop copies exactly one file.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        // A zip with no entries creates no folder, and it counts as a failure.
        if (!dir.isDirectory()) {
            throw new IOException("empty zip");
        }
    }
}
