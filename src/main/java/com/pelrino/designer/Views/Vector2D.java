package com.pelrino.designer.Views;

/**
 * A point or a direction on the screen, in pixels, with y pointing down.
 */
public class Vector2D {
    private float x;
    private float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Moves this vector by the other one, in place.
     */
    public Vector2D add(Vector2D other) {
        x += other.getX();
        y += other.getY();
        return this;
    }

    public float getLength() {
        return (float) Math.hypot(x, y);
    }

    /**
     * The signed angle in radians, from -PI to PI, that turns a onto b. With y pointing down a
     * positive angle is a clockwise turn on the screen.
     */
    public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
        double cross = a.getX() * b.getY() - a.getY() * b.getX();
        double dot = a.getX() * b.getX() + a.getY() * b.getY();
        return (float) Math.atan2(cross, dot);
    }
}
