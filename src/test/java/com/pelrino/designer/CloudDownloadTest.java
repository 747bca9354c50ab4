/*
 * Drives the cloud pattern download with stubs.CloudStub running in four ways: through the Pattern
 * Tools menu, through the first-launch prompt for an unknown user, for a user whose listing names
 * an image the server lacks, and by running DownloadTask and the notification download directly.
 * The checks read the Patterns and Tags tables, the patterns folder, toasts and the notification.
 * Stored images are compared with the files under stubs/cloud. untilTheStatusOpens and waitFor
 * pump the main looper, because background work posts its results there.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.App.StartUpActivity;
import com.pelrino.designer.Helpers.DownloadTask;
import com.pelrino.designer.Helpers.NotificationHelper;
import com.pelrino.designer.Objs.ObjPattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudDownloadTest extends AppTest {

    @Before
    public void startCloud() throws Exception {
        // Runs before each test, so every test, including those that call the download classes
        // directly, starts with the cloud server running.
        stubs.CloudStub.start();
    }

    /**
     * Keeps list order, so the assertions on these names also check the sort order.
     */
    private static List<String> names(ArrayList<ObjPattern> patterns) {
        List<String> names = new ArrayList<>();
        for (ObjPattern pattern : patterns)
            names.add(pattern.getName());
        return names;
    }

    /**
     * Runs the main looper a message at a time until the download status dialog opens, so what
     * the database holds is read as it is at that moment.
     */
    private static void untilTheStatusOpens() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time instead of idling, so the loop stops right after the status
        // dialog shows and later posted tasks have not run yet.
        while (!title(ShadowDialog.getLatestDialog()).equals("DOWNLOAD PROCESS STATUS")) {
            // Sleeps only while the looper is empty, waiting for background threads to post more
            // work; 30 s without the dialog fails the test.
            if (looper.isIdle()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
            } else
                looper.runOneTask();
        }
    }

    @Test
    public void patternsFromTheCloudFillTheDatabase() throws Exception {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        Dialog prompt = latestDialog();
        // An empty answer keeps the same prompt showing, as the next assertion checks.
        answer("");
        assertSame(prompt, latestDialog());

        // Pattern Tools > Get Patterns from Cloud
        main.showPatternDesignView();
        // view() idles the main looper before the lookup, so work that showPatternDesignView
        // posted has run first.
        view(main, R.id.btnPatternTools).performClick();
        choose("Get Patterns from Cloud");
        answer(USER);
        // Entering the user opens a confirmation titled Downloading Patterns, and its OK starts
        // the download.
        assertEquals("Downloading Patterns", title(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        untilTheStatusOpens();
        // The status comes once every image is stored.
        assertEquals(5, count(main, "SELECT COUNT(*) FROM Patterns WHERE isLocal = 1"));
        assertTrue(ShadowToast.showedToast("Pattern List downloaded."));
        assertTrue(ShadowToast.showedToast("Patterns downloaded."));
        assertTrue(new File(MyApplication.getPatternsDirectory(), "tags.txt").isFile());

        // Tags and each tag's patterns come back sorted by name; the 11 Tags rows match the 4 + 4
        // + 2 + 1 entries listed under the four tags.
        assertEquals(Arrays.asList("Animals", "Classic", "Geometric", "Stars"), main.getAllTags(main));
        assertEquals(Arrays.asList("Bear's Paw", "Diamond", "Log Cabin", "Ohio Star"), names(main.getPatterns(main, "Classic", 0)));
        assertEquals(Arrays.asList("Diamond", "Flying Geese", "Log Cabin", "Ohio Star"), names(main.getPatterns(main, "Geometric", 0)));
        assertEquals(Arrays.asList("Bear's Paw", "Flying Geese"), names(main.getPatterns(main, "Animals", 0)));
        assertEquals(Arrays.asList("Ohio Star"), names(main.getPatterns(main, "Stars", 0)));
        assertEquals(11, count(main, "SELECT COUNT(*) FROM Tags"));
        for (ObjPattern pattern : main.getPatterns(main, "Classic", 0)) {
            File image = new File("stubs/cloud/" + USER + "/" + pattern.getName() + ".png");
            // localPath holds Base64 PNG text, so it is decoded with convertStringToBitmap and
            // compared pixel by pixel with the expected file.
            assertTrue(pattern.getName(), MyApplication.convertStringToBitmap(pattern.getLocalPath()).sameAs(BitmapFactory.decodeFile(image.getPath())));
        }
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 must exist and read Download complete once the status dialog shows.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        assertEquals("Download complete", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // OK on the status dialog finishes MainActivity and starts StartUpActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(StartUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownUserFindsNoPatterns() {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        answer("nobody@example.com");
        // The second press confirms the download dialog; for a user with no patterns a No Patterns
        // Found? dialog follows and no row is stored.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> title(latestDialog()).equals("No Patterns Found?"));
        assertEquals(0, count(main, "SELECT COUNT(*) FROM Patterns"));
    }

    @Test
    public void aPatternImageTheServerLacksStaysInTheCloud() throws Exception {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        answer("partial@example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        untilTheStatusOpens();
        // Ohio Star's image was stored, while Lost Star, whose image the server lacks, keeps its
        // row with isLocal 0.
        assertEquals(1, count(main, "SELECT COUNT(*) FROM Patterns WHERE isLocal = 1 AND name = 'Ohio Star'"));
        assertEquals(1, count(main, "SELECT COUNT(*) FROM Patterns WHERE isLocal = 0 AND name = 'Lost Star'"));
    }

    private static final String CLOUD = "http://www.quiltcloud.example/appftp/" + USER + "/";

    private static byte[] cloudFile(String name) throws IOException {
        // Expected bytes for a pattern image, read from USER's folder under stubs/cloud.
        return Files.readAllBytes(new File("stubs/cloud/" + USER, name).toPath());
    }

    /**
     * A handler that records that its message came.
     */
    private static Handler doneHandler(boolean[] done) {
        // Bound to the main looper, so handleMessage runs only while waitFor idles it.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        };
    }

    /**
     * A server on this machine that answers its first two requests with the start of a chunked
     * body, then hangs up; it waits 30 s at most for each.
     */
    private static String cutShortUrl() throws IOException {
        // Port 0 picks a free port, and binding to the loopback address keeps the server reachable
        // only from this machine.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        server.setSoTimeout(30000);
        Thread thread = new Thread(() -> {
            try (ServerSocket listening = server) {
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = listening.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String line;
                        while ((line = request.readLine()) != null && !line.isEmpty()) ;
                        // Announces a 10-byte chunk (hex a) and sends it, then closes without the
                        // terminating 0 chunk, so the reader sees the body end early.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a server still blocked in accept does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/Diamond.png";
    }

    @Test
    public void aDownloadCutShortIsFetchedWholeOnTheNextRun() throws Exception {
        File local = new File(MyApplication.getPatternsDirectory(), "Diamond.png");
        // The same target file gets a cut-short download and then a full one; the final
        // byte-for-byte match shows a partial file from the first run does not stop the second
        // from fetching the whole image.
        for (String url : Arrays.asList(cutShortUrl(), CLOUD + "Diamond.png")) {
            boolean[] done = new boolean[1];
            ObjPattern pattern = new ObjPattern(1, "Diamond", null, url, local.getPath(), 0, 0);
            new DownloadTask(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(pattern)), doneHandler(done)).execute();
            waitFor(() -> done[0]);
        }
        assertArrayEquals(cloudFile("Diamond.png"), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void theFileByFileDownloadSkipsWhatItCannotFetchOrStore() throws Exception {
        File folder = MyApplication.getPatternsDirectory();
        File stored = new File(folder, "Ohio Star.png");
        // Three patterns that cannot be fetched or stored (a malformed URL, a file the server
        // lacks, a target folder that does not exist) come before a good one, which must still be
        // saved.
        ArrayList<ObjPattern> patterns = new ArrayList<>(Arrays.asList(
                new ObjPattern(1, "Malformed", null, "nowhere:Malformed.png", new File(folder, "Malformed.png").getPath(), 0, 0),
                new ObjPattern(2, "Missing", null, CLOUD + "Missing.png", new File(folder, "Missing.png").getPath(), 0, 0),
                new ObjPattern(3, "Diamond", null, CLOUD + "Diamond.png", new File(folder, "no/such/folder/Diamond.png").getPath(), 0, 0),
                new ObjPattern(4, "Ohio Star", null, CLOUD + "Ohio%20Star.png", stored.getPath(), 0, 0)));
        boolean[] done = new boolean[1];
        // The run counts as finished when its handler receives a message.
        new NotificationHelper(RuntimeEnvironment.getApplication()).createProgressNotificationDELETEWHENREADY(
                "Innova Designer", "Downloading Patterns", R.drawable.ic_launcher, patterns, doneHandler(done));
        waitFor(() -> done[0]);
        assertArrayEquals(cloudFile("Ohio Star.png"), Files.readAllBytes(stored.toPath()));
    }
}
