/*
 * Parses one GIF search result with LoganSquare: unknown nested fields are skipped,
 * fixed_height_downsampled lands in its camel-case field, and the object survives serialize and
 * parse.
 */
package com.bralerix.model.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;

/** A GIF search result as the GIF panel reads it, parsed by the model's own mapper through LoganSquare. */
public class GiphyGifJsonTest {

    @Test
    public void parsesIdTypeAndDownsampledImage() throws Exception {
        GiphyGif gif = LoganSquare.parse("{\"type\":\"gif\",\"id\":\"abc\",\"extra\":{\"x\":[1,2]},"
                + "\"images\":{\"fixed_height_downsampled\":{\"url\":\"http://h/1.gif\",\"width\":\"200\"}}}",
                GiphyGif.class);
        assertEquals("abc", gif.id);
        assertEquals("gif", gif.type);
        assertEquals("http://h/1.gif", gif.images.fixedHeightDownsampled.url);
        // The width stays the string "200", just as the JSON gives it.
        assertEquals("200", gif.images.fixedHeightDownsampled.width);

        GiphyGif again = LoganSquare.parse(LoganSquare.serialize(gif), GiphyGif.class);
        assertEquals("http://h/1.gif", again.images.fixedHeightDownsampled.url);
        // A bare JSON null parses to a null object rather than failing.
        assertNull(LoganSquare.parse("null", GiphyGif.class));
    }
}
