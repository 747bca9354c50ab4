/*
 * Keeps the application context in a static field so static helpers can reach resources, and
 * creates the app's folders under external storage whenever a getter asks for one. It converts
 * bitmaps to and from Base64 PNG text, and shows dialogs that report the user's choice to a
 * caller's Handler as a Message. CopyQuiltsToLocal runs the first-start copy: it lists the bundled
 * quilt assets on the UI thread, then in the background writes each as a full image and a
 * cache-sized image and adds a Quilts row. It hands the first copied quilt to the caller's handler
 * after its progress dialog closes.
 */
package com.pelrino.designer.App;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.pelrino.designer.Helpers.DbConnector;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Objs.ObjQuilt;
import com.pelrino.designer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The application: its folders on the SD card, its dialogs, and the first-start copy of the
 * default quilts.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getContext returns null and getEULA fails until the Application has been
     * created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void log(String msg) {
        Log.d(Constants.TAG, msg);
    }

    /**
     * True for a whole number that Integer.parseInt reads.
     */
    public static boolean isNumeric(String value) {
        // For example "42" and "-7" give true, while "4.2", " 42", "2147483648" (past int range)
        // and null give false, because parseInt throws NumberFormatException for each.
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getEULA() {
        return context.getString(R.string.eula);
    }

    /**
     * Deletes the files directly in the folder; sub-folders stay.
     */
    public static void deleteFiles(String folder) {
        // listFiles gives null when the folder is missing or is not a directory, so nothing is
        // done then; a failed delete is ignored.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile())
                    file.delete();
            }
        }
    }

    /**
     * A folder under the SD card, made when missing.
     */
    private static File getFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // The mkdirs result is ignored: an existing folder also returns false, and a folder that
        // could not be made still comes back as a File.
        folder.mkdirs();
        return folder;
    }

    public static File getPatternsDirectory() {
        return getFolder(Constants.DATA_PATTERNS);
    }

    public void initFolders() {
        // Each getter is called only for its side effect of creating the folder.
        getQuiltCacheDirectory();
        getPatternsDirectory();
        getMyGalleryDirectory();
        getFolder(Constants.DATA_DOWNLOAD);
    }

    public File getQuiltDirectory() {
        return getFolder(Constants.DATA_QUILTS);
    }

    public File getQuiltCacheDirectory() {
        return getFolder(Constants.DATA_QUILTS_CACHE);
    }

    public File getMyGalleryDirectory() {
        return getFolder(Constants.DATA_MY_GALLERY);
    }

    /**
     * The bitmap as a PNG in Base64 text, the form kept in Patterns.localPath.
     */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, which the DEFAULT decode below accepts.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap convertStringToBitmap(String value) {
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A dialog with a text field; OK sends the handler a Message whose obj is the typed text.
     */
    public void getUserInput(Context context, String header, String details, String hint, String okText, String cancelText, final Handler handler) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        new AlertDialog.Builder(context)
                .setTitle(header)
                .setMessage(details)
                .setView(input)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE here, so Message.what is that
                        // constant; Cancel has no listener and sends nothing.
                        Message msg = handler.obtainMessage(which, input.getText().toString());
                        handler.sendMessage(msg);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }

    /**
     * A message dialog; OK sends the handler a Message.
     */
    public void getUserResponse(Context context, String header, String details, String okText, String cancelText, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(header)
                .setMessage(details)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Message.what is BUTTON_POSITIVE; Cancel or dismissing the dialog sends
                        // nothing.
                        handler.sendEmptyMessage(which);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }

    /**
     * A yes/no question; the handler gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE as
     * Message.what.
     */
    public void verifyAction(Context context, String question, String yesText, String noText, final Handler handler) {
        // One listener serves both buttons, so the handler tells them apart only by Message.what;
        // closing the dialog without a button sends no message.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(which);
            }
        };
        new AlertDialog.Builder(context)
                .setMessage(question)
                .setPositiveButton(yesText, listener)
                .setNegativeButton(noText, listener)
                .show();
    }

    /**
     * Copies the quilts in assets/quilts into the quilt folder as slots 1.jpg, 2.jpg..., each with
     * a 200x200 copy in the cache folder and a Quilts row, under a progress dialog. The handler
     * then gets the first quilt as Message.obj.
     */
    public class CopyQuiltsToLocal extends AsyncTask<Void, Integer, ObjQuilt> {
        private Context context;
        private Handler handler;
        private ProgressDialog progressDialog;
        private String[] assets;

        public CopyQuiltsToLocal(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Listed on the UI thread before doInBackground runs, so the array is fixed when
                // the loop reads it; a listing error leaves an empty array, which gives a progress
                // maximum of 0 and a null result to the handler.
                assets = context.getAssets().list(Constants.ASSETS_QUILTS);
            } catch (IOException e) {
                assets = new String[0];
            }
            // Slots follow sorted name order, which is lexicographic: for assets 1.jpg, 10.jpg and
            // 2.jpg, the file 10.jpg becomes slot 2.
            Arrays.sort(assets);
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Copying Quilts to Local Folder");
            progressDialog.setMax(assets.length);
            // Not cancelable, so the user cannot dismiss the dialog while files are written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ObjQuilt doInBackground(Void... params) {
            ImageHelper imageHelper = new ImageHelper(context);
            DbConnector myDb = new DbConnector(context, Constants.DB, Constants.QUILTS_TABLE);
            ObjQuilt first = null;
            for (int i = 0; i < assets.length; i++) {
                // Published before the work on asset i, so the dialog counts from 1: the first
                // asset reads Saving Quilt#1 at 1 of the maximum.
                publishProgress(i);
                Bitmap bitmap;
                try (InputStream in = context.getAssets().open(Constants.ASSETS_QUILTS + "/" + assets[i])) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // An unreadable asset is skipped but still uses up its slot number, so the
                    // slots after it keep their positions and leave a gap.
                    continue;
                }
                // The slot serves as the quilt's id, its name and its file name; for example the
                // third sorted asset becomes id 3, name "3", file 3.jpg.
                String slot = String.valueOf(i + 1);
                File quiltFile = new File(getQuiltDirectory(), slot + ".jpg");
                File cacheFile = new File(getQuiltCacheDirectory(), slot + ".jpg");
                imageHelper.saveImageToFile(bitmap, quiltFile);
                // The cache copy is scaled to BITMAP_CACHE_SIZE on both sides, whatever the
                // source's aspect ratio.
                imageHelper.saveImageToFile(imageHelper.getResizedBitmap(bitmap, Constants.BITMAP_CACHE_SIZE, Constants.BITMAP_CACHE_SIZE), cacheFile);
                ObjQuilt quilt = new ObjQuilt(i + 1, slot, quiltFile.getAbsolutePath(), cacheFile.getAbsolutePath());
                // INSERT OR REPLACE lets a repeated run overwrite a row that clashes on a unique
                // key instead of failing.
                myDb.getWritableDatabase().execSQL("INSERT OR REPLACE INTO Quilts(id, name, localPath, cachePath) VALUES (?, ?, ?, ?)",
                        new Object[]{quilt.getId(), quilt.getName(), quilt.getLocalPath(), quilt.getCachePath()});
                if (first == null)
                    first = quilt;
            }
            myDb.close();
            return first;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setTitle("Copying Quilts to Local Folder\nSaving Quilt#" + (values[0] + 1));
            progressDialog.setProgress(values[0] + 1);
        }

        @Override
        protected void onPostExecute(ObjQuilt first) {
            // Dismissed before the handler is told, so the dialog is gone when the caller reacts;
            // msg.obj is null when nothing was copied.
            progressDialog.dismiss();
            Message msg = handler.obtainMessage();
            msg.obj = first;
            handler.sendMessage(msg);
        }
    }
}
