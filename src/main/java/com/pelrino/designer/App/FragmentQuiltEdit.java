/*
 * Shows the quilt slots as a grid of image tiles, four per row, and lets the user replace the
 * picture in any slot. fillGrid reads the quilt records from the activity and builds each tile as
 * an image with a "CHANGE" label on top. Tapping a tile asks the activity for a Bitmap. The result
 * is saved full size and as a resized cache copy, recorded through insertQuilt, and shown on that
 * tile. handleImage takes a Bitmap from outside, asks for a slot number and stores it the same
 * way, then rebuilds the grid. initUI must run before fillGrid because it sets mainLayout and
 * resets quiltImages, which fillGrid appends to. fillGrid2 instead builds the tiles from the files
 * in the quilt directory and pads the grid with blank tiles up to twenty.
 */
package com.pelrino.designer.App;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrino.designer.Helpers.DbConnector;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Objs.ObjQuilt;
import com.pelrino.designer.R;
import com.pelrino.designer.Views.ViewImageView;

import java.io.File;
import java.util.ArrayList;

public class FragmentQuiltEdit extends Fragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private View view;
    /**
     * Holds the tiles in the order they were built. It is replaced by a new list on every initUI,
     * so a rebuild does not keep tiles from an earlier grid.
     */
    public ArrayList<ViewImageView> quiltImages;
    private Button btnUseInnovaDesigner;
    LinearLayout mainLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity, whose myApplication, getImage
        // and quilt queries the rest of the fragment uses.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is stored in a field because initUI looks up its children through it; initUI
        // runs before fillGrid so that mainLayout is set when the grid is built.
        view = inflater.inflate(R.layout.fragment_quilt_edit_view, container, false);
        initUI();
        fillGrid();
        return view;
    }




    @Override
    public void onClick(View view) {

    }


    /**
     * The bitmap is captured as final so the handler can still save it after the user has answered
     * the slot prompt.
     */
    public void handleImage(final Bitmap bitmap){
        // The no-argument Handler binds to the looper of the calling thread. The prompt's answer
        // arrives as msg.obj and is read as text.
        Handler userInputHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //convert to File Id
                String fileID = msg.obj.toString();
                // Input that is not numeric shows a toast and prompts again with this same
                // handler, so the user is asked until a number is entered.
                if(MyApplication.isNumeric(fileID)) {
                    int id = Integer.parseInt(fileID);
                    // Only slots 1 to 20 are accepted. For example, "7" is stored, while "0" or
                    // "21" shows a toast and prompts again.
                    if (id > 0 && id < 21) {
                        ImageHelper imageHelper = new ImageHelper(mainActivity);
                        // The cache copy is scaled to BITMAP_CACHE_SIZE on both sides, and the
                        // grid tiles load this copy.
                        Bitmap cacheBitmap = imageHelper.getResizedBitmap(bitmap, Constants.BITMAP_CACHE_SIZE, Constants.BITMAP_CACHE_SIZE);
                        // Both files are named after the slot. For example, slot 7 becomes 7.jpg
                        // in the quilt directory and 7.jpg in the cache directory.
                        File newFile = new File(mainActivity.myApplication.getQuiltDirectory().getAbsolutePath() + "/" + fileID + ".jpg");
                        File cacheFile = new File(mainActivity.myApplication.getQuiltCacheDirectory().getAbsolutePath() + "/" + fileID + ".jpg");
                        // The slot number serves as both the record id and its name.
                        ObjQuilt objQuiltItem = new ObjQuilt(id, fileID, newFile.getAbsolutePath(), cacheFile.getAbsolutePath());
                        insertQuilt(objQuiltItem);
                        imageHelper.saveImageToFile(bitmap, newFile);
                        imageHelper.saveImageToFile(cacheBitmap, cacheFile);
                        // initUI runs again before fillGrid so that quiltImages starts empty and
                        // the rebuilt grid shows the new picture.
                        initUI();
                        fillGrid();
                    } else {
                        Toast.makeText(mainActivity,"You must choose a number between 1 and 20", Toast.LENGTH_LONG).show();
                        mainActivity.myApplication.getUserInput(mainActivity, "Choose a Slot", "Choose a slot 1-20 to place your image", "Enter 1 - 20", "Save", "Cancel", this);
                    }
                }else{
                    Toast.makeText(mainActivity,"You must choose a number between 1 and 20", Toast.LENGTH_LONG).show();
                    mainActivity.myApplication.getUserInput(mainActivity, "Choose a Slot", "Choose a slot 1-20 to place your image", "Enter 1 - 20", "Save", "Cancel", this);
                }

            }
        };
        // Opens the first prompt; the handler above takes over from there.
        mainActivity.myApplication.getUserInput(mainActivity, "Choose a Slot", "Choose a slot 1-20 to place your image", "Enter 1 - 20", "Save", "Cancel", userInputHandler);


    }


    private void initUI() {
        quiltImages = new ArrayList<ViewImageView>();
        mainLayout = view.findViewById(R.id.mainLayout);
        btnUseInnovaDesigner = view.findViewById(R.id.btnUseInnovaDesigner);

        // This button only asks the activity to show the quilt view.
        btnUseInnovaDesigner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showQuiltView();
            }
        });
    }


    /**
     * Stores one quilt record, replacing any earlier record for the same id. Single quotes are
     * doubled so a value stays inside its SQL literal, for example "b's" becomes "b''s".
     */
    private void insertQuilt(ObjQuilt objQuilt) {

        //Escape single quotes in the values
        String name, local, cache;
        name = objQuilt.getName().replace("'", "''");
        local = objQuilt.getLocalPath().replace("'", "''");
        cache = objQuilt.getCachePath().replace("'", "''");

        //Build the SQL String
        String sqlString = "INSERT OR IGNORE INTO Quilts(id, name, localPath, cachePath)";
        // The id is numeric and is added without quotes. For example, slot 7 gives "VALUES( 7,
        // '7','<path>','<path>');".
        String values = " VALUES( " + objQuilt.getId() + ", '" + name + "','" + local + "','" + cache + "');";
        sqlString += values;


        DbConnector myDb = new DbConnector(mainActivity, "InnovaDesigner", "Quilts");
        // Any row for this id is deleted first so that the INSERT OR IGNORE below is not skipped
        // by an older row for the slot. Each statement uses its own connection, which is closed
        // afterwards.
        myDb.executeSql("DELETE FROM Quilts WHERE id = " + objQuilt.getId());
        myDb.close();

        myDb = new DbConnector(mainActivity, "InnovaDesigner", "Quilts");
        myDb.executeSql(sqlString);
        myDb.close();

    }

    private void fillGrid() {


        // The order of this list sets each tile's position, its view id and the slot it saves to.
        ArrayList<ObjQuilt> quilts = mainActivity.getAllQuilts(mainActivity);


        //Create a main row layout
        LinearLayout linearRows = new LinearLayout(mainActivity);
        // One weighted params instance is shared by rows, tiles and labels, so the tiles in a row
        // split its width evenly.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        int instances = 0;
        boolean empty = true;
        // Clears the previous grid so that a rebuild does not add rows below the old ones.
        mainLayout.removeAllViews();

        // Displays the images
        for (int i = 0; i < quilts.size(); i++) {
            String filePath = quilts.get(i).getCachePath();
            File imgFile = new File(filePath);

            // This is true for i = 0, 4, 8 and so on. The current row is added to mainLayout, and
            // a new row starts for the next four tiles.
            if ((i + 1) % 4 == 1) {
                //Checks if the row exists and is ready
                if (null != linearRows) {
                    //Checks if the row is empty
                    if (!empty) {
                        empty = false;
                    }
                    mainLayout.addView(linearRows);
                }
                //Resets the linearRows
                linearRows = new LinearLayout(mainActivity);
                linearRows.setLayoutParams(rowLayoutParams);
            }

            //Create the Relative Image View
            RelativeLayout rl = new RelativeLayout(mainActivity);

            //Create a image View Container
            ViewImageView viewImageView = new ViewImageView(mainActivity);
            //Set an id for the current image being used
            viewImageView.setId(i + 1);

            //Load the the Cache or load the resource
            if (imgFile.exists()) {
                // A tile shows the cached copy if the file exists; otherwise it shows a
                // transparent placeholder, so a missing cache file still leaves a tappable slot.
                viewImageView.setImageFromFile(filePath);
            } else {
                viewImageView.setImageResource(R.drawable.transparent);

            }

            //Set the View Image parameters
            viewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewImageView.setGravity(Gravity.CENTER);
            viewImageView.setLayoutParams(rowLayoutParams);

            //Add a Text View over the Image
            TextView tv = new TextView(mainActivity);
            // The label is drawn over the image in the same RelativeLayout, because it is added
            // after the image.
            tv.setPadding(21, 2, 21, 2);
            tv.setText("CHANGE");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(Color.YELLOW);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(rowLayoutParams);
            tv.setFocusable(true);
            tv.setEnabled(true);

            //Set the Relative Image
            rl.setLayoutParams(rowLayoutParams);
            rl.setPadding(30,30,30,30);
            // Copied into final locals for each pass of the loop, so each tile's listener writes
            // to its own slot. For example, the tile at i = 0 saves to slot "1".
            final String fileID = "" + (i + 1);
            final int iId = i+1;
            //On click events
            viewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // mainActivity.getImage delivers the chosen Bitmap to this handler in msg.obj.
                    Handler imageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            Bitmap bitmap = (Bitmap) msg.obj;
                            ImageHelper imageHelper = new ImageHelper(mainActivity);
                            Bitmap cacheBitmap = imageHelper.getResizedBitmap(bitmap, Constants.BITMAP_CACHE_SIZE, Constants.BITMAP_CACHE_SIZE);
                            File newFile = new File(mainActivity.myApplication.getQuiltDirectory().getAbsolutePath() + "/" + fileID + ".jpg");
                            File cacheFile = new File(mainActivity.myApplication.getQuiltCacheDirectory().getAbsolutePath() + "/" + fileID + ".jpg");
                            ObjQuilt objQuiltItem = new ObjQuilt(iId, fileID, newFile.getAbsolutePath(), cacheFile.getAbsolutePath());
                            // The record is written before the image files, using the same path
                            // layout as handleImage.
                            insertQuilt(objQuiltItem);
                            imageHelper.saveImageToFile(bitmap, newFile);
                            imageHelper.saveImageToFile(cacheBitmap, cacheFile);
                            // Only this tile is refreshed, with the cache bitmap, and the grid is
                            // not rebuilt.
                            viewImageView.setImageBitmap(cacheBitmap);

                        }
                    };
                    mainActivity.getImage(imageHandler);
                }

            });

            quiltImages.add(viewImageView);
            rl.addView(viewImageView);
            rl.addView(tv);
            linearRows.addView(rl);
            instances++;
        }




        // Adds the last row, full or not
        if(linearRows.getChildCount() > 0) {
            // Adds the last row whether it is full or not. For example, 10 quilts give rows of 4,
            // 4 and 2, and the row of 2 is added here.
            mainLayout.addView(linearRows);
            linearRows = new LinearLayout(mainActivity);
            linearRows.setLayoutParams(rowLayoutParams);
        }


        // Only asks the VM to collect, which helps after many bitmaps have been decoded.
        System.gc();
    }



    /**
     * Tile positions follow the order of listFiles, which File does not guarantee. A tile's id is
     * its position, and that id is the file name used when the tile is changed.
     */
    private void fillGrid2() {
        //Create a main row layout
        LinearLayout linearRows = new LinearLayout(mainActivity);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        int instances = 0;
        boolean empty = true;
        mainLayout.removeAllViews();

        File[] filelist = mainActivity.myApplication.getQuiltDirectory().listFiles();

        // Displays the images
        for (int i = 0; i < filelist.length; i++) {
            String filePath = filelist[i].getAbsolutePath();


            if ((i + 1) % 4 == 1) {
                //Checks if the row exists and is ready
                if (null != linearRows) {
                    //Checks if the row is empty
                    if (!empty) {
                        empty = false;
                    }
                    mainLayout.addView(linearRows);
                }
                //Resets the linearRows
                linearRows = new LinearLayout(mainActivity);
                linearRows.setLayoutParams(rowLayoutParams);
            }

            //Create the Relative Image View
            RelativeLayout rl = new RelativeLayout(mainActivity);

            //Create a image View Container
            ViewImageView viewImageView = new ViewImageView(mainActivity);
            //Set an id for the current image being used
            viewImageView.setId(i + 1);

            //Load the file resized
            MyApplication.log(filePath);
            // Decodes the full-size file straight into a thumbnail, because this path has no cache
            // copy to read.
            viewImageView.setImageFromFileResize(filePath, Constants.BITMAP_CACHE_SIZE, Constants.BITMAP_CACHE_SIZE);

            //Set the View Image parameters
            viewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewImageView.setGravity(Gravity.CENTER);
            viewImageView.setLayoutParams(rowLayoutParams);

            //Add a Text View over the Image
            TextView tv = new TextView(mainActivity);
            tv.setPadding(21, 2, 21, 2);
            tv.setText("CHANGE");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(Color.YELLOW);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(rowLayoutParams);
            tv.setFocusable(true);
            tv.setEnabled(true);

            //Set the Relative Image
            rl.setLayoutParams(rowLayoutParams);
            rl.setPadding(30, 30, 30, 30);

            //On click events
            viewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Handler imageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            Bitmap bitmap = (Bitmap) msg.obj;
                            ImageHelper imageHelper = new ImageHelper(mainActivity);
                            // Saves into the quilt directory as "<tile id>.jpg", for example 3.jpg
                            // for the third tile. No database record or cache file is written.
                            imageHelper.saveImageToFile(bitmap, mainActivity.myApplication.getQuiltDirectory(), viewImageView.getId() + ".jpg");
                            viewImageView.setImageBitmapResize(bitmap, Constants.BITMAP_CACHE_SIZE, Constants.BITMAP_CACHE_SIZE);
                        }
                    };
                    mainActivity.getImage(imageHandler);
                }

            });


            quiltImages.add(viewImageView);
            rl.addView(viewImageView);
            rl.addView(tv);
            linearRows.addView(rl);
            instances++;
        }

        // Adds the last row if it is full
        if(linearRows.getChildCount() > 0  && instances % 4 == 0) {
            mainLayout.addView(linearRows);
            linearRows = new LinearLayout(mainActivity);
            linearRows.setLayoutParams(rowLayoutParams);
        }

        //Fill the rest of the slots
        for(int i=0; i< 20- filelist.length; i++) {
            // Uses instances instead of the loop index, so new rows line up with the tiles already
            // placed.
            if (instances % 4 == 0) {
                //Checks if the row exists and is ready
                if (null != linearRows) {
                    mainLayout.addView(linearRows);
                }
                //Resets the linearRows
                linearRows = new LinearLayout(mainActivity);
                linearRows.setLayoutParams(rowLayoutParams);
            }

            //Create the Relative Image View
            RelativeLayout rl = new RelativeLayout(mainActivity);

            //Create a image View Container
            ViewImageView viewImageView = new ViewImageView(mainActivity);
            //Set an id for the current image being used
            viewImageView.setId(instances + 1);

            //blank Image
            viewImageView.setImageResource(R.drawable.transparent);

            //Set the View Image parameters
            viewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewImageView.setGravity(Gravity.CENTER);
            viewImageView.setLayoutParams(rowLayoutParams);

            //Add a Text View over the Image
            TextView tv = new TextView(mainActivity);
            tv.setPadding(21, 2, 21, 2);
            tv.setText("CHANGE");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(Color.YELLOW);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(rowLayoutParams);
            tv.setFocusable(true);
            tv.setEnabled(true);

            //Set the Relative Image
            rl.setLayoutParams(rowLayoutParams);
            rl.setPadding(30, 30, 30, 30);

            //On click events
            viewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Handler imageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            Bitmap bitmap = (Bitmap) msg.obj;
                            ImageHelper imageHelper = new ImageHelper(mainActivity);
                            // A blank tile also saves under its own id and then shows the full
                            // bitmap without resizing.
                            imageHelper.saveImageToFile(bitmap, mainActivity.myApplication.getQuiltDirectory(), viewImageView.getId() + ".jpg");
                            viewImageView.setImageBitmap(bitmap);
                        }
                    };
                    mainActivity.getImage(imageHandler);
                }

            });



            quiltImages.add(viewImageView);
            rl.addView(viewImageView);
            rl.addView(tv);
            linearRows.addView(rl);
            instances++;
        }

        //Add the last row
        if(linearRows.getChildCount() > 0 ) {
            // Adds the row that was left partly filled, if it has any tiles.
            mainLayout.addView(linearRows);
        }

        System.gc();
    }


}
