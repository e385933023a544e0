/*
 * Bitmap and drawable helpers: colour arithmetic, loading images from files, uris and resources,
 * tinting, and a check of how the system draws emoji. Resource images go through BitmapFactory
 * first. When that yields nothing, they go through the private draw routine, which renders a
 * drawable into a new ARGB_8888 bitmap at its intrinsic size and can apply a colour filter on the
 * way. createTinted, createTintedBitmap, createColoredBitmap and getTintedBitmap all reach that
 * routine through tintBitmap, while tint and getTintedDrawable tint a drawable through the
 * DrawableCompat wrapper and make no bitmap.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtils {

    public static int withAlpha(int alpha, int color) {
        // Keeps the colour's RGB and replaces its alpha byte with the low 8 bits of alpha, so
        // withAlpha(0x80, 0xFF112233) gives 0x80112233.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static boolean fileExists(String path) {
        // A directory at the path gives false, as does an empty or null path.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static Bitmap decodeFile(String path) {
        // BitmapFactory returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static Uri toUri(String path) {
        // An empty or null path gives null instead of a file uri.
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /**
     * Null when the uri is missing or does not decode.
     */
    public static Drawable drawableFromUri(Resources resources, Uri uri) {
        // The uri's path is read as a local file path, so only uris that name a file on disk can
        // decode.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }

    /**
     * The resource drawn into a bitmap at its own size; vector and shape drawables work too.
     */
    public static Bitmap loadBitmap(Resources resources, int resId) {
        // decodeResource only decodes bitmap images and returns null for XML drawables such as
        // vectors and shapes, which is when the drawing fallback below is used.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap != null) {
            return bitmap;
        }
        return draw(ResourcesCompat.getDrawable(resources, resId, null), null);
    }

    private static Bitmap draw(Drawable drawable, PorterDuffColorFilter filter) {
        if (drawable == null) {
            return null;
        }
        // Drawables with no size of their own, such as colours, report -1, and createBitmap
        // rejects sizes below 1, so such a drawable comes out as a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // mutate gives this drawable its own state, so the colour filter does not carry over to
        // other drawables loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setBounds(0, 0, width, height);
        if (filter != null) {
            drawable.setColorFilter(filter);
        }
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The resource's shape filled with color, keeping its alpha.
     */
    public static Bitmap tintBitmap(Resources resources, int resId, int color) {
        // With SRC_IN, each pixel takes the given colour while the drawable's alpha decides how
        // much of it shows, so transparent areas stay transparent.
        return draw(ResourcesCompat.getDrawable(resources, resId, null),
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public static Bitmap createTinted(Resources resources, int resId, int color) {
        return tintBitmap(resources, resId, color);
    }

    public static Bitmap createTintedBitmap(Resources resources, int resId, int color) {
        return tintBitmap(resources, resId, color);
    }

    public static Bitmap createColoredBitmap(Resources resources, int resId, int color) {
        return tintBitmap(resources, resId, color);
    }

    public static Bitmap getTintedBitmap(Resources resources, int resId, int color) {
        return tintBitmap(resources, resId, color);
    }

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint off other drawables sharing this resource's state, and the wrapper
        // lets setTint work on systems without native drawable tinting.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        // Passing the theme lets drawables that refer to theme attributes resolve them.
        return tint(ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme()), color);
    }

    /**
     * Draws an emoji with the system font and says whether it came out without colour, as on
     * systems whose emoji font is monochrome.
     */
    public static boolean isEmojiBlackAndWhite(Context context) {
        int size = 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // On the 48 px bitmap the glyph is 36 px tall with its baseline at 38.4 px, so most of it
        // falls inside the bitmap.
        paint.setTextSize(size * 0.75f);
        paint.setColor(Color.BLACK);
        canvas.drawText("\uD83D\uDE00", 0, size * 0.8f, paint);
        boolean drawn = false;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Transparent pixels are background and say nothing about the glyph's colour.
                if (Color.alpha(pixel) == 0) {
                    continue;
                }
                drawn = true;
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                // A pixel is coloured when any two channels differ by more than 16; for example
                // r=200, g=180, b=60 gives |g−b| = 120, so the result is false at once.
                if (Math.abs(r - g) > 16 || Math.abs(g - b) > 16 || Math.abs(r - b) > 16) {
                    bitmap.recycle();
                    return false;
                }
            }
        }
        bitmap.recycle();
        // If no pixel was drawn at all, the result is false, the same as for a coloured emoji.
        return drawn;
    }
}
