/*
 * Downloads each pattern's file from its cloud path to its local path on a background thread. An
 * ongoing notification shows "pattern i of n" progress while it runs. onPreExecute creates the
 * notification on the UI thread, and doInBackground walks the list and publishes one message per
 * pattern. onProgressUpdate passes each message to the notification, and onPostExecute marks it
 * completed and sends message 0 to the handler if one was given. Files already on disk are
 * skipped, so running the task again fetches only the missing ones.
 */
package com.pelrino.designer.Helpers;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadTask extends AsyncTask<Void, String, Void> {

    Context context;
    ArrayList<ObjPattern> patterns;
    Handler handler;

    private NotificationHelper mNotificationHelper;

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private final static String ISDOWNLOADED = "isdownloaded";

    public DownloadTask(Context context, ArrayList<ObjPattern> patterns, Handler handler) {
        this.context = context;
        this.patterns = patterns;
        this.handler = handler;
        mNotificationHelper = new NotificationHelper(context);
    }

    @Override
    protected void onPreExecute() {
        String notificationTitle = context.getResources().getString(R.string.app_name);
        String notificationData = "Downloading Patterns";
        //Show the notification
        mNotificationHelper.createNotification(notificationTitle,
                notificationData, Notification.FLAG_ONGOING_EVENT, android.R.drawable.stat_sys_download);
    }

    @Override
    protected Void doInBackground(Void... params) {
        int totalImages = patterns.size();
        for (int i = 0; i < totalImages; i++) {

            ObjPattern objPattern = patterns.get(i);
            try {

                // Uses US number formatting so the counts are grouped the same way on every
                // device, e.g. i = 0 of 1200 gives "- pattern 1 of 1,200".
                String msg = "- pattern " + NumberFormat.getNumberInstance(Locale.US).format(i + 1) + " of " + NumberFormat.getNumberInstance(Locale.US).format(totalImages);

                // Published before the existence check, so skipped files still move the counter
                // forward.
                publishProgress(msg);

                String localPath = objPattern.getLocalPath();

                File file = new File(localPath);
                if (file.exists())
                    continue;

                URL url = new URL(objPattern.getCloudPath());

                // This connection is only used to read the content length, which is -1 when the
                // server does not send one. The bytes themselves come from url.openStream, which
                // opens its own connection.
                URLConnection connection = url.openConnection();
                connection.connect();

                int lengthOfFile = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(localPath)) {

                    byte data[] = new byte[2048];
                    long total = 0;
                    int count;

                    // Logs the running percentage as total * 100 / length, e.g. 1024 bytes of a
                    // 4096-byte file logs 25.
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // logging the progress....
                        Log.d("%Percentage%", "" + (int) ((total * 100) / lengthOfFile) + " File# " + i);

                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (Exception e) {
                    // A download cut short leaves no partial file, so a rerun fetches it again.
                    file.delete();
                    // The rethrown error is caught and dropped by the outer catch, so one failed
                    // pattern moves the loop on to the next.
                    throw e;
                }

            } catch (Exception e) {

            }
        }
        return null;
    }

    private void updateDb(String name) {
        DbConnector myDb = new DbConnector(context, "InnovaDesigner", "Patterns");
        // Doubles single quotes so the name stays a valid SQL literal, e.g. O'Neil becomes
        // 'O''Neil'. Because LIKE is used, % and _ in a name act as wildcards.
        String sql = "UPDATE Patterns SET isLocal = 1  WHERE name Like '" + String.valueOf(name).replace("'", "''") + "';";
        myDb.executeSql(sql);
        myDb.close();
    }


    @Override
    protected void onProgressUpdate(String... data) {
        // Each publishProgress call sends exactly one message, so only data[0] is read.
        mNotificationHelper.progressUpdate(data[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        mNotificationHelper.completed();
        // Sends an empty message with what = 0 once every pattern has been handled, including
        // those that failed.
        if (handler != null)
            handler.sendEmptyMessage(0);
    }
}
