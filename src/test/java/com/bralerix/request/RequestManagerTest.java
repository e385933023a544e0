/*
 * Sends real Retrofit calls from RequestManager's default API to a stub HTTP server that serves
 * JSON files from a temporary folder, and records which ResponseCallback methods run. Each test
 * writes the files it needs, enqueues one call per Recorder, and idles the main looper until the
 * recorder holds the expected number of callbacks. The tests cover a paged list, a search filtered
 * by query, 404 and 503 answers, and a port nothing listens on.
 */
package com.bralerix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.SoundList;
import com.bralerix.model.keyboard.gif.Gif;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private File data;

    @Before
    public void setUp() throws IOException {
        data = folder.newFolder("data");
        server = new StubServer(data);
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    /**
     * Writes a file that the stub server serves under the same relative path, creating missing
     * parent folders first.
     */
    private void store(String path, String content) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    /** Records which callback the main thread got. */
    static class Recorder<T> extends RequestManager.ResponseCallback<T> {
        /**
         * Each callback appends one entry, so the list shows both which callbacks ran and their
         * order, for example [client 404, complete].
         */
        final List<String> calls = new ArrayList<>();
        T result;
        /**
         * Set only by onSuccess, and records whether the callback ran on the main looper's thread.
         */
        boolean mainThread;

        @Override
        public void onSuccess(Response<T> httpResponse, T result) {
            this.result = result;
            calls.add("success");
            mainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onClientError(Response<T> httpResponse, RequestManager.Error error, String message) {
            calls.add("client " + error.errorCode);
        }

        @Override
        public void onServerError(Response<T> httpResponse, String message) {
            calls.add("server " + httpResponse.code());
        }

        @Override
        public void onNetworkError(IOException e) {
            calls.add("network");
        }

        @Override
        public void onError(Throwable t) {
            calls.add("error " + t);
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }
    }

    /**
     * Waits until at least this many callbacks are recorded; the error cases wait for 2 so that
     * onComplete is included.
     */
    private static void idleUntil(Recorder<?> recorder, int calls) throws Exception {
        com.bralerix.ui.Screens.idleUntil(() -> recorder.calls.size() >= calls);
    }

    @Test
    public void listPageReachesOnSuccess() throws Exception {
        // Three groups with page 1 of size 2 leave only the third, Birds; the assertions expect
        // next page -1 for it, although the file says 0.
        store("v1/stickers2/all.json", "{\"errorCode\":0,\"data\":{\"next_page\":0,\"data\":["
                + "{\"key\":\"g1\",\"name\":\"Cats\"},{\"key\":\"g2\",\"name\":\"Dogs\"},{\"key\":\"g3\",\"name\":\"Birds\"}]}}");

        Recorder<ResultData<Sticker2.Stickers>> recorder = new Recorder<>();
        RequestManager.getInstance().getDefaultApi().getStickers(1, 2).enqueue(recorder);
        idleUntil(recorder, 1);

        assertEquals("[success]", recorder.calls.toString());
        assertTrue(recorder.mainThread);
        assertEquals(0, recorder.result.errorCode);
        assertEquals(1, recorder.result.data.stickers.size());
        assertEquals("Birds", recorder.result.data.stickers.get(0).name);
        assertEquals(-1, recorder.result.data.nextPage);
    }

    @Test
    public void gifSearchesAnswerTheGifsThatMatchTheirQuery() throws Exception {
        store("v1/gif/search.json", "{\"errorCode\":0,\"data\":{\"resources\":["
                + "{\"id\":1,\"title\":\"Happy cat\"},{\"id\":2,\"title\":\"Sad dog\"},{\"id\":3,\"title\":\"happy dog\"}]}}");
        Recorder<ResultData<Gif.GifList>> happy = new Recorder<>();
        // Per the assertions, the query matches titles regardless of case: happy finds ids 1 and
        // 3, and sad finds id 2.
        RequestManager.getInstance().getDefaultApi().queryGifs("happy", "en_us", 0, "base", 0).enqueue(happy);
        idleUntil(happy, 1);
        Recorder<ResultData<Gif.GifList>> sad = new Recorder<>();
        RequestManager.getInstance().getDefaultApi().queryGifs("sad", "en_us", 0, "base", 0).enqueue(sad);
        idleUntil(sad, 1);

        assertEquals(2, happy.result.data.resources.size());
        assertEquals(3, happy.result.data.resources.get(1).id);
        assertEquals(1, sad.result.data.resources.size());
        assertEquals(2, sad.result.data.resources.get(0).id);
    }

    @Test
    public void clientAndServerErrorsReachTheirCallbacks() throws Exception {
        Recorder<ResultData<SoundList>> missing = new Recorder<>();
        RequestManager.getInstance().getDefaultApi().getSoundList().enqueue(missing);
        // No sounds file exists yet, so the server answers 404, which is reported as a client
        // error followed by onComplete.
        idleUntil(missing, 2);
        assertEquals("[client 404, complete]", missing.calls.toString());

        store("v1/sounds.json", "{\"errorCode\":1}");
        // A sibling .status file holding 503 sets the answer's status code; the assertion below
        // expects the body with errorCode 1 to arrive as a server error.
        store("v1/sounds.status", "503");
        Recorder<ResultData<SoundList>> failing = new Recorder<>();
        RequestManager.getInstance().getDefaultApi().getSoundList().enqueue(failing);
        idleUntil(failing, 2);
        assertEquals("[server 503, complete]", failing.calls.toString());
    }

    @Test
    public void unreachableServerReachesOnNetworkError() throws Exception {
        // Binding port 0 takes a free port from the system; closing the socket right away leaves
        // that port with nothing listening, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + port + "/");
        // RequestManager is initialised again so that it uses the unreachable address.
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());

        Recorder<ResultData<SoundList>> recorder = new Recorder<>();
        RequestManager.getInstance().getDefaultApi().getSoundList().enqueue(recorder);
        idleUntil(recorder, 2);

        // The IOException reaches onNetworkError, and onComplete runs after it.
        assertEquals("[network, complete]", recorder.calls.toString());
    }
}
