package com.pelrino.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.App.StartUpActivity;
import com.pelrino.designer.Helpers.DbConnector;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does and drives its dialogs; the job tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The launcher's StartUpActivity, with the disclaimer agreed and the start button pressed,
     * hands on to MainActivity, started here with the intent it asked for.
     */
    protected static ActivityController<MainActivity> launchMain() {
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Dialog disclaimer = latestDialog();
        if (disclaimer != null && disclaimer.isShowing() && disclaimer.findViewById(R.id.btnMoreDetails) != null)
            disclaimer.findViewById(R.id.btnMoreDetails).performClick();
        start.findViewById(R.id.btnStartButton).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * The first launch, with its default quilts copied; the cloud prompt it opens is cancelled.
     */
    protected static MainActivity firstLaunch() {
        MainActivity main = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        latestDialog().dismiss();
        return main;
    }

    /**
     * The first launch, whose cloud prompt is answered with the stand-in's user: every pattern is
     * downloaded, then OK on the status dialog leads back to the start screen and on to
     * MainActivity again.
     */
    protected static MainActivity withPatterns() throws Exception {
        stubs.CloudStub.start();
        MainActivity first = launchMain().get();
        waitFor(() -> editText(latestDialog()) != null);
        answer(USER);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> title(latestDialog()).equals("DOWNLOAD PROCESS STATUS") && count(first, "SELECT COUNT(*) FROM Patterns WHERE isLocal = 1") == 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(first.isFinishing());
        return launchMain().get();
    }

    protected static final String USER = "quilter@example.com";

    protected static int count(Context context, String sql, String... args) {
        DbConnector db = new DbConnector(context, "InnovaDesigner", "Patterns");
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    protected static void sql(Context context, String sql, Object... args) {
        new DbConnector(context, "InnovaDesigner", "Patterns").getWritableDatabase().execSQL(sql, args);
    }

    protected static String title(Dialog dialog) {
        CharSequence title = dialog == null ? null : shadowOf((AlertDialog) dialog).getTitle();
        return title == null ? "" : title.toString();
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static EditText editText(Dialog dialog) {
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Types into the latest dialog's text field and presses its positive button.
     */
    protected static void answer(String text) {
        Dialog dialog = latestDialog();
        editText(dialog).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the item with this label in the latest list dialog.
     */
    protected static void choose(String label) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static View view(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }
}
