/*
 * Checks DownloadManager's task life cycle over real sockets. One download completes from a
 * StubServer. The other is cancelled part way through from a raw socket server that never sends
 * all it announced. A Recorder listener logs callbacks, and idleUntil runs the main looper until
 * the awaited callback comes. Both tests check the final status and that the manager no longer
 * holds a task for the URL.
 */
package com.bralerix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /** Records the callbacks in the order the main thread gets them. */
    static class Recorder extends DownloadListenerAdapter {
        final List<String> events = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        /**
         * Set by each terminal callback (error, cancel or complete). The idleUntil lambda polls it
         * to stop waiting.
         */
        volatile boolean ended;

        @Override
        public void onStart(DownloadTask task, DownloadResult result) {
            events.add("start");
        }

        @Override
        public void onProgress(DownloadResult result) {
            // Each progress value is kept, so the test can check the count and the last value.
            progress.add(result.getProgress());
        }

        @Override
        public void onError(DownloadTask task, DownloadResult result, int errorCode) {
            events.add("error");
            ended = true;
        }

        @Override
        public void onCancel(DownloadTask task, DownloadResult result) {
            events.add("cancel");
            ended = true;
        }

        @Override
        public void onComplete(DownloadTask task, DownloadResult result) {
            events.add("complete");
            ended = true;
        }
    }

    private static void idleUntil(Recorder recorder, boolean progressOnly) throws Exception {
        // With progressOnly it stops at the first progress callback, which the cancel test uses to
        // cancel mid-transfer. Otherwise it waits for a terminal callback.
        com.bralerix.ui.Screens.idleUntil(() -> progressOnly ? !recorder.progress.isEmpty() : recorder.ended);
    }

    @Test
    public void downloadLandsInFileWithProgress() throws Exception {
        File data = folder.newFolder("data");
        // 300 KiB of bytes from a seeded Random, enough for several progress callbacks and the
        // same on every run.
        byte[] content = new byte[300 * 1024];
        new Random(1).nextBytes(content);
        new File(data, "dicts").mkdirs();
        Files.write(new File(data, "dicts/fr.7z").toPath(), content);
        server = new StubServer(data);
        // The out folder does not exist beforehand, and the file is expected there once the
        // download completes.
        String path = new File(folder.getRoot(), "out/fr.7z").getAbsolutePath();

        DownloadTask task = DownloadManager.getInstance().createTask(server.url() + "dicts/fr.7z", path);
        Recorder recorder = new Recorder();
        task.addListener(recorder);
        DownloadManager.getInstance().enqueue(task);
        idleUntil(recorder, false);

        assertEquals("[start, complete]", recorder.events.toString());
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        // The last progress is 100 and there is more than one value, so progress was reported
        // along the way and not only at the end.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertTrue(recorder.progress.size() > 1);
        assertEquals(DownloadResult.STATUS_SUCCESS, task.getResult().getStatus());
        // Null shows the manager dropped the task once it completed.
        assertEquals(null, DownloadManager.getInstance().getTask(server.url() + "dicts/fr.7z"));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // A server that sends the first part of a long file and then waits.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Keeps the server thread and its connection open until the test releases it after the
        // cancel.
        final CountDownLatch release = new CountDownLatch(1);
        Thread serving = new Thread() {
            @Override
            public void run() {
                try (Socket client = socket.accept()) {
                    OutputStream out = client.getOutputStream();
                    // Announces 1,000,000 bytes but sends only 50,000 and then waits. The download
                    // gets progress but cannot complete before the cancel.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes("US-ASCII"));
                    out.write(new byte[50000]);
                    out.flush();
                    release.await();
                } catch (Exception ignored) {
                }
            }
        };
        serving.start();
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/sounds/a.zip";
        String path = new File(folder.getRoot(), "a.zip").getAbsolutePath();

        DownloadTask task = DownloadManager.getInstance().createTask(url, path);
        Recorder recorder = new Recorder();
        task.addListener(recorder);
        DownloadManager.getInstance().enqueue(task);
        // Cancelling only after the first progress makes it happen during the transfer and not
        // before it starts.
        idleUntil(recorder, true);
        DownloadManager.getInstance().cancel(task);
        idleUntil(recorder, false);
        release.countDown();
        // Releasing the latch lets the server thread close the client socket and end. The join
        // waits at most 5 seconds.
        serving.join(5000);
        socket.close();
        // A short real pause lets the download thread finish after its socket is closed. Idling
        // then runs anything it posted, so a late callback would show up in events.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, cancel]", recorder.events.toString());
        assertEquals(DownloadResult.STATUS_CANCELLED, task.getResult().getStatus());
        // The partial file is expected to be gone after the cancel.
        assertFalse(new File(path).exists());
        assertEquals(null, DownloadManager.getInstance().getTask(url));
    }
}
