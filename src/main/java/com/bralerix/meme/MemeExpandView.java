/*
 * Shows a horizontal row of meme thumbnails over the suggestion strip and sends the tapped one to
 * the editor. Each time the view is attached, the row is rebuilt from MemeManager's local memes. A
 * server search on the text before the cursor and the current locale then appends one more
 * thumbnail when it answers. Tapping a local meme sends its file at once, while tapping the found
 * one first builds its GIF on a background thread from the downloaded source. Sending commits the
 * file as an image/gif share and then notifies InputLogic.
 */
package com.bralerix.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.meme.gif.MemeGifUtils;
import com.bralerix.model.app.ConfigMeme;
import com.bralerix.model.app.MemeImage;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.share.ShareUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import retrofit2.Response;

/**
 * The meme panel over the suggestion strip: the memes made so far in a row, then the meme the
 * server finds for the text before the cursor. A tap on a found meme makes its GIF in the meme
 * directory (the source GIF at the meme config's size, the app's icon on it); a meme's GIF is
 * sent to the editor and the input listeners are told (onMemeSelected).
 */
public class MemeExpandView extends HorizontalScrollView {

    /**
     * The scroll view's only child; every thumbnail is added to it, left to right in the order
     * added.
     */
    private final LinearLayout row;

    public MemeExpandView(Context context) {
        this(context, null);
    }

    public MemeExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The row is cleared and refilled here, so each attach starts from the local memes only,
        // and a new search is made every time.
        showMemes(MemeManager.getInstance().getLocalMemes(getContext()));
        RequestManager.getInstance().getDefaultApi().searchMemes(InputLogic.getInstance().getTextBeforeCursor(),
                SubtypeSwitcher.getInstance().getCurrentLocale().toString())
                .enqueue(new RequestManager.ResponseCallback<ResultData<MemeImage>>() {
                    @Override
                    public void onSuccess(Response<ResultData<MemeImage>> httpResponse, ResultData<MemeImage> result) {
                        if (result.data != null) {
                            showFound(result.data);
                        }
                    }
                });
    }

    private void showMemes(List<MemeItem> memes) {
        row.removeAllViews();
        for (final MemeItem meme : memes) {
            Glide.with(getContext()).load(meme.file).into(addImage(meme.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(meme);
                }
            }));
        }
    }

    private void showFound(final MemeImage meme) {
        Glide.with(getContext()).load(Servers.url(meme.url)).into(addImage(meme.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                make(meme);
            }
        }));
    }

    private ImageView addImage(String name, View.OnClickListener listener) {
        // A fifth of the screen width, so about five squares fit in view; on a 1080-pixel-wide
        // screen each is 216 by 216 pixels.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(name);
        image.setOnClickListener(listener);
        row.addView(image);
        return image;
    }

    /**
     * Fetches and decodes the source GIF and makes the meme GIF from it, off the main thread; then
     * sends it.
     */
    private void make(final MemeImage meme) {
        // The background work reads resources through the application context rather than the
        // view's context.
        final Context context = getContext().getApplicationContext();
        new AsyncTask<Void, Void, MemeItem>() {
            @Override
            protected MemeItem doInBackground(Void... params) {
                try {
                    // Each frame gets a newly created bitmap, and release keeps nothing, so no
                    // frame bitmaps are pooled for reuse.
                    GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
                        @Override
                        public Bitmap obtain(int width, int height, Bitmap.Config config) {
                            return Bitmap.createBitmap(width, height, config);
                        }

                        @Override
                        public void release(Bitmap bitmap) {
                        }
                    });
                    HttpURLConnection connection = (HttpURLConnection) new URL(Servers.url(meme.url)).openConnection();
                    decoder.read(connection.getInputStream(), connection.getContentLength());
                    // on the first frame, so its delay is the GIF's
                    decoder.advance();
                    // The output width and height come from the meme config, while the source
                    // width and height come from the decoder.
                    ConfigMeme config = MemeManager.getInstance().getConfig();
                    Bitmap brand = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_keyboard);
                    String path = MemeGifUtils.createMemeGif(context, decoder, decoder.getWidth(), decoder.getHeight(),
                            config.width, config.height, brand, meme.pack, meme.name, null);
                    // A null path means no GIF was written, so the tap ends with nothing sent.
                    return path == null ? null : new MemeItem(meme.pack, meme.name, new File(path));
                } catch (Exception | Error e) {
                    Log.w("MemeExpandView", "Could not make the meme GIF", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MemeItem item) {
                // Runs on the main thread; a null item from a failed download, decode or write
                // leaves the editor untouched.
                if (item != null) {
                    send(item);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void send(MemeItem meme) {
        // The file is committed to the editor first, and only then are the input listeners told
        // which meme was chosen.
        ShareUtils.commitImageShare(getContext(), meme.name, "image/gif", meme.file);
        InputLogic.getInstance().onMemeSelected(meme);
    }
}
