/*
 * Lists patterns filtered by the spinner tag, the search text and the chosen colour. Tapping a
 * pattern loads its bitmap, either from a local path or by download, and recolours it. The bitmap
 * is then scaled and fitted to the column and row grid within the screen, and handed to the main
 * activity's quilt view in a Bundle. The list queries and the grid maths share the fields
 * currentColor, lastTag, columnCount, rowCount and scaledPercent. The grid dialogs run in a fixed
 * chain: columns, then rows, then scale.
 */
package com.pelrino.designer.App;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrino.designer.Adapters.ObjPatternAdapter;
import com.pelrino.designer.Adapters.StringAdapter;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Helpers.NotificationHelper;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.Objs.ObjPatternImage;
import com.pelrino.designer.R;

import java.util.ArrayList;

public class FragmentPatternDesign extends Fragment implements View.OnClickListener {
	private MainActivity mainActivity;
	private View view;	
	private LinearLayout layoutTagListings;
	private TextView txtGridSettings, txtBlack, txtRed, txtOrange, txtYellow, txtGreen, txtBlue, txtPurple, txtWhite;
	private ListView listView;
	private Spinner spinnerTags;
	private EditText edtSearch;
	/**
	 * Grid counts start at 1 and the scale at 100 percent, so a pattern tapped before any grid
	 * choice is laid out as a single copy at its own size.
	 */
	private int columnCount = 1, rowCount = 1, currentColor, scaledPercent = 100;
	private ImageHelper imageHelper;
	/**
	 * lastTag holds the tag most recently applied to the list. A name search reuses it, and a
	 * colour change refreshes the list with it.
	 */
	private String lastPatternFolder = "", lastTag = "", currentTag;
	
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
    	view = inflater.inflate(R.layout.fragment_pattern_view, container, false);
    	// Set before the list is filled, because every pattern query filters by currentColor.
    	currentColor = mainActivity.getResources().getColor(R.color.black);
    	initUI();
    	setGridText();
    	fillSpinnerView();
    	return view;
    }
    
    private void initUI() {
    	imageHelper = new ImageHelper(mainActivity);
    	
    	txtGridSettings = view.findViewById(R.id.txtGridSettings);
    	layoutTagListings = view.findViewById(R.id.layoutTagListings);
    	layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
    	txtBlack = view.findViewById(R.id.txtBlack);
    	txtRed = view.findViewById(R.id.txtRed);
    	txtOrange = view.findViewById(R.id.txtOrange);
    	txtYellow = view.findViewById(R.id.txtYellow);
    	txtGreen = view.findViewById(R.id.txtGreen);
    	txtBlue = view.findViewById(R.id.txtBlue);
    	txtPurple = view.findViewById(R.id.txtPurple);
    	txtWhite = view.findViewById(R.id.txtWhite);
    	
    	edtSearch = view.findViewById(R.id.edtSearch);
    	edtSearch.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);
    	edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Any other action returns false,
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    fillListViewByName(edtSearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    	
    	listView = view.findViewById(R.id.listView);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            	final ObjPattern objPattern = (ObjPattern) av.getAdapter().getItem(position);
            	// The local load and the download both deliver their Bitmap as msg.obj to this
            	// handler, so one block serves both paths. A null obj means the image is not yet
            	// available.
            	Handler bitmapHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                    	Bitmap bMap = (Bitmap)msg.obj;
                    	if (bMap != null) {
                    		Bitmap coloredBitmap = imageHelper.changeColor(bMap, objPattern.getColor());
                    		
                    		// The scale percent becomes a factor, e.g. 125 gives 1.25.
                    		float scale = scaledPercent / 100f;
                    		Matrix transform = new Matrix();
                    		transform.reset();
                    		transform.postTranslate(-coloredBitmap.getWidth() / 2f, -coloredBitmap.getHeight() / 2f);
                    		transform.postScale(scale, scale);
            		    	// The translate only moves the content, so the new bitmap's size is
            		    	// the scaled size. For example, 100x80 at 1.2 gives 120x96.
            		    	Bitmap resizedBitmap = Bitmap.createBitmap(coloredBitmap, 0, 0, coloredBitmap.getWidth(), coloredBitmap.getHeight(), transform, false);
            		    	
            		    	// Triple the scaled size is the starting tile size: 120x96 becomes
            		    	// 360x288.
            		    	int width = resizedBitmap.getWidth() * 3;
            		    	int height = resizedBitmap.getHeight() * 3;
            		    	
            		    	// Only the dimensions of the scaled bitmap are used here. The resize
            		    	// starts again from coloredBitmap.
            		    	resizedBitmap = imageHelper.getResizedBitmap(coloredBitmap, width, height);
            		    	
            		    	// When the columns overflow the screen width, the tile width is shrunk
            		    	// to fit with a 25-pixel margin. For example, 4 columns of 360 on a
            		    	// 1080-wide screen is 1440 > 1080, so width = (1080 - 25) / 4 = 263 by
            		    	// integer division.
            		    	if ((columnCount * width) > mainActivity.intScreenWidth)  {
            		    		width = (mainActivity.intScreenWidth - 25) / columnCount;
            		    		resizedBitmap = imageHelper.getResizedBitmap(coloredBitmap, width, height);
            		    	}  
            		    	
            		    	// Rows may use at most four fifths of the screen height, computed with
            		    	// integer division first. A 1920-high screen gives 384 * 4 = 1536, so
            		    	// 5 rows of 288 (1440) fit and the height is kept.
            		    	int heightRef = (mainActivity.intScreenHeight / 5) * 4;
            		    	if ((rowCount * height) > heightRef) {        		    		
            		    		height = (heightRef - 25) / rowCount;
            		    		resizedBitmap = imageHelper.getResizedBitmap(coloredBitmap, width, height);
            		    	}  
            		    	
            		    	System.gc();
            		    	
            		    	ObjPatternImage objPatternImage = new ObjPatternImage(resizedBitmap, 0, 0, width, height, scale, 0, objPattern.getColor());
            		    	
            		    	Bundle bundle = new Bundle();
            		    	// The quilt fragment's handleBundle reads the "ObjPatternImage" key.
            		    	// "cols" and "rows" carry the grid counts alongside it.
            		    	bundle.putSerializable("ObjPatternImage", objPatternImage);
            		    	bundle.putInt("cols", columnCount);
            		    	bundle.putInt("rows", rowCount);            		    	
            		    	
            				mainActivity.showQuiltView(bundle);
                    	} else {
                    		Toast.makeText(mainActivity, objPattern.getName() + " currently unavailable, please wait until image is downloaded from server or restart download process if problem continues", Toast.LENGTH_LONG).show();
                    	}                        
                   }
            	};
            	  
            	// isLocal is an int flag, and only the value 1 means the image is stored locally.
            	// The local bitmap is still posted through the handler, so it is processed later
            	// on the message queue, the same way a download is.
            	if (objPattern.isLocal() == 1) {
            		Message msg = new Message();
                	msg.obj = MyApplication.convertStringToBitmap(objPattern.getLocalPath());
            		bitmapHandler.sendMessage(msg);
            	} else {
            		NotificationHelper notificationHelper = new NotificationHelper(mainActivity);
                    NotificationHelper.DownloadBitmapTask downloadBitmapTask = notificationHelper.new DownloadBitmapTask(objPattern, bitmapHandler);
                    downloadBitmapTask.execute();
            	}
            }
    	});
    	
    	spinnerTags = view.findViewById(R.id.spinnerTags);    
    	spinnerTags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
            public void onItemSelected(AdapterView<?> av, View selectedItemView, int position, long myID) {    			
    			String tag = (String) av.getAdapter().getItem(position);    			
    			// This records the tag and then refreshes the list. If search text is present, the
    			// name search still takes precedence over the tag.
    			fillListView(tag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
						
            }
        });
    	
    	txtGridSettings.setOnClickListener(this);
    	txtBlack.setOnClickListener(this);
    	txtRed.setOnClickListener(this);
    	txtOrange.setOnClickListener(this);
    	txtYellow.setOnClickListener(this);
    	txtGreen.setOnClickListener(this);
    	txtBlue.setOnClickListener(this);
    	txtPurple.setOnClickListener(this);
    	txtWhite.setOnClickListener(this);
    }
    
    private void fillSpinnerView() {
    	ArrayList<String> tags = mainActivity.getAllTags(mainActivity);
    	StringAdapter adapter = new StringAdapter(mainActivity, R.layout.simple_spinner_text, R.id.textView, tags, Color.BLACK);
    	spinnerTags.setAdapter(adapter);
    }
    
    private void fillListViewByTag(String tag) {
    	// The tag-only listing also records its tag, so a later name search stays within it.
    	lastTag = tag;
    	ArrayList<ObjPattern> patterns = mainActivity.getPatterns(mainActivity, tag, currentColor);
    	ObjPatternAdapter adapter = new ObjPatternAdapter(mainActivity, R.layout.listview_row, R.id.txtData, patterns);
    	listView.setAdapter(adapter);
    }
    
    private void fillListView(String tag) {
    	lastTag = tag;
    	fillListView();
    }
    
    private void fillListViewByName(String name) {
    	// The name search is narrowed by the last tag and the current colour, not by the name
    	// alone.
    	ArrayList<ObjPattern> patterns = mainActivity.getPatternsByName(mainActivity, name, lastTag, currentColor);
    	ObjPatternAdapter adapter = new ObjPatternAdapter(mainActivity, R.layout.listview_row, R.id.txtData, patterns);
    	listView.setAdapter(adapter);
    }
    
    private void fillListView() {
    	// Search text wins over the tag, and an empty tag with no text leaves the list unchanged.
    	// The length test runs on the untrimmed text, so input of only spaces still runs a name
    	// search, with "".
    	if ((edtSearch.getText() != null) && (edtSearch.getText().toString().length() > 0)) {
    		fillListViewByName(edtSearch.getText().toString().trim());
    	} else if ((lastTag != null) && (lastTag.length() > 0)) {
    		fillListViewByTag(lastTag);
    	}
    }
    
    private void setGridText() {
		// Shows, for example, "3 x 2, 110%".
		txtGridSettings.setText(columnCount + " x " + rowCount + ", " + scaledPercent + "%");
	}

	@Override
	public void onClick(View view) {
		// Each colour swatch sets the filter colour, sets the list backdrop and reloads the list
		// with the current search or tag. Yellow and white get a gray backdrop; every other colour
		// gets white.
		switch (view.getId()) {
			case R.id.txtBlack:
				currentColor = mainActivity.getResources().getColor(R.color.black);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtRed:
				currentColor = mainActivity.getResources().getColor(R.color.red);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtOrange:
				currentColor = mainActivity.getResources().getColor(R.color.orange);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtYellow:
				currentColor = mainActivity.getResources().getColor(R.color.yellow);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.gray));
				fillListView();
				break;
			case R.id.txtGreen:
				currentColor = mainActivity.getResources().getColor(R.color.green);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtBlue:
				currentColor = mainActivity.getResources().getColor(R.color.blue);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtPurple:
				currentColor = mainActivity.getResources().getColor(R.color.purple);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
				fillListView();
				break;
			case R.id.txtWhite:
				currentColor = mainActivity.getResources().getColor(R.color.white);
				layoutTagListings.setBackgroundColor(mainActivity.getResources().getColor(R.color.gray));
				fillListView();
				break;
			case R.id.txtGridSettings:
				// The grid text starts the dialog chain at columns. Rows and scale follow from it.
				showGridOptions(Constants.GRID_COLUMN);
				break;
		}		
	}
	
	/**
	 * intType GRID_COLUMN asks for columns and then opens itself with GRID_ROW for rows, which then
	 * opens the scale dialog. Any other value gives a title with no direction, and picking an item
	 * does nothing.
	 */
	public void showGridOptions(final int intType) {
		// The picked position 0 to 4 maps to a count of 1 to 5 through position + 1.
		final CharSequence[] items = {"1", "2", "3", "4", "5"};
	    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	    String across_down = "";
	    switch (intType) {
		    case Constants.GRID_COLUMN:
		    	across_down = "ACROSS";
		    	break;
		    case Constants.GRID_ROW:
		    	across_down = "DOWN";
		    	break;
	    }
	    builder.setTitle("REPEATING PATTERN \nHow many copies " + across_down);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int position) {    	
	        	switch (intType) {
	        		case Constants.GRID_COLUMN:
	        			columnCount = position + 1;
	        			showGridOptions(Constants.GRID_ROW);
	        			break;
	        		case Constants.GRID_ROW:
	        			rowCount = position + 1;
	        			showScaleOptions();
	        			break;
	        	}
	        	// This runs after every pick, so the summary updates between dialogs, before the
	        	// scale is chosen.
	        	setGridText();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public void showScaleOptions() {
		// Each label is parsed to an int, so only digit strings belong in this list.
		final CharSequence[] items = {"100", "105", "110", "115", "120", "125", "130", "135", "140", "145", "150"};
	    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	    builder.setTitle("REPEATING PATTERN \nWhat percent should the patter be stretched or scaled by?");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int position) {
	        	String selectedPercent = items[position].toString();
		    	// The numeric check guards parseInt, so a label that isn't a number leaves
		    	// scaledPercent and the summary unchanged.
		    	if (MyApplication.isNumeric(selectedPercent)) {
		    		scaledPercent = Integer.parseInt(selectedPercent);
		    		setGridText(); 
		    	}
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public void showPatternToolOptions() {
		// Commands are dispatched by comparing label text case-insensitively. Any label changed
		// here must be changed in the comparisons below as well.
		final CharSequence[] items = {"Repeat/Resize Pattern", "Clear Current Design", "Get Patterns from Cloud", "Back to Quilt View", "Back to Pattern View"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	    builder.setTitle("Pattern Tools \nSelect a command");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            String selected = items[item].toString();
	            if (selected.equalsIgnoreCase("Repeat/Resize Pattern")) {
	            	showGridOptions(Constants.GRID_COLUMN);
	            } else if (selected.equalsIgnoreCase("Clear Current Design")) {
	            	mainActivity.clearCurrentImage();
	            } else if (selected.equalsIgnoreCase("Get Patterns from Cloud")) {
	            	mainActivity.getPatternsFromCloud();
	            } else if (selected.equalsIgnoreCase("Back to Quilt View")) {
	            	mainActivity.showQuiltView();
	            } else if (selected.equalsIgnoreCase("Back to Pattern View")) {
	            	mainActivity.showPatternDesignView();
	            }
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
