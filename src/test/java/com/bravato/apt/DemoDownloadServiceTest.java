/*
 * Runs DemoDownloadService end to end under Robolectric against a JDK HttpServer on a free
 * loopback port. One request succeeds and one gets a 404, and the test checks the foreground
 * progress notification, the completed and failed notifications, and what DownloadTracker reports
 * for each. The server is created before every test and stopped after it, and request() builds
 * URLs from its actual port, so requests can only be built once startServer has run. Downloads
 * finish off the main thread, so waitForNotification polls while pumping the main looper.
 */
package com.bravato.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoDownloadServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Serves 32 KiB of zeros for /clip.mp4 and a 404 for every other path; a length of -1
            // tells HttpServer to send no response body.
            byte[] body = new byte[32 * 1024];
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadRequest request(String id, String path, String name) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The request's data holds the display name as UTF-8 bytes, and the notifications are
        // expected to show it as their big text.
        return new DownloadRequest.Builder(id, Uri.parse(url)).setData(Util.getUtf8Bytes(name)).build();
    }

    private Notification waitForNotification(int id) throws InterruptedException {
        // Checks up to 1000 times, each round sleeping 5 ms and then running up to 10 ms of
        // main-looper work, and returns null if the notification never appears.
        for (int i = 0; i < 1000 && shadowOf(notifications).getNotification(id) == null; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void downloadsFromServerAndPostsCompletedThenFailedNotification() throws Exception {
        // No retries of the failed one; Robolectric's network is never "validated", so no requirements.
        DownloadUtil.getDownloadManager(context).setMinRetryCount(0);
        // create() runs first, then the set-requirements intent arrives as start id 1; the
        // add-download intent follows as start id 2.
        ServiceController<DemoDownloadService> controller = Robolectric.buildService(DemoDownloadService.class,
                DownloadService.buildSetRequirementsIntent(context, DemoDownloadService.class, new Requirements(0), false))
                .create().startCommand(0, 1);
        controller.withIntent(DownloadService.buildAddDownloadIntent(context, DemoDownloadService.class,
                request("clip", "/clip.mp4", "clip.mp4"), true)).startCommand(0, 2);

        // Right after the add, the service is expected to be in the foreground with the download
        // icon.
        Notification progress = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(progress);
        assertEquals(R.drawable.ic_download, progress.getSmallIcon().getResId());

        // Notification id 2 is expected for the finished download, with the completed title and
        // the request's name.
        Notification done = waitForNotification(2);
        assertNotNull(done);
        assertEquals(R.drawable.ic_download_done, done.getSmallIcon().getResId());
        assertEquals(context.getString(R.string.exo_download_completed), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("clip.mp4", done.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A fresh tracker over the same manager is expected to find the completed download by its
        // URI.
        assertNotNull(new DownloadTracker(DownloadUtil.getDownloadManager(context))
                .getDownloadRequest(request("clip", "/clip.mp4", "clip.mp4").uri));

        // With no retries allowed, the 404 download is expected to post notification 3 with the
        // failed title, and the tracker is expected to hold no request for it.
        controller.withIntent(DownloadService.buildAddDownloadIntent(context, DemoDownloadService.class,
                request("gone", "/gone.mp4", "gone.mp4"), true)).startCommand(0, 3);
        Notification failed = waitForNotification(3);
        assertNotNull(failed);
        assertEquals(context.getString(R.string.exo_download_failed), failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("gone.mp4", failed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(new DownloadTracker(DownloadUtil.getDownloadManager(context))
                .getDownloadRequest(request("gone", "/gone.mp4", "gone.mp4").uri));
    }
}
