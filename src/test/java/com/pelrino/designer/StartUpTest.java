/*
 * Checks the start screen's disclaimer gate under Robolectric. Building StartUpActivity removes a
 * leftover tags.txt from the patterns directory, sets a non-default heading typeface and shows a
 * DISCLAIMER dialog with the EULA text. Agreeing stores "agree" under InnovaDisclaimerStatus and
 * lets the start button launch MainActivity, while Back finishes the activity and stores nothing.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.TextView;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.App.StartUpActivity;
import com.pelrino.designer.Helpers.DataStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartUpTest extends AppTest {

    @Test
    public void disclaimerGuardsTheStartButtonUntilAgreed() throws Exception {
        // createNewFile returns false if tags.txt already exists, so the assertTrue guarantees
        // that the later exists() check proves the activity itself deleted it.
        File old = new File(MyApplication.getPatternsDirectory(), "tags.txt");
        assertTrue(old.createNewFile());
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertFalse(old.exists());
        Typeface font = ((TextView) start.findViewById(R.id.txtHeading)).getTypeface();
        assertNotSame(Typeface.DEFAULT, font);

        Dialog disclaimer = latestDialog();
        assertEquals("DISCLAIMER", ((TextView) disclaimer.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(MyApplication.getEULA(), ((TextView) disclaimer.findViewById(R.id.txtDescription)).getText().toString());
        disclaimer.dismiss();

        // Dismissing without agreeing leaves the start button inert: no activity starts, and a new
        // dialog is shown instead of the dismissed one being reused.
        start.findViewById(R.id.btnStartButton).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
        Dialog again = latestDialog();
        assertNotSame(disclaimer, again);
        assertTrue(again.isShowing());

        // btnMoreDetails acts as the agree button, and the status it stores is what the next start
        // click checks.
        again.findViewById(R.id.btnMoreDetails).performClick();
        assertEquals("agree", DataStorage.getStringFromStorage(start, "InnovaDisclaimerStatus"));
        start.findViewById(R.id.btnStartButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesTheStartScreen() {
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // btnBack on the disclaimer is the disagree path.
        latestDialog().findViewById(R.id.btnBack).performClick();
        assertTrue(start.isFinishing());
        assertNull(DataStorage.getStringFromStorage(start, "InnovaDisclaimerStatus"));
    }
}
