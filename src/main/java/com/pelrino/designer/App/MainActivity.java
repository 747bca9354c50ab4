/*
 * Runs the app's single screen, which holds the quilt design, pattern design and quilt edit
 * fragments in their own layout containers and switches between them by changing container
 * visibility and swapping the action bar fragment. start() builds all three fragments up front. On
 * first launch it copies default quilts, then firstStartHandler applies one and starts the pattern
 * download, and patternListHandler rebuilds the pattern design fragment when the list arrives.
 * Gallery, camera and shared-image results are decoded here and sent to whichever Handler the
 * caller stored. Designs are saved as screenshots of the quilt layout, and pattern, tag and quilt
 * lists are read through DbConnector with SQL built in this class.
 */
package com.pelrino.designer.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrino.designer.Helpers.DataStorage;
import com.pelrino.designer.Helpers.DbConnector;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Helpers.PatternDownloader;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.Objs.ObjPatternImage;
import com.pelrino.designer.Objs.ObjQuad;
import com.pelrino.designer.Objs.ObjQuilt;
import com.pelrino.designer.R;
import com.pelrino.designer.Views.SandboxView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Current content fragments; each init method replaces the field with a new instance, so older
     * references held elsewhere stop matching what is on screen.
     */
    private FragmentPatternDesign fragmentPatternDesign;
    private FragmentQuiltDesign fragmentQuiltDesign;
    private FragmentQuiltEdit fragmentQuiltEdit;
    private FragmentQuiltRoll fragmentQuiltRoll;

    private FragmentQuiltActionBar fragmentQuiltActionBar;
    private FragmentPatternActionBar fragmentPatternActionBar;

    /**
     * Containers resolved in init(); every show method changes their visibility, so init() must
     * run before any of them.
     */
    private LinearLayout
            fragmentActionBar,
            fragmentContainerQuilts,
            fragmentContainerPattern,
            fragmentContainerQuiltEdit,
            fragmentBottomBar;

    private int activeFragment;

    private int activeActionFragment;

    /**
     * Application object cast in start(); used for folders, dialogs, logging and the gallery
     * directory.
     */
    public MyApplication myApplication;

    /**
     * Display size in pixels, filled by getScreenSize(); getDefaultPattern centres new patterns on
     * it, so it reads zero until start() has run.
     */
    public int
            intScreenWidth,
            intScreenHeight;

    /**
     * Running counter for pattern ids; getDefaultPattern and getPatternWithCoords both increment
     * it.
     */
    public int patternId = 0;

    /**
     * Map from quad objects to their sandbox views; initQuiltView empties it whenever a new quilt
     * design fragment replaces the old one.
     */
    public HashMap<ObjQuad, SandboxView> mSandBoxes = new HashMap<ObjQuad, SandboxView>();
    public Vibrator vibe;

    /**
     * Target for gallery and camera results; set by getImage(Handler) and captureImage and read in
     * onActivityResult, so the last caller wins.
     */
    Handler quiltImageHandler;

    /**
     * Last touch position, refreshed by dispatchTouchEvent before any child view sees the event.
     */
    public float
            rawX, rawY;

    /**
     * Cleared by initQuiltView and set by the save thread; onBackPressed exits without asking only
     * while it is true.
     */
    private boolean isDesignSaved = false;

    /***************************************************************************************************/
    /* ON CREATE */
    /***************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass call must come first; Android throws if an Activity's onCreate skips it.
        super.onCreate(savedInstanceState);

        // All setup is in start(), so it can also be called outside onCreate.
        start();
    }

    /***************************************************************************************************/
    /* START */
    /***************************************************************************************************/
    public void start() {

        // Cast succeeds only if the manifest declares MyApplication as the application class.
        myApplication = (MyApplication) getApplication();

        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        // Resolves the containers the init*View calls below rely on.
        init();

        setFont();

        // Screen size is read before any pattern can be placed, because getDefaultPattern uses it
        // to centre patterns.
        getScreenSize();

        initQuiltView();

        initPatternDesignView();

        // Order matters: initQuiltView shows the quilt container and hides the others, and the
        // pattern and edit fragments are only attached here, not shown.
        initQuiltEditView();

        //Load default quilts on first launch of App
        if(firstStart()) {
            Toast.makeText(this, "Welcome to Innova Designer!\nLoading default quilts to your gallery.\nPlease be patient.", Toast.LENGTH_LONG).show();

            // Folders are created before the copy task starts writing quilt files into them.
            myApplication.initFolders();

            // Inner-class task of MyApplication; when it finishes it posts to firstStartHandler,
            // which applies a quilt and starts the pattern download.
            MyApplication.CopyQuiltsToLocal copyQuiltsToLocal = myApplication.new CopyQuiltsToLocal(this, firstStartHandler);

            copyQuiltsToLocal.execute();
        }

        // Handled last, once the fragments committed above are attached, so a shared image is
        // passed to the quilt edit fragment created above.
        getFragmentManager().executePendingTransactions();
        processIntent(getIntent());
    }

    /***************************************************************************************************/
    /* TOUCH EVENT */
    /***************************************************************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stored for every event passed through the window, so other code can read where the
        // finger is in screen coordinates.
        rawX = event.getRawX();
        // Subtracts the action bar height so the Y value is measured from below the bar rather
        // than from the top of the screen.
        rawY = event.getRawY() - fragmentActionBar.getHeight();
        // Passing the event on keeps normal view touch handling unchanged.
        return super.dispatchTouchEvent(event);
    }

    /***************************************************************************************************/
    /* HANDLE SHARED IMAGE INTENT */
    private void processIntent(Intent intent) {

        // Only a share with ACTION_SEND and an image MIME type (image/png, image/jpeg and so on)
        // goes on to handleSendImage; other launch intents do nothing here.
        String action = intent.getAction();
        String type = intent.getType();

        if (intent != null && Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {

            handleSendImage(intent);
        }
    }

    /***************************************************************************************************/
    /* OPEN SHARED IMAGE IN QUILT EDITOR */
    void handleSendImage(Intent intent) {

        // The shared content arrives as a Uri in EXTRA_STREAM; with no Uri the method does
        // nothing.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        Bitmap bitmap = null;

        if (imageUri != null) {

            ContentResolver cr = getContentResolver();

            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream is = cr.openInputStream(imageUri)) {

                // The whole image is decoded at full size, unlike gallery picks, which go through
                // getThumbnail.
                bitmap = BitmapFactory.decodeStream(is);

            } catch (IOException e) {

                e.printStackTrace();
            }

            // decodeStream returns null for data it cannot decode, so an unreadable share leaves
            // the current view as it is.
            if (bitmap != null) {

                // The editor is shown before the image is handed over; this also removes the
                // action bars.
                showQuiltEditView();

                fragmentQuiltEdit.handleImage(bitmap);
            }
        }
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* DATA */
    /***************************************************************************************************/
    /***************************************************************************************************/
    /* FIRST START */
    Handler firstStartHandler = new Handler() {
        // Runs on the main thread when the first-start copy task posts its result; msg.obj must be
        // an ObjQuilt or the cast throws.
        public void handleMessage(Message msg) {

            ObjQuilt objQuilt = (ObjQuilt) msg.obj;

            // Loads the copied quilt into the design fragment, records its path under "lastQuilt"
            // and closes any quilt roll.
            setQuiltImage(objQuilt);

            // Starts the new user at the same colour value as the "50% Transparent" option in
            // showQuiltTransparencyOptions.
            setQuiltTransparency("#88FFFFFF");

            // Rebuilt so the edit fragment is created after the default quilts exist on disk.
            initQuiltEditView();

            // The pattern download starts only after the quilts are in place; its result comes
            // back through patternListHandler.
            getPatternsFromCloud();
        }
    };

    /***************************************************************************************************/
    /* CHECK IF FIRST START OF APP */
    private boolean firstStart() {

        // Returns true when the key has never been written, and also when it holds "false"; any
        // other stored value means the app has run before.
        boolean isFirstStart = true;

        String launchStatus = DataStorage.getStringFromStorage(this, "AppLaunched");

        // The first call writes "true", so the next launch returns false. Example: null then
        // "true", giving true then false across two launches.
        if (launchStatus == null) {

            DataStorage.saveStringInStorage(this, "AppLaunched", "true");

        } else if (!"false".equals(launchStatus)) {

            isFirstStart = false;
        }

        return isFirstStart;
    }

    /***************************************************************************************************/
    /* INIT CONTROLS */
    /***************************************************************************************************/
    public void init() {
        // All five containers come from activity_main; findViewById returns null if the layout
        // lacks an id, and later visibility calls would then throw.
        fragmentActionBar = findViewById(R.id.fragmentActionBar);
        fragmentContainerQuilts = findViewById(R.id.fragmentContainerQuilts);
        fragmentContainerPattern = findViewById(R.id.fragmentContainerPattern);
        fragmentContainerQuiltEdit = findViewById(R.id.fragmentContainerQuiltEdit);
        fragmentBottomBar = findViewById(R.id.fragmentBottomBar);
        // Kept public so fragments can use it for haptic feedback.
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /***************************************************************************************************/
    /* GET SCREEN SIZE */
    private void getScreenSize() {
        // Metrics of the default display; the pixel sizes may leave out system bars on some
        // devices.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        intScreenWidth = displayMetrics.widthPixels;
        intScreenHeight = displayMetrics.heightPixels;
    }

    /***************************************************************************************************/
    /* LOADS PRIMARY FONT FOR APP */
    private void setFont() {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/futura_font.ttf");
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* MANAGE FRAGMENTS */
    /***************************************************************************************************/
    /* INIT QUILT DESIGN FRAGMENT */
    public void initQuiltView() {

        // Shows the quilt action bar before the design fragment is replaced.
        showQuiltActionBar();

        // Each call creates a fresh fragment, so the previous design and its placed patterns are
        // dropped when the replace commits.
        fragmentQuiltDesign = new FragmentQuiltDesign();

        // The patterns placed on the replaced design go with it.
        mSandBoxes.clear();

        // setFragment commits asynchronously, so fragmentQuiltDesign may not have its views yet
        // when this method returns.
        setFragment(fragmentContainerQuilts, fragmentQuiltDesign);

        showQuiltView();

        // A new, empty design counts as unsaved, so pressing back from it asks before exiting.
        isDesignSaved = false;
    }

    /***************************************************************************************************/
    /* INIT PATTERN DESIGN FRAGMENT */
    public void initPatternDesignView() {

        // Called from start() and again by patternListHandler after a download, giving a fresh
        // fragment each time.
        fragmentPatternDesign = new FragmentPatternDesign();

        setFragment(fragmentContainerPattern, fragmentPatternDesign);
    }

    /***************************************************************************************************/
    /* INIT QUILT EDIT FRAGMENT */
    public void initQuiltEditView() {

        // Re-created on first start after the default quilts are copied.
        fragmentQuiltEdit = new FragmentQuiltEdit();

        setFragment(fragmentContainerQuiltEdit, fragmentQuiltEdit);
    }

    /***************************************************************************************************/
    /* FRAGMENTS - ACTION BARS */
    /***************************************************************************************************/
    /* QUILT ACTION BAR */
    public void showQuiltActionBar() {

        // Made visible again because removeActionBars hides the container when the editor is
        // shown.
        fragmentActionBar.setVisibility(View.VISIBLE);

        // A new action bar fragment replaces whichever bar occupies the container; the pattern bar
        // field keeps its old reference.
        fragmentQuiltActionBar = new FragmentQuiltActionBar();

        setActionFragment(fragmentActionBar, fragmentQuiltActionBar);
    }

    /***************************************************************************************************/
    /* PATTERN ACTION BAR */
    public void showPatternActionBar() {

        fragmentActionBar.setVisibility(View.VISIBLE);

        fragmentPatternActionBar = new FragmentPatternActionBar();

        setActionFragment(fragmentActionBar, fragmentPatternActionBar);
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* SHOW FRAGMENT VIEWS */
    /***************************************************************************************************/
    /* QUILT VIEW */
    public void showQuiltView() {

        // Shared path for all quilt-view entries: restores the quilt action bar, hides the pattern
        // and edit containers and raises the quilt container.
        showQuiltActionBar();

        fragmentContainerPattern.setVisibility(View.GONE);

        fragmentContainerQuiltEdit.setVisibility(View.GONE);

        fragmentContainerQuilts.setVisibility(View.VISIBLE);

        // Brings the container above its siblings in the parent's drawing order, then invalidate
        // asks for a redraw.
        fragmentContainerQuilts.bringToFront();

        fragmentContainerQuilts.invalidate();
    }

    /***************************************************************************************************/
    /* QUILT VIEW (with bundle of ObjPatternImage) */
    public void showQuiltView2(Bundle bundle) {

        //Get the image
        ObjPatternImage objPatternImage = (ObjPatternImage) bundle.getSerializable("ObjPatternImage");

        Bundle newBundle = new Bundle();
        newBundle.putSerializable("ObjPatternImage", getDefaultPattern(objPatternImage));

        showQuiltView();

        fragmentQuiltDesign.handleBundle(bundle);

    }

    /***************************************************************************************************/
    /* QUILT VIEW (with bundle of ObjPatternImage and rows and columns) */
    public void showQuiltView(Bundle bundle) {

        // Lays out rows × cols copies of one pattern as a grid, each sent separately to the quilt
        // design fragment.
        showQuiltView();

        //Get the image
        ObjPatternImage objPatternImage = (ObjPatternImage) bundle.getSerializable("ObjPatternImage");

        // Bundle.getInt returns 0 for a missing key, so missing or non-positive counts fall back
        // to a single row or column.
        int cols = 1;
        int rows = 1;

        if(bundle.getInt("cols") > 0) {
            cols = bundle.getInt("cols");
        }

        if(bundle.getInt("rows") > 0) {
            rows = bundle.getInt("rows");
        }

        // Cell size comes from the width and height stored on the incoming object, read before
        // getPatternWithCoords refreshes them from its bitmap.
        int width = objPatternImage.getWidth();
        int height = objPatternImage.getHeight();

        // Positions are cell centres: the first cell's centre sits half a cell in from the origin.
        int x = width / 2;
        int y = height / 2;

        // Example with width 100, height 80, 2 rows and 2 cols: centres (50,40), (150,40),
        // (50,120), (150,120).
        for (int r = 0; r < rows; r++) {

            for (int c = 0; c < cols; c++) {

                Bundle newBundle = new Bundle();
                // getPatternWithCoords edits and returns the same ObjPatternImage on each pass;
                // only its X and Y differ between the bundles.
                newBundle.putSerializable("ObjPatternImage", getPatternWithCoords(objPatternImage, x, y));

                fragmentQuiltDesign.handleBundle(newBundle);

                // Steps one cell width to the next column.
                x += width;
            }
            // After a row, Y moves down one cell height and X goes back to the first column
            // centre.
            y += height;
            x = width / 2;
        }

    }

    /***************************************************************************************************/
    /* QUILT VIEW (with bundle of ObjPatternImage and rows and columns) */
    public void showQuiltViewWORKING (Bundle bundle) {

        // Same grid placement as showQuiltView(Bundle): rows and cols default to 1 and each cell
        // centre is sent in its own bundle.
        showQuiltView();

        //Get the image
        ObjPatternImage objPatternImage = (ObjPatternImage) bundle.getSerializable("ObjPatternImage");

        int cols = 1;
        int rows = 1;

        if(bundle.getInt("cols") > 0) {
            cols = bundle.getInt("cols");
        }

        if(bundle.getInt("rows") > 0) {
            rows = bundle.getInt("rows");
        }

        int width = objPatternImage.getWidth();
        int height = objPatternImage.getHeight();

        int x = width / 2;
        int y = height / 2;

        for (int r = 0; r < rows; r++) {

            for (int c = 0; c < cols; c++) {

                Bundle newBundle = new Bundle();
                newBundle.putSerializable("ObjPatternImage", getPatternWithCoords(objPatternImage, x, y));

                fragmentQuiltDesign.handleBundle(newBundle);

                x += width;
            }
            y += height;
            x = width / 2;
        }

    }

    /***************************************************************************************************/
    /* PATTERN DESIGN VIEW */
    public void showPatternDesignView() {

        // Swaps in the pattern action bar; only the pattern container stays visible.
        showPatternActionBar();

        fragmentContainerPattern.setVisibility(View.VISIBLE);

        fragmentContainerQuiltEdit.setVisibility(View.GONE);

        fragmentContainerQuilts.setVisibility(View.GONE);
    }

    /***************************************************************************************************/
    /* QUILT EDITOR VIEW */
    public void showQuiltEditView() {

        // The editor runs with no action bar, so both bar fragments are removed and the bar
        // container hidden.
        removeActionBars();

        fragmentContainerPattern.setVisibility(View.GONE);

        fragmentContainerQuiltEdit.setVisibility(View.VISIBLE);

        fragmentContainerQuilts.setVisibility(View.GONE);
    }


    /***************************************************************************************************/
    /***************************************************************************************************/
    /* SHOW/REMOVE FRAGMENTS */
    /***************************************************************************************************/
    /* SHOW QUILT ROLL FRAGMENT */
    public void showQuiltRoll() {

        // A new roll replaces anything in the bottom bar; the field's non-null value is what
        // onBackPressed checks.
        fragmentQuiltRoll = new FragmentQuiltRoll();

        setFragment(fragmentBottomBar, fragmentQuiltRoll);
    }

    /***************************************************************************************************/
    /* REMOVE QUILT ROLL FRAGMENT */
    public void removeQuiltRoll() {

        // Null check makes repeated calls harmless; setting the field to null lets onBackPressed
        // fall through to its other cases.
        if(fragmentQuiltRoll != null) {
            removeFragment(fragmentQuiltRoll);
            fragmentQuiltRoll = null;
        }
    }

    /***************************************************************************************************/
    /* REMOVE ACTION BARS FRAGMENT */
    public void removeActionBars() {

        // Each bar fragment that has ever been created is removed. The fields are not cleared, so
        // later calls remove them again.
        if (fragmentQuiltActionBar != null) {

            removeFragment(fragmentQuiltActionBar);
            fragmentActionBar.setVisibility(View.GONE);
        }

        if (fragmentPatternActionBar != null) {
            removeFragment(fragmentPatternActionBar);
            fragmentActionBar.setVisibility(View.GONE);
        }
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* PATTERN MANAGEMENT */
    /***************************************************************************************************/
    /* DEFAULT */
    public ObjPatternImage getDefaultPattern(ObjPatternImage objPatternImage) {

        // The pattern takes the current counter as its id, and the counter then moves on, so
        // successive calls give increasing ids.
        int id = patternId;

        // The bitmap may be absent, for example after the object was serialised through a Bundle,
        // so it is reloaded from the object's file path.
        Bitmap bm = objPatternImage.getBitmap();

        //Load bitmap from file if missing
        if (bm == null) {
            ImageHelper imageHelper = new ImageHelper(this);

            bm = imageHelper.getBitmapFromFile(objPatternImage.getFilePath());
        }

        //Set pattern objPatternImage data
        float x = intScreenWidth / 2;
        float y = intScreenHeight / 2;
        // Width and height come from the bitmap, so bm must be non-null here or this line throws.
        int w = bm.getWidth();
        int h = bm.getHeight();
        float angle = 0;

        // The incoming object is updated in place and returned; no copy is made.
        objPatternImage.setId(id);
        objPatternImage.setBitmap(bm);
        objPatternImage.setX(x);
        objPatternImage.setY(y);
        objPatternImage.setWidth(w);
        objPatternImage.setHeight(h);
        // Scale and colour are written back with their own current values, so only the bitmap,
        // position, size, id and angle change.
        objPatternImage.setScale(objPatternImage.getScale());
        objPatternImage.setAngle(angle);
        objPatternImage.setColor(objPatternImage.getColor());

        patternId++;

        return objPatternImage;
    }

    /***************************************************************************************************/
    /* PATTERN WITH COORDS */
    public ObjPatternImage getPatternWithCoords(ObjPatternImage objPatternImage, int x, int y) {

        // Same bitmap reload as getDefaultPattern, but the caller picks the position and the
        // current angle is kept.
        Bitmap bm = objPatternImage.getBitmap();

        //Load bitmap from file if missing
        if (bm == null) {
            ImageHelper imageHelper = new ImageHelper(this);

            bm = imageHelper.getBitmapFromFile(objPatternImage.getFilePath());
        }

        //Set pattern objPatternImage data
        objPatternImage.setBitmap(bm);
        objPatternImage.setX(x);
        objPatternImage.setY(y);
        objPatternImage.setWidth(bm.getWidth());
        objPatternImage.setHeight(bm.getHeight());
        objPatternImage.setScale(objPatternImage.getScale());
        objPatternImage.setAngle(objPatternImage.getAngle());
        objPatternImage.setColor(objPatternImage.getColor());

        // The counter advances while the object's id stays as it was; only getDefaultPattern
        // assigns ids.
        patternId++;

        return objPatternImage;
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* SAVE DESIGN AS IMAGE */
    /***************************************************************************************************/
    public void saveDesign () {

        // Receives the name typed in the dialog from myApplication.getUserInput and runs on the
        // main thread.
        Handler userInputHandler = new Handler() {

            public void handleMessage(Message msg) {

                // msg.obj must be set; toString on a null obj would throw before the empty check.
                String userInput = msg.obj.toString();

                String fileName;
                final File newFile;

                // An empty name falls back to a random five-character name lowercased, made of
                // digits and letters.
                if(userInput != null && userInput.length() > 0) {

                    fileName = userInput;

                } else {

                    // getRandomString draws uppercase letters and digits; lowercasing gives names
                    // made of lowercase letters and digits.
                    fileName = getRandomString(5).toLowerCase();
                }

                final ImageHelper imageHelper = new ImageHelper(MainActivity.this);

                // Designs are written as JPEG files in the gallery directory, e.g. "garden"
                // becomes <gallery>/garden.jpg.
                final String filePath = myApplication.getMyGalleryDirectory().getPath() + "/" + fileName + ".jpg";

                newFile = new File(filePath);

                // An existing name is not overwritten; the user is told and the name dialog opens
                // again.
                if(newFile.exists()) {

                    Toast.makeText(MainActivity.this, "'" + userInput + "' Already Exist - Try Again!", Toast.LENGTH_LONG).show();

                    // Calls itself, so each clash opens a new dialog and a new Handler.
                    saveDesign();

                } else {

                    Toast.makeText(MainActivity.this, "Saving Design!",Toast.LENGTH_LONG).show();

                    // Capture and file writing run on a worker thread; the result goes back
                    // through msgHandler because toasts need a Looper thread.
                    Thread t = new Thread() {

                        public void run() {

                            // Captures layoutQuiltView of the quilt design fragment as currently
                            // shown.
                            final Bitmap bm = imageHelper.getScreenShot(fragmentQuiltDesign.layoutQuiltView);

                            imageHelper.saveImageToFile(bm, newFile);

                            // Set only after saveImageToFile returns, so back navigation treats
                            // the design as saved from then on.
                            isDesignSaved = true;

                            Message msg = new Message();
                            msg.obj = "Image Saved! \n\n" + filePath;
                            // msgHandler was created on the main thread, so the toast with the
                            // file path is shown there.
                            msgHandler.sendMessage(msg);
                        }
                    };

                    t.start();
                }
            }
        };

        String header = "Save Pattern Design";
        String details = "Enter the name of your design";
        String strHint = "Design Name";
        String btnStringText = "Save";
        String btnCancelText = "Cancel";

        // The dialog is asynchronous; nothing happens until the user's input reaches
        // userInputHandler.
        myApplication.getUserInput(this, header, details, strHint, btnStringText, btnCancelText, userInputHandler);
    }

    /***************************************************************************************************/
    /* MESSAGE HANDLER */
    Handler msgHandler = new Handler() {

        // Shows msg.obj's text as a long toast; used by the save thread to report the saved path.
        public void handleMessage(Message msg) {

            String mMsg = msg.obj.toString();

            Toast.makeText(MainActivity.this, mMsg, Toast.LENGTH_LONG).show();
        }
    };

    /***************************************************************************************************/
    /* RANDOM STRING */
    public String getRandomString(int len) {

        // A new Random per call; each of the len characters is picked uniformly from the 36 digits
        // and uppercase letters.
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder(len);

        for (int i = 0; i < len; i++)

            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rnd.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));

        return sb.toString();
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* MANAGE FRAGMENTS */
    /***************************************************************************************************/
    /* SET FRAGMENT */
    public void setFragment(LinearLayout layout, Fragment fragment) {

        // Shared by every content fragment; the container's view id is the target.
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // replace removes any fragment already in that container before adding the new one.
        ft.replace(layout.getId(), fragment);

        // commit only schedules the change; start() calls executePendingTransactions when a
        // fragment must be attached right away.
        ft.commit();

        activeFragment = fragment.getId();
    }

    /***************************************************************************************************/
    /* SET ACTION BAR FRAGMENT */
    public void setActionFragment(LinearLayout layout, Fragment fragment) {

        // Same as setFragment but records into activeActionFragment; used for the action bar
        // container.
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(layout.getId(), fragment);

        ft.commit();

        activeActionFragment = fragment.getId();
    }

    /***************************************************************************************************/
    /* REMOVE FRAGMENT */
    public void removeFragment(Fragment fragment) {

        // Removes the fragment from whatever container holds it; the commit is asynchronous.
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.remove(fragment);

        ft.commit();
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* MANAGE CURRENT DESIGN [LOAD/SAVE/CLEAR] */
    /***************************************************************************************************/
    /* EXIT */
    public void exit () {

        // Closes the activity without the unsaved-design check that onBackPressed does.
        finish();
    }

    /***************************************************************************************************/
    /* QUILT DESIGN TOOL OPTIONS */
    public void showQuiltToolOptions() {
        // The labels are matched by text in onClick, so a renamed label must be renamed in both
        // places.
        final CharSequence[] items = {
                "Save to My Innova Gallery",
                "Select a Quilt",
                "Edit My Quilts",
                "Select a Pattern",
                "Clear Current Design",
                "Quilt Transparency",
                "Back To Quilt View"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Innova Designer Tools \nSelect a command");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Matching on text rather than index lets items be reordered without changing the
                // branches.
                String desc = items[item].toString();

                // Do something with the selection
                if (desc.equalsIgnoreCase("Save to My Innova Gallery")) {

                    saveDesign();

                } else if (desc.equalsIgnoreCase("Select a Quilt")) {
                    showQuiltRoll();

                } else if (desc.equalsIgnoreCase("Edit My Quilts")) {
                    showQuiltEditView();

                } else if (desc.equalsIgnoreCase("Select a Pattern")) {
                    showPatternDesignView();

                } else if (desc.equalsIgnoreCase("Clear Current Design")) {

                    clearCurrentImage();

                } else if (desc.equalsIgnoreCase("Quilt Transparency")) {

                    showQuiltTransparencyOptions();

                } else if (desc.equalsIgnoreCase("Back To Quilt View")) {

                    //Do Nothing
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /***************************************************************************************************/
    /* CLEAR CURRENT IMAGE */
    public void clearCurrentImage() {

        // verifyAction reports the choice through msg.what, which is compared against the
        // DialogInterface button constants.
        Handler yesNoDialogHandler = new Handler() {

            public void handleMessage(Message msg) {

                switch (msg.what) {
                    //Handles "No" input
                    case DialogInterface.BUTTON_NEGATIVE:

                        Toast.makeText(MainActivity.this, "Design has not been cleared.", Toast.LENGTH_LONG).show();

                        break;

                    //Handles "Yes" input
                    case DialogInterface.BUTTON_POSITIVE:

                        Toast.makeText(MainActivity.this, "Clearing Design", Toast.LENGTH_LONG).show();

                        // Clearing means building a new quilt design fragment, which also empties
                        // mSandBoxes and marks the design unsaved.
                        initQuiltView();

                        break;
                    default:
                        break;
                }
            }
        };

        // The design is only cleared after the user confirms in this dialog.
        myApplication.verifyAction(this, "Are you sure you want to clear the current design?", "Yes", "No", yesNoDialogHandler);
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* PATTERN DESIGNER TOOL OPTIONS */
    public void showPatternToolOptions() {
        // Passes straight through to the pattern design fragment.
        fragmentPatternDesign.showPatternToolOptions();
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* QUILT TRANSPARENCY */
    public void showQuiltTransparencyOptions() {
        // Each label maps to a fixed colour string passed to setQuiltTransparency; the quilt
        // design fragment applies it.
        final CharSequence[] items = {
                "100% Transparent",
                "75% Transparent",
                "50% Transparent",
                "25% Transparent",
                "0% Transparent"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SET QUILT TRANSPARENCY \nThe more transparent the quilt, the\neasier it is to see the pattern");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Matched by label text, as in showQuiltToolOptions.
                String desc = items[item].toString();

                // Do something with the selection
                if (desc.equalsIgnoreCase("100% Transparent")) {

                    setQuiltTransparency("#FFFFFFFF");

                } else if (desc.equalsIgnoreCase("75% Transparent")) {

                    setQuiltTransparency("#CCFFFFFF");

                } else if (desc.equalsIgnoreCase("50% Transparent")) {

                    setQuiltTransparency("#88FFFFFF");

                } else if (desc.equalsIgnoreCase("25% Transparent")) {

                    setQuiltTransparency("#44FFFFFF");

                } else if (desc.equalsIgnoreCase("0% Transparent")) {

                    setQuiltTransparency("#00000000");
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* IMAGE OPTIONS - FOR SELECTING FROM gallery or camera*/
    public void getImageOptions(final Handler handler) {
        // The handler passed in is stored by getImage or captureImage and later receives the
        // decoded bitmap from onActivityResult.
        final CharSequence[] items = {
                "Gallery",
                "Camera",
                "Delete Image",
                "Cancel"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CHOOSE IMAGE OPTION\nChoose an option for selecting an image");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                String desc = items[item].toString();

                // Do something with the selection
                if (desc.equalsIgnoreCase("Gallery")) {

                    getImage(handler);

                } else if (desc.equalsIgnoreCase("Camera")) {

                    captureImage(handler);

                } else if (desc.equalsIgnoreCase("Delete Image")) {

                    //Do nothing

                } else if (desc.equalsIgnoreCase("Cancel")) {

                    //Do nothing
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* BACK BUTTON LISTENER - if quilt view is not shown then take back to quilt design */
    @Override
    public void onBackPressed () {

        // Back first closes an open quilt roll, then exits from the quilt view, and from any other
        // view returns to the quilt view.
        if(fragmentQuiltRoll != null){

            removeQuiltRoll();

        } else if (fragmentContainerQuilts.isShown()) {

            // An unsaved design needs confirmation; a saved one exits at once.
            if(isDesignSaved) {

                finish();

            } else {

                verifyFinish();
            }

        } else {

            // From the pattern or edit views, back returns to the quilt view instead of leaving
            // the app.
            showQuiltView();
        }
    }

    /***************************************************************************************************/
    /* VERIFY FINISH ACTION */
    private void verifyFinish() {

        // Only the positive button finishes; "No" and any other code leave the activity open.
        Handler yesNoDialogHandler = new Handler() {

            public void handleMessage(Message msg) {

                switch (msg.what) {
                    //Handles "No" input
                    case DialogInterface.BUTTON_NEGATIVE:

                        //Do nothing

                        break;

                    //Handles "Yes" input
                    case DialogInterface.BUTTON_POSITIVE:

                        finish();

                        break;
                    default:
                        break;
                }
            }
        };

        // Shown from onBackPressed when the design has not been saved.
        myApplication.verifyAction(this, "Are you sure you want to exit without saving your design?", "Yes", "No", yesNoDialogHandler);
    }


    /***************************************************************************************************/
    /***************************************************************************************************/
    /* QUILT CHOOSER */
    public void setQuiltImage(ObjPatternImage objPatternImage) {

        // The path is stored under "lastQuilt" before the image is set, for other code to read
        // back.
        DataStorage.saveStringInStorage(this, "lastQuilt", objPatternImage.getFilePath());

        // The design fragment loads the quilt from its file path.
        fragmentQuiltDesign.setImage(objPatternImage.getFilePath());

        // Choosing a quilt from the roll also closes the roll.
        removeQuiltRoll();
    }

    /***************************************************************************************************/
    /* QUILT CHOOSER */
    public void setQuiltImage(ObjQuilt objQuilt) {

        // Same steps as the ObjPatternImage overload, using the quilt's local path; called by
        // firstStartHandler after the copy.
        DataStorage.saveStringInStorage(this, "lastQuilt", objQuilt.getLocalPath());

        fragmentQuiltDesign.setImage(objQuilt.getLocalPath());

        removeQuiltRoll();
    }

    /***************************************************************************************************/
    /* QUILT TRANSPARENCY */
    public void setQuiltTransparency(String color) {

        // The quilt design fragment interprets the colour string.
        fragmentQuiltDesign.setTransparency(color);

        // Also closes any open quilt roll.
        removeQuiltRoll();
    }

    /***************************************************************************************************/
    /* GET QUILTS FROM ASSETS FOLDER - EMPTY */
    private void loadQuiltFromAssets() {

    }

    /***************************************************************************************************/
	/* GET IMAGE FROM GALLERY */
    public void getImage() {

        // Picks from the internal-storage image collection only, not external storage.
        Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        // This reuses request code CMD_GET_BITMAP, so the result goes to the handler stored by
        // the last getImage(Handler) or captureImage call.
        startActivityForResult(it, Constants.CMD_GET_BITMAP);
    }

    /***************************************************************************************************/
    /* GET IMAGE FROM GALLERY WITH HANDLER*/
    public void getImage(Handler handler) {

        // Stored before launching the picker so onActivityResult can reach it when the result
        // returns.
        quiltImageHandler = handler;

        Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        startActivityForResult(it, Constants.CMD_GET_BITMAP);
    }

    /***************************************************************************************************/
    /* CAPTURE IMAGE */
    public void captureImage(Handler handler) {

        // Overwrites any handler stored by an earlier gallery request.
        quiltImageHandler = handler;

        // No output Uri is given, so the camera returns only a small bitmap in the result extras.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, Constants.CMD_GET_BITMAP);
    }

    /***************************************************************************************************/
    /* ON ACTIVITY RESULT */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null when the result is cancelled, the request code differs or decoding fails;
        // then no message is sent.
        Bitmap bitmap = null;
        Uri selectedImageUri;

        // Gallery and camera both use request code CMD_GET_BITMAP. The result goes to whichever
        // handler getImage(Handler) or captureImage stored last.
        if (requestCode == Constants.CMD_GET_BITMAP && resultCode == RESULT_OK) {

            // For RESULT_OK the result intent is expected to be non-null; a gallery pick returns
            // the image as its data Uri.
            selectedImageUri = data.getData();

            // getThumbnail opens content streams, which can throw; both failures are only printed
            // and leave bitmap null.
            try {

                // The camera, given no output file, answers with a small bitmap and no Uri.
                bitmap = selectedImageUri != null ? getThumbnail(selectedImageUri) : data.getParcelableExtra("data");

            } catch (FileNotFoundException e) {

                System.out.println("File not found!");

            } catch (IOException ex) {

                System.out.println(ex.toString());
            }

            //Message bitmap to Quilt Design
            if(bitmap != null) {

                // quiltImageHandler must have been set by getImage(Handler) or captureImage before
                // this result arrives.
                Message msg = new Message();
                msg.obj = bitmap;
                quiltImageHandler.sendMessage(msg);
            }

        }
        // The superclass call lets fragments that started requests of their own receive their
        // results.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /***************************************************************************************************/
    /* THUMBNAIL */
    /** Maximum pixels dimensions for a thumbnail. */
    private static final int THUMBNAIL_SIZE = 250;

    /**
     * Reads the thumbnail from the given {@link Uri}.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        // Decodes the image twice: first only its bounds, then the pixels downsampled to roughly
        // the thumbnail size.
        Bitmap bitmap = null;
        InputStream input = getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder fills outWidth and outHeight without allocating
        // pixels, so large images cost little to measure.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        // This pass consumes the stream, which is why it is closed and a fresh one opened for the
        // real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // The decoder sets the bounds to -1 when it cannot read the data, so unreadable content
        // returns null here.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        // The longer side decides the scale, so portrait and landscape images shrink the same way.
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // Both operands are ints, so the quotient is truncated before widening: 1000 gives 4.0,
        // 700 gives 2.0, 200 gives 1.0.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inSampleSize N keeps about every Nth pixel on each axis; e.g. 1000×800 with ratio 4
        // decodes to 250×200.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Reopened because the first stream was read to its end and closed.
        input = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Power of 2
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds the ratio down to a power of two: 3.0 gives 2, 4.0 gives 4, 7.9 gives 4.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        // A ratio below 1 floors to 0 and highestOneBit(0) is 0, so 1 (no subsampling) is returned
        // instead.
        if (k == 0)
            return 1;
        else
            return k;
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* GET PATTERNS FROM CLOUD */
    public void getPatternsFromCloud() {

        // The download reports back through patternListHandler.
        PatternDownloader patternDownloader = new PatternDownloader(this, patternListHandler);

        patternDownloader.initDownloadProcess();
    }

    /***************************************************************************************************/
    /* HANDLES PATTERN LIST DOWNLOAD RESULT */
    Handler patternListHandler = new Handler() {

        public void handleMessage(Message msg) {

            // Only message code 1 is acted on; all other codes are ignored.
            switch (msg.what) {

                case 1:

                    // Rebuilds the pattern design fragment once the list has downloaded, then
                    // tells the user.
                    initPatternDesignView();

                    Toast.makeText(MainActivity.this, "Pattern List downloaded.", Toast.LENGTH_LONG).show();

                    break;

                default:
                    break;
            }
        }
    };

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* DATABASE OPTIONS */
    /***************************************************************************************************/
    /* ESCAPE SINGLE QUOTES FOR SQL STRING LITERALS */
    private static String escapeSql(String value) {

        // Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. it's becomes
        // it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /***************************************************************************************************/
    /* GET TAGS */
    public ArrayList<String> getAllTags(Context context) {

        // Opens the Tags table through DbConnector and runs a raw query.
        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Tags");

        // GROUP BY tag gives one row per distinct tag, sorted by tag.
        String sql = "SELECT tag FROM Tags GROUP BY tag ORDER BY tag";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<String> tags = new ArrayList<String>();

        // The count check and moveToFirst both guard an empty result, which returns an empty list.
        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    String tag = c.getString(c.getColumnIndex("tag"));

                    tags.add(tag);

                } while (c.moveToNext());
            }

        }

        // The cursor is closed on the normal path before returning.
        c.close();
        return tags;
    }

    /***************************************************************************************************/
    /* GET TAGS */
    public ArrayList<String> getTags(Context context) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Tags");

        // Grouping by both _id and tag gives one row per distinct pair, so a tag shared by several
        // ids appears once for each id.
        String sql = "SELECT _id, tag FROM Tags GROUP BY _id, tag ORDER BY _id";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<String> tags = new ArrayList<String>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int _id = c.getInt(c.getColumnIndex("_id"));
                    String tag = c.getString(c.getColumnIndex("tag"));

                    tags.add(tag);

                    // Logs each id and tag pair; the ids are not returned.
                    MyApplication.log("TestTags " + _id + "  - " + tag);

                } while (c.moveToNext());
            }

        }

        c.close();
        return tags;
    }

    /***************************************************************************************************/
    /* GET PATTERNS */
    public ArrayList<ObjPattern> getPatterns(Context context, String tag, int color) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

        // Joins Patterns to Tags on _id and keeps the rows whose tag equals the argument, sorted
        // by name without case.
        String sql = "SELECT P._id, name, cloudPath, localPath, isLocal, T.tag " +
                " FROM Patterns AS P " +
                " INNER JOIN Tags AS T ON P._id=T._id " +
                " WHERE T.tag = '" + escapeSql(tag) + "'" +
                " ORDER BY name COLLATE NOCASE";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjPattern> patterns = new ArrayList<ObjPattern>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String cloudPath = c.getString(c.getColumnIndex("cloudPath"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    int isLocal = c.getInt(c.getColumnIndex("isLocal"));

                    // Every pattern gets the requested tag and the caller's colour rather than
                    // values from the row.
                    ObjPattern objPattern = new ObjPattern(id, name, tag, cloudPath, localPath, isLocal, color);

                    patterns.add(objPattern);

                } while (c.moveToNext());
            }

        }

        c.close();
        return patterns;
    }


    /***************************************************************************************************/
    /* LOG PATTERNS */
    public void getPatternsTEST(Context context) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

        // Only logs id and name for all patterns; the other columns are read but not used.
        String sql = "SELECT _id, name, cloudPath, localPath, isLocal  FROM Patterns ORDER BY name COLLATE NOCASE";

        Cursor c = myDb.getCustomRow(sql);

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String cloudPath = c.getString(c.getColumnIndex("cloudPath"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    int isLocal = c.getInt(c.getColumnIndex("isLocal"));

                    // Called through the instance, though the tag query above calls log through
                    // the class name.
                    myApplication.log("TestPatterns " + id + " - " + name);

                } while (c.moveToNext());
            }

        }

        c.close();
    }

    /***************************************************************************************************/
    /* GET PATTERNS BY NAME */
    public ArrayList<ObjPattern> getPatternsByName(Context context, String _name, String tag, int color) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

        // Both sides are lowercased, so the substring match ignores case; e.g. "Star" matches
        // "Lone star".
        String sql = "SELECT P._id, name, cloudPath, localPath, isLocal, T.tag " +
                " FROM Patterns AS P " +
                " INNER JOIN Tags AS T ON P._id=T._id " +
                " WHERE T.tag = '" + escapeSql(tag) + "' " +
                "AND LOWER(name) Like '%" + escapeSql(_name.toLowerCase()) + "%' " +
                "ORDER BY name COLLATE NOCASE";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjPattern> patterns = new ArrayList<ObjPattern>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String cloudPath = c.getString(c.getColumnIndex("cloudPath"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    int isLocal = c.getInt(c.getColumnIndex("isLocal"));

                    // The tag is passed as null here, unlike getPatterns(Context, String, int).
                    ObjPattern objPattern = new ObjPattern(id, name, null, cloudPath, localPath, isLocal, color);

                    patterns.add(objPattern);

                } while (c.moveToNext());
            }

        }

        c.close();
        return patterns;
    }

    /***************************************************************************************************/
    /* GET PATTERNS BY NAME */
    public ArrayList<ObjPattern> getPatternsByName2(Context context, String search, int color) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

        // Searches name as a substring across all patterns, without a tag join; SQLite's LIKE
        // ignores ASCII case by default.
        String sql = "SELECT _id, name, tag, cloudPath, localPath, isLocal FROM Patterns WHERE name LIKE '%" + escapeSql(search) + "%' ORDER BY name";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjPattern> patterns = new ArrayList<ObjPattern>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String tag = c.getString(c.getColumnIndex("tag"));
                    String cloudPath = c.getString(c.getColumnIndex("cloudPath"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    int isLocal = c.getInt(c.getColumnIndex("isLocal"));

                    ObjPattern objPattern = new ObjPattern(id, name, tag, cloudPath, localPath, isLocal, color);

                    patterns.add(objPattern);

                } while (c.moveToNext());
            }

        }

        c.close();
        return patterns;
    }

    /***************************************************************************************************/
    /* GET PATTERNS */
    public ArrayList<ObjPattern> getPatterns(Context context, int color) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

        // Returns only rows with isLocal = 0, sorted by name.
        String sql = "SELECT _id, name, tag, cloudPath, localPath, isLocal FROM Patterns WHERE isLocal = 0 ORDER BY name";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjPattern> patterns = new ArrayList<ObjPattern>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String tag = c.getString(c.getColumnIndex("tag"));
                    String cloudPath = c.getString(c.getColumnIndex("cloudPath"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    int isLocal = c.getInt(c.getColumnIndex("isLocal"));

                    ObjPattern objPattern = new ObjPattern(id, name, tag, cloudPath, localPath, isLocal, color);

                    patterns.add(objPattern);

                } while (c.moveToNext());
            }

        }

        c.close();
        return patterns;
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* QUILTS */
    /* GET QUILTS */
    public ArrayList<ObjQuilt> getQuilts(Context context) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Quilts");

        // The <> '' test drops quilts with an empty local path; rows with NULL localPath are
        // dropped too, because NULL compares as unknown.
        String sql = "SELECT id, name, localPath, cachePath FROM Quilts WHERE localPath <> '' ORDER BY id";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjQuilt> quilts = new ArrayList<ObjQuilt>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    String cachePath = c.getString(c.getColumnIndex("cachePath"));

                    ObjQuilt objQuilt = new ObjQuilt(id, name, localPath, cachePath);

                    quilts.add(objQuilt);

                } while (c.moveToNext());
            }

        }

        c.close();
        return quilts;
    }

    /***************************************************************************************************/
    /* GET ALL QUILTS */
    public ArrayList<ObjQuilt> getAllQuilts(Context context) {

        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Quilts");

        // Same as getQuilts but keeps rows whatever their localPath.
        String sql = "SELECT id, name, localPath, cachePath FROM Quilts ORDER BY id";

        Cursor c = myDb.getCustomRow(sql);

        ArrayList<ObjQuilt> quilts = new ArrayList<ObjQuilt>();

        if(c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {

                    int id = c.getInt(c.getColumnIndex("id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String localPath = c.getString(c.getColumnIndex("localPath"));
                    String cachePath = c.getString(c.getColumnIndex("cachePath"));

                    ObjQuilt objQuilt = new ObjQuilt(id, name, localPath, cachePath);

                    quilts.add(objQuilt);

                } while (c.moveToNext());
            }

        }

        c.close();
        return quilts;
    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* PATTERN INSTRUCTIONS */
    public void showPatternInstructions() {

        // A vertical layout with a large centred header above the detail text, shown as the dialog
        // body.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.pattern_instruction_header));
        header.setTextSize(30);
        header.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView details = new TextView(this);
        details.setText(getResources().getString(R.string.pattern_instruction_detail));
        details.setGravity(Gravity.CENTER);

        linearLayout.addView(header);
        linearLayout.addView(details);

        alert.setView(linearLayout);

        // The Continue button has no action; the dialog closes when it is pressed.
        alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();

    }

    /***************************************************************************************************/
    /***************************************************************************************************/
    /* SCREEN LISTENER */
    /**
     * * Set the screen listener on the quilt design fragment
     */
    public void setScreenListener() {

        // Passes through to the quilt design fragment, so it depends on that fragment existing
        // after initQuiltView.
        fragmentQuiltDesign.setScreenListener();
    }

}
