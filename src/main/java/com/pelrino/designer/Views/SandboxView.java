/*
 * Draws one bitmap that the user can drag with one finger and pinch to scale and rotate with two;
 * position, scale and angle are the shared state that onDraw turns into a matrix. onTouch passes
 * every event to touch() for the geometry and then handles the gesture itself. A press starts a
 * two-second timer that removes the view unless the finger moves more than 15 pixels or lifts
 * first, and a quick tap opens the pattern instructions. Lifting recomputes the axis-aligned quad,
 * puts it back in the activity's mSandBoxes map, turns touch off and signals the handler.
 */
package com.pelrino.designer.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.Objs.ObjQuad;

public class SandboxView extends View implements View.OnTouchListener {
	private final Bitmap bitmap;
	private int width;
	private int height;
	private float startX;
	private float startY;
	private Matrix transform = new Matrix();
	/**
	 * Screen point where the bitmap's centre is drawn; the constructor replaces this default with
	 * initialPosition.
	 */
	private Vector2D position = new Vector2D();
	private float scale = 1f;
	/**
	 * Rotation in radians, converted to degrees only when drawing.
	 */
	private float angle = 0;
	private TouchManager touchManager = new TouchManager(2);
	private Handler handler;
	private MainActivity mainActivity;
	private ObjQuad objQuad;
	private boolean showBorder = false;
	/**
	 * Set once a press drifts more than 15 pixels; while it is true remove() does nothing, and
	 * ACTION_UP clears it.
	 */
	private boolean hasMoved = false ;
	/**
	 * Cleared by a move past the threshold or by lifting; the timer's onFinish removes the view
	 * only while it is still true.
	 */
	private boolean checkTime = true;
	private CountDownTimer timer;
	/**
	 * Milliseconds counted in 100 ms ticks since the last press; the tap test on ACTION_UP needs a
	 * value strictly between 0 and 500.
	 */
	private int timePassed = 0 ;

	public SandboxView(MainActivity activity, Bitmap bitmap, Vector2D initialPosition, ObjQuad objQuad) {
		super(activity);
		this.mainActivity = activity;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		this.position = initialPosition;
		this.objQuad = objQuad;
		invalidate();
		// Registers this view under its quad so the activity can look it up; a press or remove()
		// takes the entry out again.
		mainActivity.mSandBoxes.put(objQuad, this);
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
		invalidate();
	}

	public ObjQuad getQuad() {
		return objQuad;
	}

	/**
	 * Vibrates, drops the map entry, detaches the view and restores the activity's screen
	 * listener, but only when the current press has not moved.
	 */
	public void remove() {
		if (!hasMoved){
			mainActivity.vibe.vibrate(100);
			mainActivity.mSandBoxes.remove(getQuad());
			((ViewGroup)this.getParent()).removeView(this);
			mainActivity.setScreenListener();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(boolean value) {
		if (value)
			setOnTouchListener(this);
		else
			setOnTouchListener(null);
	}

	private static float getDegreesFromRadians(float angle) {
		return (float) (angle * 180d / Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		// Order matters: centre the bitmap on the origin, rotate and scale about that centre, then
		// move the centre to position. For example, a 100x50 bitmap at scale 2 and position
		// (300,200) spans x 200..400 before rotation.
		transform.reset();
		transform.postTranslate(-width / 2.0f, -height / 2.0f);
		// Rotate is clockwise in degrees
		transform.postRotate(getDegreesFromRadians(angle));
		transform.postScale(scale, scale);
		transform.postTranslate(position.getX(), position.getY());
		canvas.drawBitmap(bitmap, transform, paint);
		if (showBorder) {
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setStyle(Paint.Style.STROKE);
			// The border is the unrotated box of the scaled bitmap around position, so it ignores
			// angle and matches the image only at zero rotation.
			float bl = position.getX() - bitmap.getWidth() * scale / 2f;
			float br = position.getX() + bitmap.getWidth() * scale / 2f;
			float bt = position.getY() - bitmap.getHeight() * scale / 2f;
			float bb = position.getY() + bitmap.getHeight() * scale / 2f;
			canvas.drawRect(bl, bt, br, bb, paint);
		}
	}

	private void touch(MotionEvent event) {
		try {
			touchManager.update(event);
			// One finger drag
			if (touchManager.getPressCount() == 1) {
				position.add(touchManager.moveDelta(0));
				// Two finger pinch and rotate
			} else if (touchManager.getPressCount() == 2) {
				Vector2D curr = touchManager.getVector(0, 1);
				Vector2D last = touchManager.getPreviousVector(0, 1);
				float currDistance = curr.getLength();
				float lastDistance = last.getLength();
				// Skips the ratio when both pointers share a point, so scale stays unchanged for
				// that event instead of dividing by zero.
				if (lastDistance != 0)
					scale *= currDistance / lastDistance;
				// Accumulates the rotation between the previous and current finger vectors for
				// this event.
				angle -= Vector2D.getSignedAngleBetween(curr, last);
			}
			invalidate();
		} catch (Throwable exception) {
		} // try
	} // touch
	private boolean getCheckTime(){
		return checkTime;
	}
	/**
	 * Restarts the long-press timer: it resets the flag and the counter and cancels any earlier
	 * timer so only one runs. After 2000 ms, if no move or lift has cleared checkTime, onFinish
	 * removes the view.
	 */
	private void clickWatcher(){
		 checkTime = true;
		 timePassed = 0;
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new CountDownTimer(2000, 100) {
			public void onTick(long millisUntilFinished) {
				// Counts elapsed time in tick steps; a lift after two ticks sees 200, which passes
				// the tap test.
				timePassed += 100;
				mainActivity.myApplication.log("timePassed = " + timePassed);
				mainActivity.myApplication.log("getCheckTime() = " + getCheckTime());
			}
			public void onFinish() {
				mainActivity.myApplication.log("onFinish");
				mainActivity.myApplication.log("timePassed = " + timePassed);
				mainActivity.myApplication.log("getCheckTime() = " + getCheckTime());
				if (getCheckTime()){
					mainActivity.myApplication.log("onFinish - REMOVE");
					if (SandboxView.this.getParent() != null)
						remove();
				}
				timePassed = 0;
			}
		};
		timer.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touch(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Takes the entry out while the press lasts; ACTION_UP puts it back under the
			// recomputed quad when a handler is set.
			mainActivity.mSandBoxes.remove(objQuad);
			startX = event.getX();
			startY = event.getY();
			clickWatcher();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// More than 15 pixels of travel on either axis counts as a drag, which stops the
			// long-press removal.
			if(Math.abs(startX-event.getX())>15 || Math.abs(startY-event.getY())>15){
				hasMoved = true;
				checkTime = false;
				if (timer != null){
					timer.cancel();
					timer = null;
					timePassed = 0;
				}


			}
			showBorder = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			checkTime = false;
			if (timer != null){
				timer.cancel();
				timer = null;
			}
			// A tap means under 15 pixels of travel and a lift after at least one tick but before
			// 500 ms; a lift before the first tick leaves timePassed at 0 and shows nothing.
			if(Math.abs(startX-event.getX())<15 && Math.abs(startY-event.getY())<15 && timePassed > 0 && timePassed < 500)
				mainActivity.showPatternInstructions();

			timePassed = 0;
			hasMoved = false;
			if (handler != null) {
				// Same unrotated box as the border in onDraw, stored as the new quad key.
				float bl = position.getX() - bitmap.getWidth() * scale / 2f;
				float br = position.getX() + bitmap.getWidth() * scale / 2f;
				float bt = position.getY() - bitmap.getHeight() * scale / 2f;
				float bb = position.getY() + bitmap.getHeight() * scale / 2f;
				objQuad = new ObjQuad(bl, br, bt, bb);
				mainActivity.mSandBoxes.put(objQuad, this);
				showBorder = false;
				invalidate();
				// Touch goes off after one placement, so setListener(true) must be called before
				// the view can be moved again.
				setListener(false);
				handler.sendEmptyMessage(0);
			}
		} else {
			// Other actions still went through touch() above but report the event as unhandled.
			return false;
		}
		return true;
	}





}
