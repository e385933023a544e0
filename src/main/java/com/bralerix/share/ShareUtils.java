/*
 * Commits image files from the keyboard into the current editor through the commit-content API,
 * and builds share URIs for files. commitImageShare checks the editor's accepted MIME types, makes
 * a URI for the file, grants read access and passes it to InputLogic's input connection, returning
 * false if any step fails. On Android N and later both methods use the same FileProvider
 * authority.
 */
package com.bralerix.share;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;

import java.io.File;

public class ShareUtils {

    public static Uri getShareUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppHelper.getContext(),
                    "com.leagoo.qisiemoji.inputmethod.provider.files",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Returns true only if commitContent reports success. Returns false when the input method is
     * not ready, the file is missing, the editor lists no matching MIME type, the URI cannot be
     * built, the grant fails or the commit throws.
     */
    public static boolean commitImageShare(Context context, String title, String type, File contentFile) {
        if (LatinIME.getInstance().getInputMethodImpl() == null || !contentFile.exists()) {
            return false;
        }
        final EditorInfo editorInfo =
                LatinIME.getInstance().getCurrentInputEditorInfo();
        if (!isMimeTypeSupported(editorInfo, type)) {
            return false;
        }
        Uri contentUri;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    && "com.facebook.orca".equals(editorInfo.packageName)
                    && PackageUtils.getVersionCode(context, editorInfo.packageName) < 49938297) {
                contentUri = Uri.fromFile(contentFile);
            } else {
                contentUri = FileProvider.getUriForFile(AppHelper.getContext(),
                        "com.leagoo.qisiemoji.inputmethod.provider.files",
                        contentFile);
            }
        } catch (Exception e) {
            LogUtils.logException("ShareCommit", e, false);
            return false;
        }
        int flag;
        // From N_MR1, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION is passed as the flag. Below that, read access is
        // granted directly to the editor's package and no flag is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flag = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                final Context appContext = AppHelper.getContext();
                appContext.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                flag = 0;
            } catch (Exception e) {
                LogUtils.logError("ShareCommit", "grantUriPermission failed"
                        + " packageName=" + editorInfo.packageName
                        + " contentUri=" + contentUri, e);
                return false;
            }
        }
        // The ClipDescription lists exactly the one MIME type being committed.
        final String[] mimeTypes = new String[1];
        mimeTypes[0] = type;
        try {
            final InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(contentUri,
                    new ClipDescription(title, mimeTypes),
                    null /* linkUri */);
            // The connection is fetched again at commit time; isMimeTypeSupported has already
            // checked that it was non-null.
            InputConnection inputConnection = InputLogic.getInstance().getConnection().getInputConnection();
            return InputConnectionCompat.commitContent(inputConnection, editorInfo,
                    inputContentInfoCompat, flag, null);
        } catch (Exception e) {
            // a failed commit is reported as false below
        }
        return false;
    }

    /**
     * Determines whether the given EditorInfo's editor supports the specified MIME type.
     *
     * @param editorInfo the editor's EditorInfo value
     * @param mimeType   the MIME type to check for
     * @return true if the specified MIME type is supported by the given EditorInfo's editor;
     * false  otherwise.
     */
    private static boolean isMimeTypeSupported(EditorInfo editorInfo, String mimeType) {
        // Also returns false when the input method or its connection is not available, so callers
        // never attempt a commit without one.
        if (editorInfo == null
                || LatinIME.getInstance().getInputMethodImpl() == null
                || InputLogic.getInstance().getConnection().getInputConnection() == null) {
            return false;
        }

        final String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks against the editor the keyboard is currently attached to; returns false when the
     * input method is not ready.
     */
    public static boolean isCurrentEditorSupports(String mimeType) {
        if (LatinIME.getInstance().getInputMethodImpl() == null) {
            return false;
        }
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        return isMimeTypeSupported(editorInfo, mimeType);
    }
}
