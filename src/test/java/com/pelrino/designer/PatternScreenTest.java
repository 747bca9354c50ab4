/*
 * Drives the pattern screen of MainActivity through the AppTest helpers. It covers browsing
 * patterns by tag spinner, search and colour swatch; setting the repeat grid through three chained
 * dialogs; laying copies of a tapped pattern on the quilt; the pattern tools menu; and touch
 * gestures on a placed SandboxView. Helpers read the list through its adapter, collect SandboxView
 * children of the quilt layout, and map a view back to its ObjQuad through main.mSandBoxes. They
 * also turn point lists into MotionEvents given in quilt-view coordinates. Each test builds its
 * own activity through withPatterns, so state carries over only between steps within one test.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.Objs.ObjQuad;
import com.pelrino.designer.Views.SandboxView;
import com.pelrino.designer.Views.ViewImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PatternScreenTest extends AppTest {

    /**
     * Opens the quilt tools menu and picks "Select a Pattern", the starting point for most tests
     * here.
     */
    private static MainActivity patternScreen() throws Exception {
        MainActivity main = withPatterns();
        view(main, R.id.btnQuiltTools).performClick();
        choose("Select a Pattern");
        return main;
    }

    /**
     * Compares each spinner item with equals, so a missing tag selects nothing and a repeated tag
     * selects its last match.
     */
    private static void selectTag(MainActivity main, String tag) {
        Spinner spinner = (Spinner) view(main, R.id.spinnerTags);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(tag))
                spinner.setSelection(i);
        }
        // Spinner reports a selection through a message on the main looper, so the list refilters
        // only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes every adapter item is an ObjPattern and returns the names in adapter order.
     */
    private static List<String> listed(MainActivity main) {
        ListView list = (ListView) view(main, R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((ObjPattern) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static View row(MainActivity main, String name) {
        ListView list = (ListView) view(main, R.id.listView);
        // Passes a null convertView, so the adapter builds a new row reflecting its current state
        // rather than returning the one laid out on screen.
        return list.getAdapter().getView(listed(main).indexOf(name), null, list);
    }

    private static void tap(MainActivity main, String name) {
        ListView list = (ListView) view(main, R.id.listView);
        int position = listed(main).indexOf(name);
        // Clicks with the row view, the position and the adapter's item id, as a real list tap
        // would, then idles so posted work such as placing copies runs.
        list.performItemClick(row(main, name), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<SandboxView> placed(MainActivity main) {
        ViewGroup quilt = (ViewGroup) view(main, R.id.layoutQuiltView);
        List<SandboxView> views = new ArrayList<>();
        // Keeps only direct children that are SandboxView, in child order, and ignores any other
        // views in the quilt layout.
        for (int i = 0; i < quilt.getChildCount(); i++) {
            if (quilt.getChildAt(i) instanceof SandboxView)
                views.add((SandboxView) quilt.getChildAt(i));
        }
        return views;
    }

    /**
     * The three choices must come in the order the chained dialogs ask: across, then down, then
     * size percent.
     */
    private static void grid(MainActivity main, String across, String down, String percent) {
        view(main, R.id.txtGridSettings).performClick();
        choose(across);
        choose(down);
        choose(percent);
    }

    @Test
    public void browseListsTheTagsPatternsBySearchAndColour() throws Exception {
        MainActivity main = withPatterns();
        // Log Cabin is marked not local with no local path, so its row image arrives later, which
        // the waitFor below covers, instead of at once.
        sql(main, "UPDATE Patterns SET isLocal = 0, localPath = NULL WHERE name = ?", "Log Cabin");
        view(main, R.id.btnQuiltTools).performClick();
        choose("Select a Pattern");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerPattern).getVisibility());
        assertNotNull(view(main, R.id.btnPatternTools));
        Spinner spinner = (Spinner) view(main, R.id.spinnerTags);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            tags.add(spinner.getAdapter().getItem(i));
        assertEquals(Arrays.asList("Animals", "Classic", "Geometric", "Stars"), tags);

        selectTag(main, "Classic");
        assertEquals(Arrays.asList("Bear's Paw", "Diamond", "Log Cabin", "Ohio Star"), listed(main));
        TextView name = (TextView) row(main, "Diamond").findViewById(R.id.txtData);
        // Names are shown in upper case and in black until a colour swatch is picked.
        assertEquals("DIAMOND", name.getText().toString());
        assertEquals(Color.BLACK, name.getCurrentTextColor());
        assertNotNull(((ViewImageView) row(main, "Diamond").findViewById(R.id.viewImageView)).getDrawable());
        ViewImageView fromCloud = (ViewImageView) row(main, "Log Cabin").findViewById(R.id.viewImageView);
        waitFor(() -> fromCloud.getDrawable() != null);
        assertEquals(120, ((BitmapDrawable) fromCloud.getDrawable()).getBitmap().getWidth());

        EditText search = (EditText) view(main, R.id.edtSearch);
        // Robolectric keeps the activity's focus apart from the views': the user's tap on the field
        // gives it both.
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search);
        search.setText("star");
        // The lower-case query still finds "Ohio Star", and it is the only pattern left listed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Ohio Star"), listed(main));

        // The four-pattern count at the end shows that the list is back to the whole Classic tag
        // after the search is emptied.
        search.setText("");
        view(main, R.id.txtRed).performClick();
        // Picking red recolours the pattern names to the red colour resource, while the listing
        // background stays white.
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) row(main, "Diamond").findViewById(R.id.txtData)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) view(main, R.id.layoutTagListings).getBackground()).getColor());
        view(main, R.id.txtYellow).performClick();
        // Picking yellow switches the listing background from white to the gray colour resource.
        assertEquals(main.getResources().getColor(R.color.gray), ((android.graphics.drawable.ColorDrawable) view(main, R.id.layoutTagListings).getBackground()).getColor());
        assertEquals(4, listed(main).size());
    }

    @Test
    public void repeatResizeDialogsSetTheGridLabel() throws Exception {
        MainActivity main = patternScreen();
        TextView label = (TextView) view(main, R.id.txtGridSettings);
        assertEquals("1 x 1, 100%", label.getText().toString());
        view(main, R.id.txtGridSettings).performClick();
        assertTrue(title(latestDialog()).endsWith("ACROSS"));
        choose("3");
        assertTrue(title(latestDialog()).endsWith("DOWN"));
        choose("2");
        choose("125");
        assertEquals("3 x 2, 125%", label.getText().toString());
    }

    @Test
    public void tappingAPatternLaysItsCopiesOnTheQuilt() throws Exception {
        MainActivity main = patternScreen();
        // Points Log Cabin at a cloud file that the test never creates, so tapping it later ends
        // in the "currently unavailable" toast.
        sql(main, "UPDATE Patterns SET isLocal = 0, cloudPath = ? WHERE name = ?", "http://www.quiltcloud.example/appftp/" + USER + "/Missing.png", "Log Cabin");
        // A grid of 3 across by 2 down at 100% gives 3 × 2 = 6 copies.
        grid(main, "3", "2", "100");
        selectTag(main, "Classic");
        view(main, R.id.txtBlue).performClick();
        tap(main, "Diamond");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuilts).getVisibility());
        List<SandboxView> copies = placed(main);
        assertEquals(6, copies.size());
        // Every copy has a view in the layout and an entry in mSandBoxes, so both counts are 6.
        assertEquals(6, main.mSandBoxes.size());
        // The first copy sits at the top left, centred on half its size, in the chosen colour.
        ObjQuad first = quadOf(main, copies.get(0));
        // The sample point is the centre of the first copy's quad, where the pattern must show the
        // blue picked before the tap.
        int x = (int) ((first.getX1() + first.getX2()) / 2);
        int y = (int) ((first.getY1() + first.getY2()) / 2);
        assertEquals(0, (int) first.getX1());
        assertEquals(main.getResources().getColor(R.color.blue), drawn(copies.get(0)).getPixel(x, y));

        main.showPatternDesignView();
        tap(main, "Log Cabin");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("currently unavailable"));
        // The failed cloud load adds nothing, so the quilt still holds the six Diamond copies.
        assertEquals(6, placed(main).size());

        view(main, R.id.btnPatternTools).performClick();
        choose("Clear Current Design");
        // Confirming the clear removes both the placed views and their map entries.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, placed(main).size());
        assertEquals(0, main.mSandBoxes.size());
    }

    @Test
    public void patternToolsDoWhatTheirNamesSay() throws Exception {
        MainActivity main = patternScreen();
        view(main, R.id.btnPatternTools).performClick();
        // This menu item opens the same ACROSS dialog as tapping the grid label.
        choose("Repeat/Resize Pattern");
        assertTrue(title(latestDialog()).endsWith("ACROSS"));
        latestDialog().dismiss();

        view(main, R.id.btnPatternTools).performClick();
        choose("Clear Current Design");
        // The negative button leaves the design in place and says so in a toast.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Design has not been cleared.", ShadowToast.getTextOfLatestToast());

        view(main, R.id.btnPatternTools).performClick();
        choose("Get Patterns from Cloud");
        // Fetching from the cloud first asks for an email address, shown as the dialog title.
        assertEquals(main.getString(R.string.innova_designer_enter_email), title(latestDialog()));
        latestDialog().dismiss();

        view(main, R.id.btnPatternTools).performClick();
        choose("Back to Quilt View");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerQuilts).getVisibility());
        assertEquals(View.GONE, view(main, R.id.fragmentContainerPattern).getVisibility());

        main.showPatternDesignView();
        view(main, R.id.btnPatternTools).performClick();
        choose("Back to Pattern View");
        assertEquals(View.VISIBLE, view(main, R.id.fragmentContainerPattern).getVisibility());
    }

    @Test
    public void aPlacedPatternIsDraggedScaledTurnedTappedAndRemoved() throws Exception {
        MainActivity main = patternScreen();
        selectTag(main, "Animals");
        // The default grid is 1 x 1, so tapping Flying Geese places a single copy.
        tap(main, "Flying Geese");
        SandboxView geese = placed(main).get(0);
        ObjQuad quad = quadOf(main, geese);
        // This starting width is the reference for checking that turning keeps the size and that a
        // pinch doubles it.
        float width = quad.getX2() - quad.getX1();
        float cx = (quad.getX1() + quad.getX2()) / 2, cy = (quad.getY1() + quad.getY2()) / 2;

        // One finger drags it; its quad follows.
        gesture(main, new float[][]{{cx, cy}}, new float[][]{{cx + 40, cy + 30}});
        quad = quadOf(main, geese);
        // A half-pixel tolerance absorbs float rounding in the centre after the drag.
        assertEquals(cx + 40, (quad.getX1() + quad.getX2()) / 2, 0.5f);
        assertEquals(cy + 30, (quad.getY1() + quad.getY2()) / 2, 0.5f);
        cx += 40;
        cy += 30;

        // Two fingers turning a quarter clockwise turn the apex from the top to the right.
        int px = (int) cx - 60, py = (int) cy - 60;
        // The point 60 px up and left of the centre is transparent before the turn and opaque
        // after it, so the rotation shows in pixels without reading any angle.
        assertEquals(0, Color.alpha(drawn(geese).getPixel(px, py)));
        // The vector from the first finger to the second goes from (60,0) to (0,60), a signed turn
        // of +π/2 with y pointing down.
        gesture(main, new float[][]{{cx - 30, cy}, {cx + 30, cy}}, new float[][]{{cx, cy - 30}, {cx, cy + 30}});
        assertEquals(255, Color.alpha(drawn(geese).getPixel(px, py)));
        quad = quadOf(main, geese);
        // Turning must leave the quad's width unchanged, within 1 px.
        assertEquals(width, quad.getX2() - quad.getX1(), 1f);

        // Two fingers moving apart scale it.
        gesture(main, new float[][]{{cx - 20, cy}, {cx + 20, cy}}, new float[][]{{cx - 40, cy}, {cx + 40, cy}});
        quad = quadOf(main, geese);
        // The finger distance goes from 40 to 80, a factor of 2, and the quad's width follows it.
        assertEquals(2 * width, quad.getX2() - quad.getX1(), 1f);

        // A short tap shows the instructions.
        touch(main, MotionEvent.ACTION_DOWN, new float[][]{{cx, cy}});
        // A 150 ms hold followed by an up counts as a short tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(main, MotionEvent.ACTION_UP, new float[][]{{cx, cy}});
        // The first child of the dialog's custom view is the header TextView.
        View instructions = ((ViewGroup) shadowOf((android.app.AlertDialog) latestDialog()).getView()).getChildAt(0);
        assertEquals(main.getString(R.string.pattern_instruction_header), ((TextView) instructions).getText().toString());
        latestDialog().dismiss();

        // Holding it two seconds removes it.
        touch(main, MotionEvent.ACTION_DOWN, new float[][]{{cx, cy}});
        // The finger stays down, with no up event, while the clock moves 2100 ms, just past two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(geese.getParent());
        assertTrue(main.mSandBoxes.isEmpty());
        // The removal also runs the vibrator for 100 ms.
        assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Finds the quad by view identity and fails the test with an AssertionError if the view is no
     * longer in mSandBoxes.
     */
    private static ObjQuad quadOf(MainActivity main, SandboxView view) {
        for (Map.Entry<ObjQuad, SandboxView> entry : main.mSandBoxes.entrySet()) {
            if (entry.getValue() == view)
                return entry.getKey();
        }
        throw new AssertionError("not on the quilt");
    }

    private static Bitmap drawn(View view) {
        // Renders the view at its laid-out size. Bitmap.createBitmap rejects a zero width or
        // height, so the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Fingers go down at from (the first, then the others), move to to, and lift.
     */
    private static void gesture(MainActivity main, float[][] from, float[][] to) {
        // Only gestures with one or two fingers are built, and from and to must have the same
        // length.
        touch(main, MotionEvent.ACTION_DOWN, new float[][]{from[0]});
        if (from.length == 2)
            touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
        // A single MOVE goes straight to the end points, so each gesture is one step.
        touch(main, MotionEvent.ACTION_MOVE, to);
        if (to.length == 2)
            touch(main, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
        touch(main, MotionEvent.ACTION_UP, new float[][]{to[0]});
    }

    /**
     * Sends a touch to the activity at points given in the quilt view's coordinates.
     */
    private static void touch(MainActivity main, int action, float[][] points) {
        int[] origin = new int[2];
        // dispatchTouchEvent takes window coordinates, so each point is shifted by the quilt
        // layout's position in the window.
        view(main, R.id.layoutQuiltView).getLocationInWindow(origin);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0] + origin[0];
            coords[i].y = points[i][1] + origin[1];
        }
        // Both the down time and the event time are the current uptime, so an idleFor between
        // calls moves the time the next event reports.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        main.dispatchTouchEvent(event);
        // The event is recycled after dispatch, and the looper is idled so work posted by the
        // touch runs before the caller checks anything.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
