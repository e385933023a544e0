/*
 * Turns the frames of a decoded GIF into a new GIF file, with each frame center-cropped to the
 * target size and a scaled brand bitmap drawn at its bottom center. createMemeGif first looks in
 * the meme directory for a file named by buildGifName and returns that file unchanged if it is
 * usable. Otherwise it scales the brand once with scaleBitmap, then passes each frame through
 * toPixels, which draws it via cropWithOverlay, and feeds the pixels to the Giffle encoder.
 * Progress is reported through ProgressListener as a share of its getMax(). isMemeGif recognises
 * these files by the same "meme_" prefix that buildGifName produces.
 */
package com.bralerix.meme.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.bralerix.util.FileUtils2;

import java.io.File;
import java.net.URLEncoder;

import org.jiggawatt.giffle.Giffle;

public class MemeGifUtils {

    public static String createMemeGif(Context context, com.bumptech.glide.gifdecoder.GifDecoder gifDecoder,
                                       int baseWidth, int baseHeight,
                                       int dstWidth, int dstHeight,
                                       Bitmap brand, String pack, String name,
                                       ProgressListener progress) throws Exception, Error {
        if (progress != null) {
            // Loading
            progress.setProgress(0);
        }

        long s = System.currentTimeMillis();
        // check local folder
        String localPath = buildGifName(pack, name);
        File dstFile = new File(FileUtils2.getMemeDirectory(context), localPath);
        String filePath = null;
        // A usable file at the cached path is returned as is, so no frame is decoded and progress
        // stays at 0.
        if (FileUtils2.isValidFile(dstFile)) {
            // cache from local path
            filePath = dstFile.getAbsolutePath();
        } else {
            int frameCount = gifDecoder.getFrameCount();
            // Glide's getNextDelay() is in milliseconds, and dividing by 10 gives hundredths of a
            // second, e.g. 100 ms becomes 10; this single delay is used for every frame.
            int delay = gifDecoder.getNextDelay() / 10;
            // Returns before the encoder opens, so an empty decoder creates no file.
            if (frameCount == 0) {
                return null;
            }

            // scale logo
            brand = scaleBitmap(brand, baseWidth, dstWidth);

            // use giffle encoder
            Giffle giffle = new Giffle();
            giffle.Init(dstFile.getAbsolutePath(), dstWidth, dstHeight, 256, 80, delay);

            long e = System.currentTimeMillis();
            try {
            // start encode
            int index = 0;
            int step = 0;
            if (progress != null) {
                // Integer division: with getMax() 100 and 7 frames, step is 14, so the last frame
                // reports 98 and the final setProgress(getMax()) supplies the rest.
                step = progress.getMax() / frameCount;
            }

            // reset frame
            while (gifDecoder.getCurrentFrameIndex() != 0) {
                gifDecoder.advance();
            }

            s = System.currentTimeMillis();
            while (true) {
                Bitmap frame = gifDecoder.getNextFrame();
                // A null frame is skipped but the decoder still advances, so index counts only
                // encoded frames and progress can stop short of step times frameCount.
                if (frame != null) {
                    index++;
                    giffle.AddFrame(toPixels(frame, dstWidth, dstHeight, brand));
                    if (progress != null) {
                        progress.setProgress(step * index);
                    }
                }
                // The check runs after the current frame is encoded, so the frame at frameCount -
                // 1 is included before the loop stops.
                if (gifDecoder.getCurrentFrameIndex() == frameCount - 1) {
                    break;
                } else {
                    gifDecoder.advance();
                }
                e = System.currentTimeMillis();
            }
            } catch (Exception | Error ex) {
                // Closing the encoder and deleting the partial output keeps the cache check above
                // from returning a broken file on the next call; the original exception or error
                // is then rethrown.
                giffle.Close();
                dstFile.delete();
                throw ex;
            }
            giffle.Close();
            if (progress != null) {
                progress.setProgress(progress.getMax());
            }
            e = System.currentTimeMillis();
            filePath = dstFile.getAbsolutePath();
        }
        return filePath;
    }

    public static String buildGifName(String pack, String name) {
        // URLEncoder keeps letters, digits and '_' and escapes the rest, so name "cat face" in
        // pack "p1" gives "meme_cat+face_p1.gif", and a '/' in either part cannot create a
        // subfolder.
        return "meme_" + URLEncoder.encode(name + "_" + pack) + ".gif";
    }

    public static boolean isMemeGif(File file) {
        // Matches the "meme_" prefix that buildGifName puts on every name it builds.
        return FileUtils2.isValidFile(file) && file.getName().startsWith("meme_");
    }

    public static int[] toPixels(Bitmap baseGif, int width, int height, Bitmap brand) throws Exception, Error {
        // A null frame yields an empty array rather than null, and so does a failed crop below.
        if (baseGif == null) {
            return new int[0];
        }

        // The buffer holds width x height ARGB ints in row order, which is the layout getPixels
        // fills when the stride is width.
        int len = width * height;
        int[] pixels = new int[len];
        Bitmap bitmap = cropWithOverlay(baseGif, width, height, brand);
        if (bitmap == null) {
            return new int[0];
        }

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    public static Bitmap scaleBitmap(Bitmap origin, int baseWidth, int dstWidth) throws Exception, Error {
        Matrix matrix = new Matrix();
        // The logo is scaled by the same ratio as the GIF: with baseWidth 480 and dstWidth 240 the
        // scale is 0.5, so a 200x60 logo becomes 100x30; fractional sizes are truncated, and
        // baseWidth must be nonzero.
        float scale = ((float) dstWidth) / baseWidth;
        matrix.postScale(scale, scale);
        Bitmap dstBitmap = Bitmap.createBitmap((int) (origin.getWidth() * scale),
                (int) (origin.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (!(!origin.isRecycled() && dstBitmap.isRecycled())) {
        }
        canvas.drawBitmap(origin, matrix, null);
        return dstBitmap;
    }

    public static Bitmap cropWithOverlay(Bitmap frame, int width, int height, Bitmap brand) throws Exception, Error {
        if (frame != null) {
            Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Matrix matrix = new Matrix();
            float scale = 1f;
            // Taking the larger of the two scales makes the frame cover the whole canvas, and the
            // overflow is cut evenly from both sides: a 400x300 frame drawn into 200x200 uses
            // 0.667, becomes about 267x200 and is shifted left by 33.
            float scaleX = (float) width / frame.getWidth();
            float scaleY = (float) height / frame.getHeight();

            scale = Math.max(scaleY, scaleX);
            int tranX = (int) ((width - frame.getWidth() * scale) / 2f);
            int trahY = (int) ((height - frame.getHeight() * scale) / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(tranX, trahY);
            canvas.drawBitmap(frame, matrix, null);
            // The brand is centered horizontally and flush with the bottom edge; brand must not be
            // null here.
            int leftX = (width - brand.getWidth()) / 2;
            int topY = height - brand.getHeight();
            canvas.drawBitmap(brand, leftX, topY, null);
            return overlay;
        } else {
            return null;
        }
    }

    public interface ProgressListener {
        void setProgress(int progress);

        int getMax();
    }

}
