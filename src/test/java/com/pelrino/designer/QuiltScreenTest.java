/*
 * Tests the quilt screen of MainActivity. It covers first-launch setup and the later restoring of
 * the last quilt and overlay, the quilt tools menu, saving the quilt view to the gallery folder,
 * the quilt roll, and the back-press exit rules. Files are checked directly under the app's folder
 * in external storage through root. The shown quilt and the translucent overlay are read from
 * imgViewQuilt and imgViewQuiltTransparency.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.Helpers.DataStorage;
import com.pelrino.designer.Views.ViewImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class QuiltScreenTest extends AppTest {

    /**
     * Resolves a path under the app's folder on external storage.
     */
    private static File root(String path) {
        return new File(Environment.getExternalStorageDirectory(), "InnovaDesigner/" + path);
    }

    private static Bitmap quiltShown(MainActivity main) {
        return ((BitmapDrawable) ((ViewImageView) view(main, R.id.imgViewQuilt)).getDrawable()).getBitmap();
    }

    private static int overlay(MainActivity main) {
        // Returns the overlay colour as an ARGB int, whose alpha byte shows how strongly the white
        // covers the quilt.
        return ((ColorDrawable) view(main, R.id.imgViewQuiltTransparency).getBackground()).getColor();
    }

    private static void quiltTools(MainActivity main, String item) {
        view(main, R.id.btnQuiltTools).performClick();
        choose(item);
    }

    @Test
    public void firstLaunchCopiesTheDefaultQuiltsAndLaterLaunchesRestoreTheLastOne() {
        MainActivity main = launchMain().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome to Innova Designer!"));
        // The first launch shows a progress dialog while the default quilts are set up, and the
        // test waits until a dialog with a text field appears.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        waitFor(() -> editText(latestDialog()) != null);
        assertEquals(20, main.getAllQuilts(main).size());
        // Cached quilts are 200 × 200, while the quilt on screen is 300 px wide.
        Bitmap cache = BitmapFactory.decodeFile(root("quilts/cache/20.jpg").getPath());
        assertEquals(200, cache.getWidth());
        assertEquals(200, cache.getHeight());
        assertTrue(root("quilts/1.jpg").isFile());
        assertTrue(root("gallery").isDirectory());
        assertEquals(root("quilts/1.jpg").getPath(), DataStorage.getStringFromStorage(main, "lastQuilt"));
        assertEquals(300, quiltShown(main).getWidth());
        // White at alpha 0x88 (136); the "25% Transparent" choice below sets alpha 0x44 (68).
        assertEquals(0x88FFFFFF, overlay(main));

        latestDialog().dismiss();
        quiltTools(main, "Quilt Transparency");
        choose("25% Transparent");
        assertEquals(0x44FFFFFF, overlay(main));

        // Clears recorded toasts so that a zero count shows the second launch skips the welcome.
        ShadowToast.reset();
        MainActivity later = launchMain().get();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNotNull(quiltShown(later));
        // The overlay choice survives a relaunch along with the last quilt.
        assertEquals(0x44FFFFFF, overlay(later));
    }

    @Test
    public void quiltToolsOpenEachScreenAndClearAsksFirst() {
        MainActivity main = firstLaunch();
        quiltTools(main, "Select a Pattern");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerPattern).getVisibility());
        assertNotNull(view(main, R.id.btnPatternTools));
        main.onBackPressed();
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuilts).getVisibility());

        quiltTools(main, "Edit My Quilts");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuiltEdit).getVisibility());
        main.onBackPressed();

        quiltTools(main, "Back To Quilt View");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuilts).getVisibility());

        quiltTools(main, "Clear Current Design");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Design has not been cleared.", ShadowToast.getTextOfLatestToast());
        quiltTools(main, "Clear Current Design");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Clearing Design", ShadowToast.getTextOfLatestToast());
        // Clearing the design still leaves a quilt shown.
        assertNotNull(quiltShown(main));
    }

    @Test
    public void saveWritesTheQuiltViewToTheGallery() {
        MainActivity main = firstLaunch();
        quiltTools(main, "Save to My Innova Gallery");
        answer("my quilt");
        // The typed name becomes the file name with ".jpg" added.
        File saved = root("gallery/my quilt.jpg");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Image Saved!"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        View quiltView = view(main, R.id.layoutQuiltView);
        // The saved image has the quilt layout's exact width and height.
        assertEquals(quiltView.getWidth(), image.getWidth());
        assertEquals(quiltView.getHeight(), image.getHeight());
        // The first quilt seen through the 50% white overlay.
        int quilt = quiltShown(main).getPixel(5, 5);
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // The expected value blends the quilt's red with white at alpha 0x88: 0x77 is 255 − 0x88.
        // For quilt red 100 this gives (100 × 119 + 255 × 136) / 255 ≈ 182, and the check allows
        // an error of up to 8.
        int expected = (Color.red(quilt) * 0x77 + 255 * 0x88) / 255;
        assertTrue(Math.abs(Color.red(pixel) - expected) < 8);

        quiltTools(main, "Save to My Innova Gallery");
        answer("my quilt");
        // A name already in the gallery is rejected with a toast, and the test then answers with
        // an empty name.
        assertEquals("'my quilt' Already Exist - Try Again!", ShadowToast.getTextOfLatestToast());
        answer("");
        waitFor(() -> root("gallery").list().length == 2);
        String[] names = root("gallery").list();
        // An empty name gives a file named with five lower-case letters or digits. Both entries
        // are checked because File.list makes no promise about order.
        assertTrue(names[0].matches("[0-9a-z]{5}\\.jpg") || names[1].matches("[0-9a-z]{5}\\.jpg"));
    }

    @Test
    public void quiltRollShowsTheStoredQuiltsAndATapShowsOne() {
        MainActivity main = firstLaunch();
        quiltTools(main, "Select a Quilt");
        LinearLayout roll = (LinearLayout) view(main, R.id.layoutScrollView);
        waitFor(() -> roll.getChildCount() == 20);
        // Each thumbnail in the roll is 200 px wide, the size of the cache files.
        assertEquals(200, ((BitmapDrawable) ((ViewImageView) roll.getChildAt(6)).getDrawable()).getBitmap().getWidth());
        // Child 6 is quilt 7; the roll closes after the tap, and that quilt becomes the last quilt
        // and is shown.
        roll.getChildAt(6).performClick();
        waitFor(() -> view(main, R.id.layoutScrollView) == null);
        String seventh = root("quilts/7.jpg").getPath();
        assertEquals(seventh, DataStorage.getStringFromStorage(main, "lastQuilt"));
        assertTrue(quiltShown(main).sameAs(BitmapFactory.decodeFile(seventh)));

        quiltTools(main, "Select a Quilt");
        assertNotNull(view(main, R.id.layoutScrollView));
        main.onBackPressed();
        latestDialog();
        // Back with the roll open closes the roll and does not exit.
        assertNull(view(main, R.id.layoutScrollView));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheQuiltScreenAsksUnlessSaved() {
        MainActivity main = firstLaunch();
        main.onBackPressed();
        // With an unsaved design, back asks first: negative keeps the activity and positive
        // finishes it.
        assertEquals("Are you sure you want to exit without saving your design?", shadowMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        MainActivity saved = launchMain().get();
        quiltTools(saved, "Save to My Innova Gallery");
        answer("done");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Image Saved!"));
        // After a save, back finishes at once without asking.
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
    }

    /**
     * Reads the message of the most recent AlertDialog through its Robolectric shadow.
     */
    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString();
    }
}
