package com.pelrino.designer.Views;

import android.view.MotionEvent;

/**
 * Keeps the current and the previous position of up to maxPointers fingers, by pointer index.
 * A finger that goes down or up starts every position afresh, so no finger jumps.
 */
public class TouchManager {
    private final int maxPointers;
    private final Vector2D[] points;
    private final Vector2D[] previousPoints;

    public TouchManager(int maxPointers) {
        this.maxPointers = maxPointers;
        points = new Vector2D[maxPointers];
        previousPoints = new Vector2D[maxPointers];
    }

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        boolean restart = action != MotionEvent.ACTION_MOVE;
        boolean allUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
        int count = 0;
        for (int i = 0; !allUp && i < event.getPointerCount() && count < maxPointers; i++) {
            if (i == lifted)
                continue;
            Vector2D point = new Vector2D(event.getX(i), event.getY(i));
            previousPoints[count] = (restart || points[count] == null) ? point : points[count];
            points[count++] = point;
        }
        for (int i = count; i < maxPointers; i++) {
            points[i] = null;
            previousPoints[i] = null;
        }
    }

    public int getPressCount() {
        int count = 0;
        for (Vector2D point : points) {
            if (point != null)
                count++;
        }
        return count;
    }

    /**
     * How far pointer i went since the last update.
     */
    public Vector2D moveDelta(int i) {
        return difference(previousPoints[i], points[i]);
    }

    /**
     * From pointer i to pointer j, now.
     */
    public Vector2D getVector(int i, int j) {
        return difference(points[i], points[j]);
    }

    /**
     * From pointer i to pointer j, at the update before.
     */
    public Vector2D getPreviousVector(int i, int j) {
        return difference(previousPoints[i], previousPoints[j]);
    }

    private static Vector2D difference(Vector2D from, Vector2D to) {
        if (from == null || to == null)
            return new Vector2D();
        return new Vector2D(to.getX() - from.getX(), to.getY() - from.getY());
    }
}
