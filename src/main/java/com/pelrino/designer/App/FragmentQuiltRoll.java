/*
 * Shows quilt thumbnails in a layout, and when one is tapped, passes that quilt to the activity if
 * its full-size file still exists. LoadImages fetches the quilt list on a background thread and
 * publishes each quilt. On the UI thread, each published quilt becomes a thumbnail view loaded
 * from its cache path. A tap sends the quilt in a Message to imageClickHandler, which checks the
 * local file before calling setQuiltImage.
 */
package com.pelrino.designer.App;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrino.designer.Objs.ObjQuilt;
import com.pelrino.designer.R;
import com.pelrino.designer.Views.ViewImageView;

import java.io.File;
import java.util.ArrayList;

public class FragmentQuiltRoll extends Fragment {
    private MainActivity mainActivity;
    private View view;
    private LinearLayout layoutScrollView;

    /**
     * Receives the tapped quilt in msg.obj. Nothing happens if the full-size file is missing, even
     * when its cached thumbnail was shown.
     */
    Handler imageClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ObjQuilt objQuilt = (ObjQuilt) msg.obj;
            File imageFile = new File(objQuilt.getLocalPath());
            if(imageFile.exists()) {
                mainActivity.setQuiltImage(objQuilt);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());


        // The cast requires the host activity to be MainActivity, which supplies the quilt list,
        // the screen width and setQuiltImage.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_quilt_roll, container, false);


        initUI();

        fill();
        return view;

    }



    private void initUI() {
        layoutScrollView = view.findViewById(R.id.layoutScrollView);
    }



    private void fill() {
        // Takes the activity as the Context for new views and the handler that receives taps, then
        // starts the background load.
        LoadImages loadImages = new LoadImages(mainActivity, layoutScrollView, imageClickHandler);
        loadImages.execute();
    }

    /**
     * Each progress value is one quilt, so each call to onProgressUpdate adds exactly one
     * thumbnail.
     */
    public class LoadImages extends AsyncTask<Context, ObjQuilt, Void> {

        private Context context;
        LinearLayout imageList;

        // Handler to handle image click events
        private Handler handler;

        public LoadImages(Context context, LinearLayout imageList, Handler handler) {
            this.context = context;

            this.imageList = imageList;
            this.handler = handler;
        }


        @Override
        protected Void doInBackground(Context... params) {
            // Array and reference
            ArrayList<ObjQuilt> files;

            // Runs off the UI thread; only the views are built on the UI thread.
            files = mainActivity.getQuilts(mainActivity);

            // Displays the images
            for (int i = 0; i < files.size(); i++) {
                // Hands each quilt to onProgressUpdate, one at a time in list order.
                publishProgress(files.get(i));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final ObjQuilt... quilts) {
            // Sets the layout for scroll view images
            int swidth = mainActivity.intScreenWidth / 5;
            // Each thumbnail is a fifth of the screen width, e.g. 1080 px gives 216 px, and fills
            // the height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swidth, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // The weight of 1.0 lets the thumbnails share any extra space in the list.
            lp.setMargins(5, 5, 5, 5);

            // Create the image view
            ViewImageView localImage = new ViewImageView(context);

            //Load using the cache
            localImage.setImageFromFile(quilts[0].getCachePath());

            // Set parameters

            localImage.setScaleType(ImageView.ScaleType.FIT_XY);
            localImage.setPadding(8, 8, 8, 8);
            // The quilt's name is stored as the view's tag.
            localImage.setTag(quilts[0].getName());
            localImage.setGravity(Gravity.CENTER);
            localImage.setBackgroundColor(Color.TRANSPARENT);
            localImage.setLayoutParams(lp);



            // Add a click handler for the ImageView that passes
            // the corresponding quilt to the handler

            localImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Message msg = new Message();
                    // Each onProgressUpdate call gets its own array, so each thumbnail sends the
                    // quilt it was built for.
                    msg.obj = quilts[0];
                    handler.sendMessage(msg);
                    System.gc();


                }
            });

            // Add the ImageView to the list
            imageList.addView(localImage);
        }
    }

}
