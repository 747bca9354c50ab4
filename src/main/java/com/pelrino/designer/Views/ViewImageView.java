/*
 * Sets the view's picture in one of three ways: from a file path, from a bitmap scaled to a given
 * size, or from a URL. A URL is fetched on a new background thread and the result is posted back
 * to the main looper.
 */
package com.pelrino.designer.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrino.designer.App.Constants;
import com.pelrino.designer.App.MyApplication;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its picture from a file or, off the UI thread, from a URL.
 */
public class ViewImageView extends ImageView {

    public boolean isAnimated;

    public ViewImageView(Context context) {
        super(context);
    }

    public ViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * source is Constants.IMAGE_FROM_FILE or IMAGE_FROM_URL; animated is kept in isAnimated.
     */
    public void setImage(int source, final String path, boolean animated) {
        // isAnimated is only stored here; nothing in this class reads it.
        isAnimated = animated;
        if (source == Constants.IMAGE_FROM_FILE) {
            setImageFromFile(path);
        } else if (source == Constants.IMAGE_FROM_URL) {
            // Bound to the main looper because setImageBitmap must run on the UI thread, not on
            // the download thread.
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            new Thread() {
                public void run() {
                    Bitmap bitmap = null;
                    // Any failure leaves bitmap null, and posting null clears the picture; each
                    // call starts its own thread, so the download that finishes last sets the
                    // picture.
                    try (InputStream in = new URL(path).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        MyApplication.log("setImage " + path + ": " + e);
                    }
                    final Bitmap downloaded = bitmap;
                    uiHandler.post(new Runnable() {
                        public void run() {
                            setImageBitmap(downloaded);
                        }
                    });
                }
            }.start();
        }
    }

    public void setImageFromFile(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void setImageFromFileResize(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing or unreadable file leaves the current picture in place, whereas
        // setImageFromFile clears it.
        if (bitmap != null)
            setImageBitmapResize(bitmap, width, height);
    }

    public void setImageBitmapResize(Bitmap bitmap, int width, int height) {
        setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public void setBitmapImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setGravity(int gravity) {
        // Maps to foreground gravity, which positions the view's foreground drawable, not the
        // picture.
        setForegroundGravity(gravity);
    }
}
