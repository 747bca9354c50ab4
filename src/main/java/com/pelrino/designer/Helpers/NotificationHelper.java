/*
 * Shows one status-bar notification and downloads pattern images from their cloud URLs, either
 * into the local Patterns table as encoded strings or as files at each pattern's local path.
 * createNotification builds a plain notification whose stored title, intent and Notification
 * object progressUpdate reuses, so it must run before progressUpdate. createProgressNotification
 * starts a background thread that downloads the patterns one at a time through DownloadBitmapTask,
 * whose result reaches bitmapHandler and is written to the database, while the same notification
 * shows progress. Every notification uses the same id, so each post replaces the previous one and
 * completed removes whichever is showing.
 */
package com.pelrino.designer.Helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class NotificationHelper {

    //Notification
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notify and cancel call in this class passes this id, so the plain and the progress
     * notifications share one slot.
     */
    private int NOTIFICATION_ID = 1;
    /**
     * Set only by createNotification; progressUpdate reads it, so progressUpdate needs
     * createNotification to have run on this instance first.
     */
    private Notification mNotification;
    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;

    /**
     * Used to read strings, get the notification service, build PendingIntents and open
     * DbConnector.
     */
    private Context mContext;
    /**
     * Static, so it is shared by every instance and keyed by cloud path;
     * createProgressNotification replaces it with an empty map each time it runs.
     */
    public static HashMap<String, Bitmap> bitmapImageCache;
    public static HashMap<String, Drawable> drawableImageCache;


    /**
     * Only stores the context; nothing is posted until one of the create methods runs.
     */
    public NotificationHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The flag argument replaces the notification's whole flags field instead of adding to the
     * defaults. The ticker always shows the app string, whatever title is passed.
     */
    public void createNotification (String contentTitle, CharSequence contentText, int flag, int icon) {
        // Set up the parameters of the notification
        CharSequence tickerText = mContext.getString(R.string.innova_designer);
        long when = System.currentTimeMillis();

        // Get a notification
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The legacy Notification constructor takes the icon, ticker and post time; the content is
        // added afterwards by setLatestEventInfo.
        mNotification = new Notification(icon, tickerText, when);
        mContentTitle = contentTitle;        // Notification title
        Intent notificationIntent = new Intent();
        // An empty Intent with request code 0 and no flags fills the required content intent;
        // tapping the notification names no target activity.
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        // Provide more information
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);

        // Register the notification
        mNotification.flags = flag;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }


    /**
     * patterns is read by index from the worker thread, so the caller should not change it while
     * the download runs. With an empty list the loop is skipped and "Download complete" is posted
     * at once, followed by the handler signal.
     */
    public void createProgressNotification(String contentTitle, CharSequence contentText, int icon, final ArrayList<ObjPattern> patterns, final Handler handler){
        final int totalImages = patterns.size();

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // mBuilder is an instance field that the worker thread keeps updating, so a second call on
        // the same instance while a download runs would replace the builder that thread uses.
        mBuilder = new NotificationCompat.Builder(mContext);
        // Set the info for the views that show in the notification panel.
        mBuilder.setContentTitle(contentTitle) // title for notification
                .setContentText(contentText) // message for notification
                .setSmallIcon(icon); // small icon

        //pre-load all bitmaps
        bitmapImageCache = new HashMap<String, Bitmap>();
        // Each download blocks on its task, so the whole loop runs on its own thread instead of
        // the caller's.
        new Thread(new Runnable() {
            public void run() {
                //fetch the images
                for (int i =0; i<totalImages; i++){
                    // downloadPatternToDb waits for its task, so each pass counts a download
                    // finished. The percentage is truncated, so pattern 1 of 3 shows
                    // "1 of 3 - 33%".
                    ObjPattern pat = patterns.get(i);
                    //fetch bitmap
                    downloadPatternToDb(pat);
                    //calculate percentage
                    String contentText = "Downloading pattern " + NumberFormat.getNumberInstance(Locale.US).format(i+1) +
                            " of " + NumberFormat.getNumberInstance(Locale.US).format(totalImages) + " - " +
                            (int) ((double) (i+1) / totalImages * 100 ) + "%";
                    //update notification
                    mBuilder.setContentText(contentText);
                    // The bar uses i while the text uses i+1, so after the first of 3 patterns the
                    // bar stands at 0/3 and the text says 33%.
                    mBuilder.setProgress(totalImages, i, false);
                    // Posted under NOTIFICATION_ID, so it replaces the notification from
                    // createNotification, and completed() removes it as well.
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
                // Runs only after every pattern has been tried; failed downloads do not stop the
                // loop.
                mBuilder.setContentText("Download complete")
                        // Removes the progress bar
                        .setProgress(0,0,false);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                // The empty message with what = 0 is delivered on the handler's own thread, so the
                // caller learns that the loop has finished.
                if (handler!=null)
                    handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this helper. DownloadBitmapTask calls handleMessage directly, so it runs inside
     * onPostExecute on the main thread.
     */
    Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmp = (Bitmap) msg.obj;
            // A pattern whose image could not be fetched stays isLocal = 0 and loads from the cloud.
            if (bmp == null)
                return;
            // arg1 carries the pattern id that DownloadBitmapTask copied from its ObjPattern.
            int _id = msg.arg1;
            String bitmapString = MyApplication.convertBitmapToString(bmp);
            // Each stored image opens and closes its own connection, so no connection is held
            // between patterns.
            DbConnector dbConnector = new DbConnector(mContext, "InnovaDesigner", "Patterns");
            String sql = "UPDATE Patterns SET localPath = '" + bitmapString + "', isLocal = 1 WHERE _id = " + _id;
            MyApplication.log("_id (" + _id + ") stored");
            dbConnector.executeSql(sql);
            dbConnector.close();
        }
    };

    /**
     * Errors from the task are printed and swallowed, so the caller's loop goes on with the next
     * pattern.
     */
    private void downloadPatternToDb(ObjPattern pattern){
        DownloadBitmapTask downloadTask = new DownloadBitmapTask(pattern, bitmapHandler);
        // get() blocks this download thread until the image is fetched; its database write is
        // already queued on the main thread, ahead of anything this thread sends after it.
        try {
            downloadTask.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one pattern's image from its cloud path on a background thread and hands the bitmap,
     * tagged with the pattern id, to the handler given to it; with a null handler the result is
     * only returned by get().
     */
    public class DownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap bMap;
        private ObjPattern objPattern;
        private Bitmap downloadedImg;
        private Handler handler;

        public DownloadBitmapTask(ObjPattern objPattern, Handler handler){
            this.objPattern = objPattern;
            this.handler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // This stays null if the URL is malformed or the stream fails, and onPostExecute then
            // passes null on. The stream is closed once the image is decoded.
            downloadedImg = null;
            try (InputStream in = new URL(objPattern.getCloudPath()).openStream()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps 4 bytes per pixel, and inMutable makes the decoded bitmap
                // editable.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;

                // decodeStream returns null when the bytes are not a decodable image, which later
                // leaves the row unchanged.
                downloadedImg = BitmapFactory.decodeStream(in, null, options);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return downloadedImg;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (this.handler!= null) {
                Message msg = new Message();
                msg.obj = result;
                // The id travels in arg1 so the handler can update the matching Patterns row.
                msg.arg1 = objPattern.getId();
                // Calling handleMessage directly skips the message queue, so the database write
                // runs at once inside onPostExecute.
                this.handler.handleMessage(msg);
            }

        }
    }
    /**
     * Looks the image up in bitmapImageCache by cloud path before downloading, so that map must
     * already exist, as createProgressNotification makes it. A cached null or a failed download
     * leaves the row untouched, and task errors are thrown to the caller.
     */
    private void downloadPatternToDb2(ObjPattern pat) throws ExecutionException, InterruptedException {
        Bitmap bitmap;
        int _id = pat.getId();

        if (bitmapImageCache.containsKey(pat.getCloudPath())) {
            bitmap = bitmapImageCache.get(pat.getCloudPath());
        }
        else {
            DownloadBitmapTask downloadTask = new DownloadBitmapTask(pat, null);
            // The task gets a null handler, so onPostExecute stores nothing; the row is written
            // below on this method's thread instead.
            bitmap = downloadTask.execute().get();
        }

        if (bitmap!=null){
            String bitmapString = MyApplication.convertBitmapToString(bitmap);
            DbConnector dbConnector = new DbConnector(mContext, "InnovaDesigner", "Patterns");
            String sql = "UPDATE Patterns SET localPath = '" + bitmapString + "', isLocal = 1 WHERE _id = " + _id;
            MyApplication.log("_id (" + _id + ") stored");
            dbConnector.executeSql(sql);
            dbConnector.close();
        }
    }

    /**
     * Saves the pattern's cloud file to its local path unless that file already exists, in which
     * case it returns true at once. success turns false if any step throws; it returns false at
     * once when the URL, the download stream or the local file can't be opened.
     */
    private boolean downloadPattern(ObjPattern pattern){
        boolean success = true;
        //pre-load files from the cloud path into local storage
        String localFilePathForImage = pattern.getLocalPath();
        File file = new File(localFilePathForImage);
        // An existing file counts as already downloaded, whatever its contents, and success stays
        // true.
        if (!file.exists()) {
            URL u = null;
            try {
                u = new URL(pattern.getCloudPath());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
            URLConnection conn = null;
            try {
                conn = u.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            try {
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            // getContentLength returns -1 when the server sends no length; the value is only
            // logged here.
            int lengthOfFile = conn.getContentLength();
            Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

            InputStream input = null;
            try {
                // The body is read from a fresh stream opened by u.openStream, separate from conn.
                input = new BufferedInputStream(u.openStream());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            OutputStream output = null;
            try {
                output = new FileOutputStream(localFilePathForImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    input.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return false;
            }

            // Copies in 2048-byte chunks; a 5000-byte image takes three reads of 2048, 2048 and
            // 904 bytes.
            byte data[] = new byte[2048];
            long total = 0;
            int count;

            try {
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            // Flush and close both run even after a failed read, so the output file is released in
            // every case that reaches this point.
            try {
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Same notification setup as createProgressNotification, but the worker thread writes each
     * pattern's image straight to its local path instead of the database. A pattern whose file
     * exists is skipped, and a bad URL, stream or output file moves on to the next pattern.
     */
    public void createProgressNotificationDELETEWHENREADY(String contentTitle, CharSequence contentText, int icon, final ArrayList<ObjPattern> patterns, final Handler handler){
        final int totalImages = patterns.size();

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(mContext);
        // Set the info for the views that show in the notification panel.
        mBuilder.setContentTitle(contentTitle) // title for notification
                .setContentText(contentText) // message for notification
                .setSmallIcon(icon); // small icon

        new Thread(new Runnable() {
            public void run() {
                //fetch the images
                for (int i =0; i<totalImages; i++){
                    ObjPattern pat = patterns.get(i);

                    //calculate percentage
                    String contentText = "Downloading pattern " + NumberFormat.getNumberInstance(Locale.US).format(i+1) +
                            " of " + NumberFormat.getNumberInstance(Locale.US).format(totalImages) + " - " +
                            (int) ((double) (i+1) / totalImages * 100 ) + "%";
                    //update notification
                    mBuilder.setContentText(contentText);
                    // Progress is posted before each download starts, so for pattern 1 of 3 the
                    // bar reads 0/3 while the text already says 33%.
                    mBuilder.setProgress(totalImages, i, false);
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                    //pre-load files from the cloud path into local storage
                    String localFilePathForImage = pat.getLocalPath();
                    File file = new File(localFilePathForImage);
                    // The existence check runs after the progress post, so skipped patterns still
                    // advance the displayed count.
                    if (!file.exists()) {
                        URL u = null;
                        try {
                            u = new URL(pat.getCloudPath());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            continue;
                        }
                        URLConnection conn = null;
                        try {
                            conn = u.openConnection();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            conn.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        int lengthOfFile = conn.getContentLength();
                        Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

                        InputStream input = null;
                        try {
                            input = new BufferedInputStream(u.openStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        OutputStream output = null;
                        try {
                            output = new FileOutputStream(localFilePathForImage);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            try {
                                input.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            continue;
                        }

                        byte data[] = new byte[2048];
                        long total = 0;
                        int count;

                        try {
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // Logs the running share of the file, for example 1024 of 4096
                                // bytes gives (1024*100)/4096 = 25, with the pattern index after
                                // it.
                                Log.d("%Percentage%", "" + (int) ((total * 100) / lengthOfFile) + " File# " + i);
                                output.write(data, 0, count);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            output.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mBuilder.setContentText("Download complete")
                        // Removes the progress bar
                        .setProgress(0,0,false);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                if (handler!=null)
                    handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Rebuilds the text from an int, so 40 shows as "40% complete", and reposts under the shared
     * id, replacing what was shown.
     */
    public void progressUpdate(int percentageComplete) {
        CharSequence contentText = percentageComplete + "% complete";

        //Display progress in the notification bar
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Same as the int version but shows the given text unchanged.
     */
    public void progressUpdate(String updateData) {
        //Display progress in the notification bar
        mNotification.setLatestEventInfo(mContext, mContentTitle, updateData, mContentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Because the id is shared, this also removes a progress notification from either download
     * method.
     */
    public void completed() {
        mNotificationManager.cancel(NOTIFICATION_ID);  //remove the notification from the status bar
    }

    /**
     * Fetches an image URL as a Drawable and records the result in the static drawableImageCache
     * under that URL, a null included when the fetch fails. The handler's message has only obj
     * set, so it carries no id.
     */
    private class DownloadDrawableTask extends AsyncTask<Void, Void, Drawable> {
        private Bitmap bMap;
        private String imgUrl;
        private Drawable downloadedImg;
        private Handler handler;

        public DownloadDrawableTask(String imgUrl, Handler handler){
            this.imgUrl = imgUrl;
            this.handler = handler;
        }

        @Override
        protected Drawable doInBackground(Void... arg0) {
            Drawable downloadedImg = null;
            try {
                // URL.getContent is cast to InputStream, which assumes the server's content
                // handler yields a stream; the "name" argument is only the drawable's source name.
                downloadedImg = Drawable.createFromStream(
                        (InputStream) new URL(imgUrl).getContent(), "name");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // drawableImageCache is static, so it must have been created before this task runs.
            drawableImageCache.put(imgUrl, downloadedImg);
            return downloadedImg;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (this.handler!= null) {
                Message msg = new Message();
                msg.obj = result;
                // Like DownloadBitmapTask, it calls handleMessage directly, so the handler runs on
                // the main thread inside onPostExecute.
                this.handler.handleMessage(msg);
            }

        }
    }
}
