/*
 * Checks two gesture helpers under Robolectric: the signed angle and length from Vector2D, and how
 * TouchManager tracks pointers across synthetic MotionEvents. The second test feeds one
 * TouchManager a down, a move, a second finger down, a two-finger move, a first-finger lift, a
 * move and an up. After each update it checks the press count, the per-pointer move delta or the
 * vector between pointers, so each assertion depends on every event fed before it.
 */
package com.pelrino.designer;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.pelrino.designer.Views.TouchManager;
import com.pelrino.designer.Views.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MotionEvent.obtain needs a working Android framework, which the Robolectric runner supplies on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {

    @Test
    public void signedAngleTurnsTheFirstVectorOntoTheSecond() {
        // The vectors have lengths 1, 2 and 3, which shows the angle does not depend on magnitude.
        Vector2D right = new Vector2D(1, 0), down = new Vector2D(0, 2), left = new Vector2D(-3, 0);
        // With y pointing down, right to down is a clockwise quarter turn.
        assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(right, down), 1e-6);
        assertEquals(-Math.PI / 2, Vector2D.getSignedAngleBetween(down, right), 1e-6);
        // A half turn could come out as +π or −π, so only its size is checked.
        assertEquals(Math.PI, Math.abs(Vector2D.getSignedAngleBetween(right, left)), 1e-6);
        // It takes the short way round, never more than a half turn.
        assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(new Vector2D(-1, 1), new Vector2D(-1, -1)), 1e-6);
        // A 3-4-5 right triangle, so the length is exactly 5.
        assertEquals(5, new Vector2D(3, 4).getLength(), 1e-6);
    }

    @Test
    public void touchManagerMovesByTheLastStepAndRestartsWhenFingersChange() {
        TouchManager touches = new TouchManager(2);
        touches.update(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(1, touches.getPressCount());
        // The first event has no earlier position, so the delta is zero.
        assertEquals(0, touches.moveDelta(0).getX(), 0);
        touches.update(event(MotionEvent.ACTION_MOVE, 15, 30));
        // From (10,10) to (15,30): 15 − 10 = 5 across and 30 − 10 = 20 down.
        assertEquals(5, touches.moveDelta(0).getX(), 0);
        assertEquals(20, touches.moveDelta(0).getY(), 0);

        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits marks pointer 1 as
        // the finger that landed. Pointer 0 stays at (15,30) and pointer 1 is at (55,30).
        touches.update(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 30, 55, 30));
        assertEquals(2, touches.getPressCount());
        assertEquals(40, touches.getVector(0, 1).getX(), 0);
        // Just after the second finger lands, the previous vector equals the current one, 55 − 15
        // = 40, so the first two-finger step starts with no rotation or scale.
        assertEquals(40, touches.getPreviousVector(0, 1).getX(), 0);
        touches.update(event(MotionEvent.ACTION_MOVE, 5, 30, 85, 30));
        // 85 − 5 = 80 is the new vector, while the previous one keeps the 40 from the event
        // before.
        assertEquals(80, touches.getVector(0, 1).getX(), 0);
        assertEquals(40, touches.getPreviousVector(0, 1).getX(), 0);

        // The first finger lifts: the second becomes pointer 0 without a jump.
        touches.update(event(MotionEvent.ACTION_POINTER_UP, 5, 30, 85, 30));
        // The POINTER_UP above has no index shift, so it carries index 0 and the first finger is
        // the one that lifts.
        assertEquals(1, touches.getPressCount());
        assertEquals(0, touches.moveDelta(0).getX(), 0);
        touches.update(event(MotionEvent.ACTION_MOVE, 90, 30));
        // The remaining finger was at 85 and now reports 90, so the delta is 5, not a jump from
        // the lifted finger's 5.
        assertEquals(5, touches.moveDelta(0).getX(), 0);
        touches.update(event(MotionEvent.ACTION_UP, 90, 30));
        assertEquals(0, touches.getPressCount());
    }

    /**
     * Reads xy as x,y pairs and gives the pointers ids 0 to n−1; integer division drops a trailing
     * odd value.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The times are 0, the meta and button states are 0, the precisions are 1, and the device
        // id, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
