package com.pelrino.designer.Objs;

/**
 * The screen bounds of a placed pattern: x1 to x2 across and y1 to y2 down. Kept by identity as
 * the key of MainActivity.mSandBoxes, so two patterns with the same bounds stay apart.
 */
public class ObjQuad {
    private float x1;
    private float x2;
    private float y1;
    private float y2;

    public ObjQuad(float x1, float x2, float y1, float y2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }
}
