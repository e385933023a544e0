/*
 * Parses a paged news envelope with LoganSquare through a ParameterizedType, so the generic
 * ResultData is filled by the mapper of its data type, and then round-trips it through serialize
 * and parse. The second test takes one parsed item through an Intent written to a Parcel and read
 * back, which exercises the item's Parcelable code rather than passing the same object along.
 */
package com.bralerix.model.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bralerix.model.Empty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server envelope parsed the way the news processors parse a page, and a feed item carried to
 * the detail screen in an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultDataTest {

    /**
     * The envelope's "extra" field, an array holding a nested object, has no place in the model
     * and must be skipped. The second item carries trends, more and a video but no title.
     */
    private static final String PAGE = "{\"errorCode\":0,\"errorMsg\":\"ok\",\"extra\":[1,{\"a\":2}],"
            + "\"data\":{\"nextPageToken\":\"p2\",\"newsList\":["
            + "{\"id\":7,\"title\":\"A\",\"list_style\":\"gif\",\"media_type\":\"2\","
            + "\"images\":[{\"url\":\"i1\"},{\"url\":\"i2\"}],\"gif\":{\"url\":\"g.gif\",\"width\":4,\"height\":2}},"
            + "{\"id\":8,\"trends\":\"t0\",\"more\":[{\"trends\":\"t1\"}],\"video\":{\"url\":\"v\",\"auto_play\":1}}]}}";

    @Test
    public void parsesTheEnvelopeWithTheMapperOfItsData() throws Exception {
        // The anonymous subclass keeps the type argument NewsList at runtime, which a plain class
        // literal would lose.
        ResultData<NewsList> page = LoganSquare.parse(PAGE, new ParameterizedType<ResultData<NewsList>>() {
        });
        assertEquals(0, page.errorCode);
        assertEquals("ok", page.errorMsg);
        assertEquals("p2", page.data.nextPageToken);
        assertEquals(2, page.data.newsList.size());
        NewsList.News first = page.data.newsList.get(0);
        assertEquals(7, first.id);
        // media_type is a JSON string, so it stays "2" and is never read as a number.
        assertEquals("2", first.mediaType);
        assertEquals("i2", first.images.get(1).url);
        assertEquals(2, first.gif.height);
        NewsList.News second = page.data.newsList.get(1);
        assertEquals("t1", second.more.get(0).trends);
        assertEquals(1, second.video.autoPlay);

        // Written out and read back, the envelope keeps its data.
        String json = LoganSquare.serialize(page, new ParameterizedType<ResultData<NewsList>>() {
        });
        ResultData<NewsList> again = LoganSquare.parse(json, new ParameterizedType<ResultData<NewsList>>() {
        });
        assertEquals("g.gif", again.data.newsList.get(0).gif.url);

        // Another data type gets its own mapper; a null data stays null.
        ResultData<Empty> none = LoganSquare.parse("{\"errorCode\":40001,\"data\":null}",
                new ParameterizedType<ResultData<Empty>>() {
                });
        // A second data type gets its own mapper: the error code 40001 is read and the null data
        // stays null.
        assertEquals(40001, none.errorCode);
        assertNull(none.data);
    }

    @Test
    public void newsItemSurvivesTheDetailIntent() throws Exception {
        NewsList.News news = LoganSquare.parse(PAGE, new ParameterizedType<ResultData<NewsList>>() {
        }).data.newsList.get(0);
        news.briefWord = "hello";
        Intent intent = new Intent().putExtra("news", news);

        // Writing the whole intent and reading it back from position 0 imitates delivery to
        // another screen.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled lazily, so the class loader that knows News must be set
        // before getParcelableExtra reads them.
        received.setExtrasClassLoader(NewsList.News.class.getClassLoader());

        NewsList.News read = received.getParcelableExtra("news");
        assertNotNull(read);
        assertEquals("A", read.title);
        assertEquals("gif", read.listStyle);
        assertEquals("i1", read.images.get(0).url);
        assertEquals(4, read.gif.width);
        // The first item had no video, so that null must survive the parcel. briefWord, set after
        // parsing, shows that fields beyond the JSON are carried too.
        assertNull(read.video);
        assertEquals("hello", read.briefWord);
    }
}
