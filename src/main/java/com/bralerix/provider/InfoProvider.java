/*
 * Answers other apps' queries about the keyboard's sticker groups, font pack themes, custom themes
 * and a maui info record, and lets them add or remove sticker groups. The URI of each request is
 * matched to one of five codes. Sticker work is handed to the sticker suggestion manager and
 * themes come from the theme manager. Small matrix cursors for a single sticker and for theme
 * lists are built locally. Custom theme previews are shared as FileProvider URIs with read access
 * granted to the calling package.
 */
package com.bralerix.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;

import java.io.File;
import java.util.List;

/**
 * The Class InfoProvider, use to query info by other application
 */
public class InfoProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Codes: 1 maui_info, 2 one sticker group whose key is the last path segment, 3 the
        // sticker group collection, 4 font pack themes, 5 custom themes.
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.info", "maui_info", 1);
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.info", "sticker2" + "/*",
                2);
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.info", "sticker2", 3);
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.info", "pack_theme",
                4);
        uriMatcher.addURI("com.leagoo.qisiemoji.inputmethod.provider.info", "custom_theme",
                5);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = AccountManager2.getInstance().getMauiInfoCursor();
                break;
            case 2:
            case 3: {
                if (null != getContext()) {
                    String key = null;
                    // A single sticker key comes from the path for code 2, or, for code 3, from a
                    // selection of exactly "key" with exactly one argument.
                    if (2 == uriMatcher.match(uri)) {
                        key = uri.getLastPathSegment();
                    } else if (TextUtils.equals(selection, "key") &&
                            null != selectionArgs && 1 == selectionArgs.length) {
                        key = selectionArgs[0];
                    }
                    // A key that finds no group yields null. With no key and null selection
                    // arguments all groups are returned, and any other selection also yields null.
                    if (!TextUtils.isEmpty(key)) {
                        // query item
                        Sticker2.StickerGroup group = StickerSuggestionManager.getInstance()
                                .findStickerGroup(getContext(), key);
                        if (null != group) {
                            cursor = buildStickerCursor(group);
                        }
                    } else if (null == selectionArgs) {
                        // query all
                        cursor = StickerSuggestionManager.getInstance().queryStickerGroupsCursor(getContext());
                    }
                }
                break;
            }
            case 4: {
                List<FontTheme> themes = ThemeManager.getInstance().getCustomFontThemes();
                cursor = buildPackThemeCursor(themes);
                break;
            }
            case 5: {
                cursor = buildCustomThemeCursor();
                break;
            }
        }
        // Any unmatched URI leaves the cursor null.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        switch (uriMatcher.match(uri)) {
            // Only the collection URI accepts inserts. The "key" value names a group that the
            // manager fetches, and a successful upsert returns sticker2/<key> under this
            // authority; any failure returns null.
            case 3: {
                if (null != values && null != getContext()) {
                    String key = values.getAsString("key");
                    Sticker2.StickerGroup group = StickerSuggestionManager.getInstance().fetchStickerGroup(key);
                    if (null != group) {
                        if (StickerSuggestionManager.getInstance().upsertStickerGroup(getContext(), group, true)) {
                            Uri.Builder builder = buildContentUri("sticker2")
                                    .appendEncodedPath(key);
                            ret = builder.build();
                        }
                    }
                }
                break;
            }
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        int uriType = uriMatcher.match(uri);
        if (3 == uriType || 2 == uriType) {
            if (null != getContext()) {
                // Deleting the collection with an empty selection or no arguments clears all local
                // sticker info and reports Integer.MAX_VALUE as the count.
                if (3 == uriType && (TextUtils.isEmpty(selection) ||
                        null == selectionArgs || 0 == selectionArgs.length)) {
                    // remove all
                    StickerSuggestionManager.getInstance().clearLocalStickerInfo(getContext());
                    ret = Integer.MAX_VALUE;
                } else if (2 == uriType) {
                    // A single-group URI removes the group named by its last segment. The
                    // collection with selection "key" removes the group for each argument and sums
                    // the counts, so two arguments each removing one group return 2. Other
                    // selections on the collection delete nothing.
                    String key = uri.getLastPathSegment();
                    ret += StickerSuggestionManager.getInstance().removeStickerGroup(getContext(), key);
                } else if (TextUtils.equals(selection, "key")) {
                    for (String key : selectionArgs) {
                        ret += StickerSuggestionManager.getInstance().removeStickerGroup(getContext(), key);
                    }
                }
            }

        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private Uri.Builder buildContentUri(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.leagoo.qisiemoji.inputmethod.provider.info").path(path);
        return builder;
    }

    private static final String[] PACK_THEME_PROJECTION = new String[]{
            "package_name", "path", "preview_url", "name", "display_name"
    };

    /**
     * Adds one row per font theme in list order, with columns in PACK_THEME_PROJECTION order; an
     * empty list gives an empty cursor.
     */
    protected Cursor buildPackThemeCursor(List<FontTheme> themeList) {
        MatrixCursor cursor = new MatrixCursor(PACK_THEME_PROJECTION);
        for (FontTheme keyboardTheme : themeList) {
            Object[] row = new Object[]{
                    keyboardTheme.getPackageName(),
                    keyboardTheme.getPath(),
                    keyboardTheme.getPreviewUrl(),
                    keyboardTheme.getName(),
                    keyboardTheme.getDisplayName()
            };
            cursor.addRow(row);
        }
        return cursor;
    }

    private static final String[] STICKER_PROJECTION = new String[]{
            "key", "name", "icon",
            "icon_big", "description"
    };

    /**
     * Build the sticker cursor.
     */
    protected Cursor buildStickerCursor(Sticker2.StickerGroup group) {
        // Always a single-row cursor holding the group's key, name, icons and description.
        MatrixCursor cursor = new MatrixCursor(STICKER_PROJECTION);
        Object[] row = new Object[]{
                group.key,
                group.name,
                group.icon,
                group.iconBig,
                group.description
        };
        cursor.addRow(row);
        return cursor;
    }

    private static final String[] CUSTOM_THEME_PROJECTION = new String[]{
            "key",
            "preview",
            "package_name",
    };

    protected Cursor buildCustomThemeCursor() {
        MatrixCursor cursor = new MatrixCursor(CUSTOM_THEME_PROJECTION);
        List<CustomKeyboardTheme> themeList = ThemeManager.getInstance().getCustomThemes();
        // package name of the caller, used to grant read permission on the preview uris
        String pkgName = null;
        if (null != getContext()) {
            // The caller's UID comes from the current binder transaction, so this must run within
            // the incoming query to name the calling app.
            int uid = Binder.getCallingUid();
            pkgName = getContext().getPackageManager().getNameForUid(uid);
        }
        // for each theme, create an entry
        for (CustomKeyboardTheme customKeyboardTheme : themeList) {
            // Each preview image path becomes a FileProvider content URI, and the calling package,
            // when resolved, is granted read access to it through the application context.
            Uri previewUri = FileProvider.getUriForFile(getContext(),
                    "com.leagoo.qisiemoji.inputmethod.provider.files",
                    new File(customKeyboardTheme.getPreviewImagePath()));
            if (null != getContext() && !TextUtils.isEmpty(pkgName)) {
                getContext().getApplicationContext().grantUriPermission(pkgName, previewUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The row key is the theme's timestamp string, and the package name column holds the
            // same fixed value for every theme.
            Object[] row = new Object[]{
                    customKeyboardTheme.getTimeStampString(),
                    previewUri.toString(),
                    "com.leagoo.qisiemoji.inputmethod",
            };
            cursor.addRow(row);
        }
        return cursor;
    }
}
