package com.bralerix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, of strings and of files, and the SHA-256 digest of a secret.
 */
public class HashUtils {

    // How much of a file partMd5 reads.
    private static final int PART_SIZE = 4096;

    private static MessageDigest newDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        return toHex(newDigest("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * SHA-256 of the text as lower-case hex, so that a secret is kept without its plain form.
     */
    public static String sha256(String text) {
        return toHex(newDigest("SHA-256").digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Used for file names of cached downloads.
     */
    public static String hash(String text) {
        return digest(text);
    }

    /**
     * Null when the file can't be read.
     */
    public static String getMd5(File file) {
        return md5(file, Long.MAX_VALUE);
    }

    public static String md5(File file) {
        return getMd5(file);
    }

    /**
     * The digest of the first 4 KB of the file.
     */
    public static String partMd5(File file) {
        return md5(file, PART_SIZE);
    }

    private static String md5(File file, long limit) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = newDigest("MD5");
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long left = limit;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                md.update(buffer, 0, n);
                left -= n;
            }
            return toHex(md.digest());
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }
}
