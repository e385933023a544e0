/*
 * Tells other apps which emoji font the keyboard is set to use, as a one-row cursor with a font
 * URI and a flag for falling back to the system font. Only the "item" path is answered, and
 * insert, update, delete and type lookups do nothing. The style name from the keyboard settings
 * service picks the font file. A file that cannot be resolved turns into the system fallback.
 */
package com.bralerix.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.emoji.GifLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.model.TTFEmoji;
import com.bralerix.util.FileUtils2;

import java.io.File;

/**
 * The Class EmojiTTFProvider.
 */
public class EmojiTTFProvider extends ContentProvider {

    /**
     * The uri matcher
     */
    private static final UriMatcher uriMatcher;

    /**
     * The projection
     */
    private static final String[] projection = new String[]{
            "uri",
            "system"
    };

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.emoji", "item", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Unmatched URIs are logged and answered with a null cursor rather than an exception.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = buildTtfCursor();
                break;
            default:
                Log.e("EmojiTTFProvider", "Unknown URI: " + uri);
                break;
        }
        return cursor;
    }

    /**
     * Query the ttf emoji which is needed.
     *
     * @return the cursor of the uri
     */
    private Cursor buildTtfCursor() {
        MatrixCursor cursor = null;
        // Without a context no cursor is built, so the query yields null.
        if (getContext() != null) {
            cursor = new MatrixCursor(projection);
            KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            boolean useSystem = false;
            File file = null;
            Uri fileUri = null;
            String styleName = keyboardPrefs.getEmojiStyleName();
            // "System" skips the file lookup and leaves the URI null with the flag set. "Default"
            // uses the default file, and any other name asks the loader for a downloaded font
            // path, which may be missing or empty.
            if (TextUtils.equals("System", styleName)) {
                useSystem = true;
            } else {
                if (TextUtils.equals("Default", styleName)) {
                    file = FileUtils2.getDefaultFile(getContext(), styleName);
                } else {
                    TTFEmoji ttfEmoji = GifLoader.getInstance().getTtfEmoji(styleName);
                    if (ttfEmoji != null && !TextUtils.isEmpty(ttfEmoji.ttfPath)) {
                        String path = ttfEmoji.ttfPath;
                        file = new File(path);
                    }
                }
                if (FileUtils2.isValidFile(file)) {
                    // From Android N on, the file is exposed as a FileProvider content URI and the
                    // calling package, when known, is granted read access to it; older versions
                    // get a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(getContext(),
                                "com.leagoo.qisiemoji.inputmethod.provider.files", file);
                        String callingPackage = getCallingPackage();
                        if (callingPackage != null) {
                            getContext().grantUriPermission(callingPackage, fileUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                }
                // A missing or invalid font file falls back to the system flag. Whenever a context
                // exists, the cursor therefore holds exactly one row.
                if (fileUri == null) {
                    useSystem = true;
                    Log.e("EmojiTTFProvider", "error: no ttf emoji found, name: " + styleName);
                }
            }
            cursor.addRow(new Object[]{fileUri, useSystem});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
