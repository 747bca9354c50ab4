/*
 * Shows the quilt image last saved in storage, under a colour overlay also restored from storage,
 * and stacks pattern overlays on top. Each pattern from the design screen arrives in a Bundle and
 * becomes a SandboxView whose bounds are centred on the image's position. Touches on layoutTouch
 * are hit-tested against the bounds keys of the main activity's shared mSandBoxes map. The sandbox
 * that is hit is brought to the front and enabled, and the screen listener detaches until it is
 * re-armed. handleBundle needs the view to exist, because it adds to layoutQuiltView.
 */
package com.pelrino.designer.App;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrino.designer.Helpers.DataStorage;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Objs.ObjPatternImage;
import com.pelrino.designer.Objs.ObjQuad;
import com.pelrino.designer.R;
import com.pelrino.designer.Views.SandboxView;
import com.pelrino.designer.Views.Vector2D;
import com.pelrino.designer.Views.ViewImageView;

public class FragmentQuiltDesign extends Fragment {
	private MainActivity mainActivity;
	private View view;	
	private ViewImageView imgViewQuilt;
	public RelativeLayout layoutQuiltView, layoutTouch;
	private ImageView imgViewQuiltTransparency;
	private ImageHelper imageHelper;
	private boolean checkTime = true;
	private float startX, startY;
	private int timePassed = 0;
	private boolean actionDown = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_quilt_view, container, false);
    	initUI();
    	setLastQuilt();
    	setTransparency();
    	return view;
    }
    
    public void handleBundle(Bundle bundle) {
    	if (bundle != null) {
    		// Only the "ObjPatternImage" key is read here. A missing bundle or entry does nothing.
    		ObjPatternImage objPatternImage = (ObjPatternImage) bundle.getSerializable("ObjPatternImage");
            if (objPatternImage != null) {            	
            	loadPattern(objPatternImage);
            }
	    }
    }
    
    private void loadPattern(ObjPatternImage objPatternImage) {    	
    	Bitmap bitmap = objPatternImage.getBitmap();
    	
    	// The half-extents use the scaled size, so the bounds are centred on the image's x and y.
    	// For example, a 200x100 bitmap at scale 1.5 placed at 0,0 gives x from -150 to 150 and y
    	// from -75 to 75.
    	float offSetX = (bitmap.getWidth() * objPatternImage.getScale()) / 2.0f;
    	float offSetY = (bitmap.getHeight() * objPatternImage.getScale()) / 2.0f;
    	
    	float x1 = objPatternImage.getX() - offSetX;
    	float x2 = objPatternImage.getX() + offSetX;
    	float y1 = objPatternImage.getY() - offSetY;
    	float y2 = objPatternImage.getY() + offSetY;
    	
    	ObjQuad objQuad = new ObjQuad(x1, x2, y1, y2);
    	Vector2D position = new Vector2D(objPatternImage.getX(), objPatternImage.getY());
    	SandboxView sandboxView = new SandboxView(mainActivity, objPatternImage.getBitmap(), position, objQuad);    	
    	layoutQuiltView.addView(sandboxView);   
    	
    	// A message on this handler re-arms the screen listener, so the sandbox can give touch
    	// selection back once it is done.
    	Handler imageTouchHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	setScreenListener();
		    }
		};
    	sandboxView.setHandler(imageTouchHandler);
    	setScreenListener();
    }
    
    public void setScreenListener() {
    	// The listener removes itself once a sandbox is hit, so only that sandbox takes touches
    	// until setScreenListener runs again. Returning false leaves the event unconsumed.
    	layoutTouch.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) { 
    			SandboxView sandboxView = getSandbox(event);
    			MyApplication.log("setScreenListener");
    			if (sandboxView != null) {
    				layoutTouch.setOnTouchListener(null);
    				sandboxView.bringToFront();
    				sandboxView.setListener(true);
    				layoutTouch.setOnTouchListener(null);
    			}
    			return false;
    		} 
    	});
    }
    
    // Takes the first sandbox whose bounds contain the touch point out of the map
    private SandboxView getSandbox(MotionEvent event) {
    	SandboxView sandboxView = null;
    	float x = event.getX(), y = event.getY();
    	ObjQuad foundKey = null;
    	float x1, x2, y1, y2;
    	boolean keepLooking = true;
    	// The loop visits every key, but keepLooking freezes the first match, so map iteration
    	// order decides which of several overlapping bounds wins.
    	for (ObjQuad key : mainActivity.mSandBoxes.keySet()) {
    		x1 = key.getX1();
    		x2 = key.getX2();
    		y1 = key.getY1();
    		y2 = key.getY2();
    		
    		// The comparisons are strict, so a touch exactly on an edge does not count as a hit.
    		if (keepLooking && (x1 < x) && (x2 > x) && (y1 < y) && (y2 > y)) {
    			keepLooking = false;   			
    			foundKey = key;
    		}
    	}
    	
    	if (foundKey != null) {
    		sandboxView = mainActivity.mSandBoxes.get(foundKey);
    		// The hit sandbox is taken out of the map, so later touches cannot find it again
    		// unless it is put back.
    		mainActivity.mSandBoxes.remove(foundKey);
    	}

    	return sandboxView;
    }
    
    private void initUI() {
    	imageHelper = new ImageHelper(mainActivity); 	
    	imgViewQuilt = view.findViewById(R.id.imgViewQuilt);
    	imgViewQuilt.isAnimated = false;
    	layoutQuiltView = view.findViewById(R.id.layoutQuiltView);
    	imgViewQuiltTransparency = view.findViewById(R.id.imgViewQuiltTransparency);
    	layoutTouch = view.findViewById(R.id.layoutTouch);  
    	setScreenListener();
    }
    
    private void setLastQuilt() {
		// The "lastQuilt" path is loaded if present. A missing key or an unreadable file leaves
		// the quilt image empty.
		String lastFileUsed = DataStorage.getStringFromStorage(mainActivity, "lastQuilt");
		if (lastFileUsed != null) {
			Bitmap bitmap = imageHelper.getBitmapFromFile(lastFileUsed);
			if (bitmap != null) {
				setBitmapImage(bitmap);
			}
		}
	}
    
    private void setTransparency() {
		String color = DataStorage.getStringFromStorage(mainActivity, "lastTransparency");
		if (color != null) {
			// Color.parseColor throws IllegalArgumentException if the stored string is not a
			// colour it can parse.
			imgViewQuiltTransparency.setBackgroundColor(Color.parseColor(color));
		}
	}   
    
    public void setImage(Bitmap bitmap) {
    	imgViewQuilt.setImageBitmap(bitmap);
    }
    
    public void setBitmapImage(Bitmap bitmap) {
    	imgViewQuilt.setBitmapImage(bitmap);
    }
    
    public void setImage(String filePath) {
    	imgViewQuilt.setImageFromFile(filePath);	
    }
    
    public void setTransparency(String color) {
    	// The colour is parsed before it is saved, so a string that throws is never written to
    	// "lastTransparency".
    	imgViewQuiltTransparency.setBackgroundColor(Color.parseColor(color));
    	DataStorage.saveStringInStorage(mainActivity, "lastTransparency", color);
    }
}
