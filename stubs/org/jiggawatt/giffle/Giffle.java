// Stand-in for the GIF encoder org.jiggawatt.giffle.Giffle (a native library, not served here). It
// writes the animated GIF through com.madgag's animated-gif-lib (AnimatedGifEncoder). The method
// names are those the callers use: Init opens the file, AddFrame adds one frame of ARGB pixels,
// Close finishes the file.
package org.jiggawatt.giffle;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;

public class Giffle {

    private AnimatedGifEncoder encoder;
    private int width;
    private int height;

    /**
     * Opens the GIF at path for frames of width x height, each shown delay hundredths of a second,
     * looping. numColors and quality belong to the native encoder; the GIF here always has a
     * palette of up to 256 colours. Answers 0 when the file could be opened, -1 otherwise.
     */
    public int Init(String path, int width, int height, int numColors, int quality, int delay) {
        this.width = width;
        this.height = height;
        encoder = new AnimatedGifEncoder();
        encoder.setSize(width, height);
        encoder.setDelay(delay * 10);
        encoder.setRepeat(0);
        if (!encoder.start(path)) {
            encoder = null;
            return -1;
        }
        return 0;
    }

    public void AddFrame(int[] pixels) {
        if (encoder == null) {
            return;
        }
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        frame.setRGB(0, 0, width, height, pixels, 0, width);
        encoder.addFrame(frame);
    }

    public void Close() {
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
    }
}
