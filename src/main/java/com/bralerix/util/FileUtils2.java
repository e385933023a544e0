/*
 * Files are checked, created, deleted, copied, moved and written here, a 7z archive is extracted
 * from the assets, and the app's directories are located. copyFile, moveFile and writeStringToFile
 * report failure as false and log the IOException, while saveBitmap and createNewFile throw it.
 * Directories under cache/ are created when they are requested, but those under files/ come back
 * as paths only, except the download directory made by getDownloadFile. un7zAssetFile buffers the
 * whole asset in memory and then writes its entries one by one, returning an UnzipResult.
 */
package com.bralerix.util;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers and the app's directories. Everything lives in the app's private storage: downloads,
 * push images and emoji fonts under files/, shared images and HTTP data under cache/. Both roots are
 * shared through the app's FileProvider (xml/file_paths).
 */
public class FileUtils2 {

    /**
     * Outcome of extracting an archive: success, the number of files written and the error seen.
     */
    public static class UnzipResult {
        private final boolean success;
        /**
         * Counts regular files only; directory entries are not counted.
         */
        private final int fileCount;
        /**
         * Null on success, otherwise a short message or the exception's text.
         */
        private final String error;

        UnzipResult(boolean success, int fileCount, String error) {
            this.success = success;
            this.fileCount = fileCount;
            this.error = error;
        }

        /**
         * True only when at least one file was written without error.
         */
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "UnzipResult{success=" + success + ", fileCount=" + fileCount + ", error=" + error + '}';
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean exists(File file) {
        // True for directories as well as files, unlike isFileExist.
        return file != null && file.exists();
    }

    public static boolean isFileExist(File file) {
        return file != null && file.isFile();
    }

    public static boolean isFileExists(File file) {
        return isFileExist(file);
    }

    /**
     * A file that exists and has content.
     */
    public static boolean isValidFile(File file) {
        // A zero-byte file counts as not valid.
        return isFileExist(file) && file.length() > 0;
    }

    public static boolean isFileReady(File file) {
        return isValidFile(file);
    }

    public static boolean mkdirs(File dir) {
        // An existing directory returns true without calls; a regular file at that path makes
        // mkdirs fail, so the result is false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean createDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDir(File dir) {
        return mkdirs(dir);
    }

    /**
     * Makes sure the directory exists, replacing a file of that name. Files already in it stay.
     */
    public static boolean prepareDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists() && !dir.isDirectory()) {
            // The file at the directory's path is removed first, otherwise mkdirs could not
            // succeed.
            dir.delete();
        }
        return mkdirs(dir);
    }

    /**
     * Makes sure the parent directory exists and no directory stands in the file's place, so the
     * file can be written.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        // A directory in the file's place is removed with everything in it; if that fails, the
        // file can't be written, so the result is false.
        if (file.isDirectory() && !deleteDir(file)) {
            return false;
        }
        // A file with no parent path gives false, since mkdirs treats null as failure.
        return mkdirs(file.getParentFile());
    }

    public static void createNewFile(File file) throws IOException {
        mkdirs(file.getParentFile());
        // The mkdirs result is not checked, so a parent that can't be made shows up as an
        // IOException here; an existing file is left as it is.
        file.createNewFile();
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A file that isn't there counts as deleted.
            return true;
        }
        return file.isDirectory() ? deleteDir(file) : file.delete();
    }

    public static boolean deleteFile(String path) {
        // A null path counts as deleted.
        return path == null || deleteFile(new File(path));
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        // The children are removed first because File.delete fails on a directory that is not
        // empty. Their results are not checked, so anything left makes the final delete return
        // false. listFiles gives null for a plain file, and that file is then deleted directly.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean copyFile(File src, String dstPath) {
        // This overload always overwrites the target.
        return dstPath != null && copyFile(src, new File(dstPath), true);
    }

    /**
     * Copies through a stream. An existing target is kept unless overwrite is set.
     */
    public static boolean copyFile(File src, File dst, boolean overwrite) {
        // With overwrite off, an existing target is left untouched and the result is false.
        if (!isFileExist(src) || dst == null || (dst.exists() && !overwrite)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            mkdirs(dst.getParentFile());
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            // The partly written target is removed so a failed copy leaves no truncated file.
            dst.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Renames where possible and falls back to copy and delete across file systems.
     */
    public static boolean moveFile(File src, File dst, boolean overwrite) {
        if (!isFileExist(src) || dst == null) {
            return false;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            // With overwrite on, the old target is deleted before the rename or copy.
            dst.delete();
        }
        mkdirs(dst.getParentFile());
        if (src.renameTo(dst)) {
            return true;
        }
        // The copy fallback returns false if the source can't be deleted afterwards, even though
        // the target then holds a full copy.
        return copyFile(src, dst, true) && src.delete();
    }

    public static boolean writeStringToFile(File file, String content, boolean append) {
        FileWriter writer = null;
        try {
            mkdirs(file.getParentFile());
            // With append set, the text goes after the existing content; otherwise the file is
            // truncated first.
            writer = new FileWriter(file, append);
            writer.write(content);
            // Closing inside the try makes a failed flush count as an IOException, so the result
            // is false.
            writer.close();
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes the bitmap as a PNG into the shared image directory and returns the file.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) throws IOException {
        // getDirectory creates cache/image-shares if needed, the same directory getShareCacheDir
        // returns; the name carries the current time in milliseconds.
        File file = new File(getDirectory(context, "image-shares"), "image_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            // compress returns false when the bitmap can't be encoded; the quality value has no
            // effect for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Bitmap compress failed: " + file);
            }
        } finally {
            closeQuietly(out);
        }
        return file;
    }

    /**
     * Extracts the 7z archive assetName from the app's assets into dirPath.
     */
    public static UnzipResult un7zAssetFile(Context context, String assetName, String dirPath) {
        InputStream in = null;
        SevenZFile archive = null;
        int count = 0;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            // SevenZFile needs a seekable channel and asset streams are not seekable, so the whole
            // archive is buffered in memory first.
            archive = new SevenZFile(new SeekableInMemoryByteChannel(bytes.toByteArray()));
            File dir = new File(dirPath);
            mkdirs(dir);
            // The trailing separator keeps sibling paths out: with root "/d/out/", a target
            // "/d/out2/a" does not match the prefix.
            String root = dir.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // An entry whose name resolves outside the directory stops the extraction; files
                // written before it remain, and count reports them.
                if (!target.getCanonicalPath().startsWith(root)) {
                    return new UnzipResult(false, count, "entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(target);
                    continue;
                }
                mkdirs(target.getParentFile());
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // archive.read returns the current entry's data only and -1 at its end, so the
                    // loop stops at each entry's boundary.
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    closeQuietly(out);
                }
                count++;
            }
            // An archive holding only directories, or nothing, counts as a failure.
            return new UnzipResult(count > 0, count, count > 0 ? null : "empty archive");
        } catch (IOException e) {
            // count reports the files finished before the error.
            return new UnzipResult(false, count, e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(archive);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the stream reports no more data; neither stream is closed here, which is
        // left to the callers.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // Directories

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getDataDir(Context context) {
        // The same directory as getFilesDir.
        return context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static File getFilesSubDir(Context context, String name) {
        // Only a path; the directory is not created.
        return new File(context.getFilesDir(), name);
    }

    /**
     * A directory under the cache, made if missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The mkdirs result is ignored, so the returned path may not be a directory;
        // getShareCacheDir checks for that.
        mkdirs(dir);
        return dir;
    }

    public static File getHttpCacheDir(Context context) {
        return getDirectory(context, "http");
    }

    public static File getMemeDirectory(Context context) {
        return getDirectory(context, "meme");
    }

    /**
     * Null when the directory can't be made.
     */
    public static String getShareCacheDir(Context context) {
        File dir = getDirectory(context, "image-shares");
        // Null when the directory is missing, even though getDirectory just tried to make it.
        return dir.isDirectory() ? dir.getAbsolutePath() : null;
    }

    public static String getGifCacheDir(Context context) {
        // GIFs share the image-shares directory with the other shared images.
        return getShareCacheDir(context);
    }

    public static File getDownloadDir(Context context) {
        return getFilesSubDir(context, "download");
    }

    public static File getPushDir(Context context) {
        return getFilesSubDir(context, "push");
    }

    /**
     * The archive of the emoji style name while it downloads.
     */
    public static File getDownloadFile(Context context, String name) {
        File dir = getDownloadDir(context);
        mkdirs(dir);
        // For name "smile" this is files/download/smile.7z, and the download directory is created
        // first.
        return new File(dir, name + ".7z");
    }

    /**
     * Where the emoji style name is extracted to.
     */
    public static File getUnzipDir(Context context, String name) {
        // For name "smile" this is files/ttf_emoji/smile; the directory is not created here.
        return new File(getFilesSubDir(context, "ttf_emoji"), name);
    }

    /**
     * The font file of a built-in emoji style, kept beside the downloaded styles.
     */
    public static File getDefaultFile(Context context, String styleName) {
        // For styleName "smile" this is files/ttf_emoji/smile.ttf, beside the directory
        // getUnzipDir gives for the same name.
        return new File(getFilesSubDir(context, "ttf_emoji"), styleName + ".ttf");
    }
}
