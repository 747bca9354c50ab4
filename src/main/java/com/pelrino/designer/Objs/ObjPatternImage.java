package com.pelrino.designer.Objs;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A pattern picture on its way to the quilt screen: the bitmap with its centre, size, scale, angle
 * and colour. Serializable so it can travel in a Bundle; the bitmap is not serialized, and the
 * quilt screen reloads it from getFilePath() when it is missing.
 */
public class ObjPatternImage implements Serializable {
    private int id;
    private transient Bitmap bitmap;
    private float x;
    private float y;
    private int width;
    private int height;
    private float scale;
    private float angle;
    private int color;
    private String filePath;

    public ObjPatternImage(Bitmap bitmap, float x, float y, int width, int height, float scale, float angle, int color) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.angle = angle;
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getFilePath() {
        return filePath;
    }
}
