/*
 * Detects a long press on a SandboxView: a 2000 ms countdown starts on construction, adding 100 ms
 * to timePassed on each tick, and if cancelTimer has not run by the end the view is removed.
 * Lifting the finger early must call cancelTimer.
 */
package com.pelrino.designer.Helpers;

import android.os.CountDownTimer;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.Views.SandboxView;
import com.pelrino.designer.Views.Vector2D;

public class ViewWatcher {

    private static final int LONG_CLICK = 2000;
    private CountDownTimer timer;
    private int interval = 100;
    private Vector2D position;
    public int timePassed = 0;
    private boolean checkTime = true;
    private MainActivity mainActivity;
    private SandboxView sandboxView;
    
    public ViewWatcher(MainActivity mainActivityRef, SandboxView customViewRef, Vector2D positionRef) {
    	mainActivity = mainActivityRef;
    	sandboxView = customViewRef;
    	position = positionRef;
    	
    	initTimer();
    }

    private void initTimer() {
        timer = new CountDownTimer(LONG_CLICK, interval) {

            public void onTick(long millisUntilFinished) {
                timePassed += interval;
            }

            public void onFinish() {
                // A finish already queued when cancelTimer ran finds checkTime false and leaves
                // the view alone.
                if (checkTime) {
                	removeView();
                }
            }
        };

        timer.start();
    }

	private void removeView() {
    	// The view is removed only while it still has a parent, so a view already detached is
    	// skipped.
    	if (sandboxView.getParent() != null) {
    		sandboxView.remove();
    	}
	}

	// if the user lifts their finger in less than 2 seconds, they haven't
    // long clicked
    public void cancelTimer() {
    	checkTime = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
