package com.pelrino.designer.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pelrino.designer.App.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads, draws, resizes, recolours and saves bitmaps. Saved files are JPEGs.
 */
public class ImageHelper {

    /**
     * The callers hand in their context; nothing here needs it.
     */
    public ImageHelper(Context context) {
    }

    /**
     * Null when the file is missing or is no image.
     */
    public Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The view as it is drawn now, at its laid-out size.
     */
    public Bitmap getScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void saveImageToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            MyApplication.log("saveImageToFile " + file + ": " + e);
        }
    }

    public void saveImageToFile(Bitmap bitmap, File folder, String name) {
        saveImageToFile(bitmap, new File(folder, name));
    }

    public Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy in which every pixel takes the colour and keeps its own alpha, so a shape on a
     * transparent ground is recoloured and its ground stays transparent.
     */
    public Bitmap changeColor(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int rgb = color & 0x00FFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (Color.alpha(pixels[i]) << 24) | rgb;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
