/*
 * Robolectric tests that drive YspDownload end to end against the StubServer from AppTestSupport.
 * Each test starts a download the way the app does, runs the service by hand, then waits on the
 * main looper for the file to be opened or for a failure toast. They check the saved bytes, the
 * cookie sent, a form posted in full, the final notification text, and that a 404 leaves no file
 * behind. The download helper holds RxJava's IO work on one blocked thread, so the service's
 * main-thread setup finishes before any transfer starts.
 */
package com.dravevo.core.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravevo.core.model.XDownloadModel;
import com.dravevo.redcore.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files downloaded by the download service, with its notification. */
@RunWith(RobolectricTestRunner.class)
public class YspDownloadTest extends AppTestSupport {

    /** Starts a download as the app does and runs the service the system would start for it. */
    private static void download(XDownloadModel model) {
        Application app = RuntimeEnvironment.getApplication();
        // Only queues the service start; Robolectric records the intent instead of running the
        // service.
        YspDownload.startDownload(app, model, "", 0, null);
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails if the manifest declares no service matching the intent.
        assertNotNull("service declared", app.getPackageManager().resolveService(intent, 0));
        // the service builds its notification on the main thread and reports progress into it from the
        // download thread: the download waits until the main thread has run, as on a device
        ExecutorService io = Executors.newSingleThreadExecutor();
        // The first task on the single IO thread blocks on this latch, so any download work queued
        // after it waits until the latch opens.
        CountDownLatch held = new CountDownLatch(1);
        io.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        // From here on, every Schedulers.io() use inside the service lands on that one held
        // thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            // Calling create and then startCommand with start id 1 follows the order the system
            // uses after startService.
            Robolectric.buildService(YspDownload.class, intent).create().startCommand(0, 1);
            // Runs the main-thread work, including the notification setup, while the download is
            // still held back.
            ShadowLooper.idleMainLooper();
        } finally {
            // The handler is reset before the release; work already handed to the executor keeps
            // running there.
            RxJavaPlugins.setIoSchedulerHandler(null);
            // Releasing the latch lets the queued download run; the callers then wait for its
            // outcome on the main looper.
            held.countDown();
        }
    }

    private static File downloaded(String name) throws Exception {
        // DOWNLOAD_PATH is a private static field read by reflection, so the tests look wherever
        // the service saves.
        Field dir = YspDownload.class.getDeclaredField("DOWNLOAD_PATH");
        dir.setAccessible(true);
        return new File((String) dir.get(null), name);
    }

    @Test
    public void fileIsDownloadedShownAsDoneAndOpened() throws Exception {
        File file = downloaded("handbook.txt");
        // Deleted first, so a file left by an earlier run cannot pass the byte comparison.
        file.delete();
        // The cookie argument must reach the server as the request's cookie header, which is
        // checked below.
        download(new XDownloadModel("http://files.example/files/handbook.txt", "attachment; filename=\"handbook.txt\"",
                "SESSION=1", 83, "handbook.txt", "Mozilla/5.0"));
        // The ACTION_VIEW intent that opens the file marks the end of the download; its type must
        // be text/plain.
        Intent view = waitForStartedAction();
        assertEquals("text/plain", view.getType());
        // The saved file must match, byte for byte, the file the StubServer serves from its data
        // folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/handbook.txt").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals("SESSION=1", server.lastRequest("/files/handbook.txt").header("cookie"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is read, and its text must show completion at 100%.
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下载完成100%", shadowOf(done).getContentText().toString());
    }

    private static Intent waitForStartedAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the first intent found is the
        // one checked.
        waitFor("file opened", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        return found[0];
    }

    @Test
    public void postedFormIsSentWhole() throws Exception {
        JSONArray form = new JSONArray();
        // Ten key/value pairs, field0=v0 up to field9=v9, are sent as the JSON form.
        for (int i = 0; i < 10; i++) {
            form.put(new JSONObject().put("key", "field" + i).put("value", "v" + i));
        }
        File file = downloaded("export.csv");
        file.delete();
        download(new XDownloadModel("http://files.example/files/export", "POST", null, "export.csv", form.toString(), ".csv"));
        waitForStartedAction();
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Both the first and the last pair must appear as CSV lines, so a form cut short fails.
        assertTrue(csv, csv.contains("field0,v0\n") && csv.contains("field9,v9\n"));
    }

    @Test
    public void missingFileIsToldAndNotSaved() throws Exception {
        download(new XDownloadModel("http://files.example/files/missing.pdf", "missing.pdf"));
        // The toast must name the 404 status; polling also keeps the looper running so the toast
        // gets posted.
        waitFor("failure told", () -> "下载失败，状态码：404".equals(ShadowToast.getTextOfLatestToast()));
        // No file may remain in the download directory after the failure.
        assertTrue(!downloaded("missing.pdf").exists());
    }
}
