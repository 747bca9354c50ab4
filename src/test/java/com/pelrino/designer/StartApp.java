/*
 * Launches StartUpActivity under Robolectric and prints its screen texts, then the title,
 * description and button labels of the latest dialog if it is still showing; nothing is asserted.
 */
package com.pelrino.designer;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.pelrino.designer.App.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as the launcher starts it, with Robolectric as the Android host. Not a test:
 * run it with mvn -q test -Dtest=StartApp. It starts the cloud stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the local server before the activity is built, so it is already listening during
        // setup; later calls in the same JVM return at once.
        stubs.CloudStub.start();
        // setup() runs the lifecycle through resume, so views are inflated and any dialog opened
        // at start exists before the reads below.
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        System.out.println("Screen: " + text(activity, R.id.txtHeading) + " | " + text(activity, R.id.txtDetail_1)
                + " | " + text(activity, R.id.txtDetail_2) + " | " + text(activity, R.id.txtDetail_3)
                + " | [" + ((Button) activity.findViewById(R.id.btnStartButton)).getText() + "]");
        // Null when no dialog was created, hence the check; the cast assumes the latest dialog is
        // an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + text(dialog, R.id.txtTitle) + " | " + text(dialog, R.id.txtDescription));
            System.out.println("Buttons: [" + text(dialog, R.id.btnMoreDetails) + "] [" + text(dialog, R.id.btnBack) + "]");
        }
    }

    private static CharSequence text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
