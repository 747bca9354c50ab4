/*
 * Tests the quilt slots of MainActivity. It covers replacing a slot from the picture picker,
 * filling a slot from an image shared to the app, the grid layout when fewer than twenty quilts
 * are stored, and a camera result that carries a bitmap instead of a Uri. Pictures are solid red
 * PNGs written to external storage. The checks decode the slot's local and cache files found
 * through getAllQuilts, and the drawables shown in the grid or roll, so they cover both what is
 * stored and what is displayed.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.Objs.ObjQuilt;
import com.pelrino.designer.Views.ViewImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class QuiltGalleryTest extends AppTest {

    /**
     * A red picture of the user's own, as a file Uri.
     */
    private static Uri picture() throws Exception {
        // A 500 × 400 solid red picture saved at full PNG quality; its width shows later whether a
        // file kept the original size.
        Bitmap red = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), "mine.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Samples one pixel and uses thresholds rather than exact equality, so small colour shifts
     * from re-encoding still count as red.
     */
    private static boolean isRed(String path) {
        int pixel = BitmapFactory.decodeFile(path).getPixel(10, 10);
        return Color.red(pixel) > 240 && Color.green(pixel) < 20;
    }

    private static ObjQuilt slot(MainActivity main, int id) {
        // Slot ids start at 1, so slot id is list index plus one; this relies on getAllQuilts
        // returning quilts in id order.
        return main.getAllQuilts(main).get(id - 1);
    }

    @Test
    public void editMyQuiltsReplacesATappedSlotWithTheGalleryPicture() throws Exception {
        MainActivity main = firstLaunch();
        view(main, R.id.btnQuiltTools).performClick();
        choose("Edit My Quilts");
        LinearLayout grid = (LinearLayout) view(main, R.id.mainLayout);
        // Child 0 is the empty row that fillGrid starts with; five rows of four follow.
        assertEquals(6, grid.getChildCount());
        for (int row = 1; row <= 5; row++)
            assertEquals(4, ((ViewGroup) grid.getChildAt(row)).getChildCount());
        // Row child 1 holds slots 1 to 4 and row child 2 holds 5 to 8, so its cell at index 1 is
        // slot 6.
        ViewGroup slot6 = (ViewGroup) ((ViewGroup) grid.getChildAt(2)).getChildAt(1);
        assertEquals("CHANGE", ((TextView) slot6.getChildAt(1)).getText().toString());

        slot6.getChildAt(0).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Simulates the picker returning the red picture's file Uri for the ACTION_PICK request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // The slot's cache file is written asynchronously, so the test waits until it decodes as
        // red.
        waitFor(() -> isRed(slot(main, 6).getCachePath()));
        assertTrue(isRed(slot(main, 6).getLocalPath()));
        // The cache copy is scaled to 200 px wide.
        assertEquals(200, BitmapFactory.decodeFile(slot(main, 6).getCachePath()).getWidth());
        Bitmap shown = ((BitmapDrawable) ((ViewImageView) slot6.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(5, 5));

        view(main, R.id.btnUseInnovaDesigner).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuilts).getVisibility());
        view(main, R.id.btnQuiltTools).performClick();
        choose("Select a Quilt");
        LinearLayout roll = (LinearLayout) view(main, R.id.layoutScrollView);
        // The roll fills asynchronously; child 5 is slot 6 because the children start at index 0.
        waitFor(() -> roll.getChildCount() == 20);
        Bitmap thumbnail = ((BitmapDrawable) ((ViewImageView) roll.getChildAt(5)).getDrawable()).getBitmap();
        assertTrue(Color.red(thumbnail.getPixel(5, 5)) > 240);
    }

    @Test
    public void aSharedImageGoesIntoTheChosenSlot() throws Exception {
        firstLaunch();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture());
        // Starting the activity with ACTION_SEND and an EXTRA_STREAM picture opens the quilt edit
        // screen and asks which slot to fill.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuiltEdit).getVisibility());

        answer("seven");
        assertEquals("You must choose a number between 1 and 20", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the same message after "21" proves that a second toast was
        // shown.
        ShadowToast.reset();
        answer("21");
        assertEquals("You must choose a number between 1 and 20", ShadowToast.getTextOfLatestToast());
        answer("7");
        assertTrue(isRed(slot(main, 7).getLocalPath()));
        assertTrue(isRed(slot(main, 7).getCachePath()));
        // Unlike the 200 px cache copy, the local file keeps the picture's original 500 px width.
        assertEquals(500, BitmapFactory.decodeFile(slot(main, 7).getLocalPath()).getWidth());
        ViewGroup row2 = (ViewGroup) ((LinearLayout) view(main, R.id.mainLayout)).getChildAt(2);
        // Row child 2 holds slots 5 to 8, so its cell at index 2 is slot 7.
        Bitmap shown = ((BitmapDrawable) ((ViewImageView) ((ViewGroup) row2.getChildAt(2)).getChildAt(0)).getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(5, 5)) > 240);
    }

    @Test
    public void aPartlyFilledLastRowOfQuiltsIsShownToo() {
        MainActivity first = firstLaunch();
        // Keeps only quilts 1 to 5 and relaunches, so the grid is built from the trimmed table.
        sql(first, "DELETE FROM Quilts WHERE id > 5");
        MainActivity main = launchMain().get();
        view(main, R.id.btnQuiltTools).performClick();
        choose("Edit My Quilts");
        LinearLayout grid = (LinearLayout) view(main, R.id.mainLayout);
        // The empty first row, a row of four, then the fifth quilt alone.
        assertEquals(3, grid.getChildCount());
        assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        // Each cell's image view takes its quilt id as its view id, so this is quilt 5.
        assertEquals(5, ((ViewGroup) ((ViewGroup) grid.getChildAt(2)).getChildAt(0)).getChildAt(0).getId());
    }

    @Test
    public void aCameraPhotoWithoutAUriReachesTheHandler() {
        MainActivity main = firstLaunch();
        Bitmap[] received = new Bitmap[1];
        // The Handler runs on the main looper and receives the photo as the message's obj.
        main.captureImage(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received[0] = (Bitmap) msg.obj;
            }
        });
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera, given no output file, answers with a small bitmap and no Uri.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> received[0] != null);
        assertEquals(Color.RED, received[0].getPixel(5, 5));
    }
}
