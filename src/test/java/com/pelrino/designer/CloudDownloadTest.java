package com.pelrino.designer;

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

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.App.StartUpActivity;
import com.pelrino.designer.Objs.ObjPattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudDownloadTest extends AppTest {

    @Before
    public void startCloud() throws Exception {
        stubs.CloudStub.start();
    }

    private static List<String> names(ArrayList<ObjPattern> patterns) {
        List<String> names = new ArrayList<>();
        for (ObjPattern pattern : patterns)
            names.add(pattern.getName());
        return names;
    }

    @Test
    public void patternsFromTheCloudFillTheDatabase() {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        Dialog prompt = latestDialog();
        answer("");
        assertSame(prompt, latestDialog());

        // Pattern Tools > Get Patterns from Cloud
        main.showPatternDesignView();
        view(main, R.id.btnPatternTools).performClick();
        choose("Get Patterns from Cloud");
        answer(USER);
        assertEquals("Downloading Patterns", title(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> title(latestDialog()).equals("DOWNLOAD PROCESS STATUS"));
        waitFor(() -> count(main, "SELECT COUNT(*) FROM Patterns WHERE isLocal = 1") == 5);
        assertTrue(ShadowToast.showedToast("Pattern List downloaded."));
        assertTrue(ShadowToast.showedToast("Patterns downloaded."));
        assertTrue(new File(MyApplication.getPatternsDirectory(), "tags.txt").isFile());

        assertEquals(Arrays.asList("Animals", "Classic", "Geometric", "Stars"), main.getAllTags(main));
        assertEquals(Arrays.asList("Bear's Paw", "Diamond", "Log Cabin", "Ohio Star"), names(main.getPatterns(main, "Classic", 0)));
        assertEquals(Arrays.asList("Diamond", "Flying Geese", "Log Cabin", "Ohio Star"), names(main.getPatterns(main, "Geometric", 0)));
        assertEquals(Arrays.asList("Bear's Paw", "Flying Geese"), names(main.getPatterns(main, "Animals", 0)));
        assertEquals(Arrays.asList("Ohio Star"), names(main.getPatterns(main, "Stars", 0)));
        assertEquals(11, count(main, "SELECT COUNT(*) FROM Tags"));
        for (ObjPattern pattern : main.getPatterns(main, "Classic", 0)) {
            File image = new File("stubs/cloud/" + USER + "/" + pattern.getName() + ".png");
            assertTrue(pattern.getName(), MyApplication.convertStringToBitmap(pattern.getLocalPath()).sameAs(BitmapFactory.decodeFile(image.getPath())));
        }
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        assertEquals("Download complete", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(StartUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownUserFindsNoPatterns() {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        answer("nobody@example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> title(latestDialog()).equals("No Patterns Found?"));
        assertEquals(0, count(main, "SELECT COUNT(*) FROM Patterns"));
    }
}
