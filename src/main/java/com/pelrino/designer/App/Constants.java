/*
 * Collects the app's fixed values in one class with no logic: the server base address, storage
 * folder paths, stored-setting keys, database and table names, image source codes, intent bundle
 * keys, menu and dialog text, and gesture and touch codes. Other classes read these by name. For
 * example, ObjPatternAdapter passes IMAGE_FROM_URL to choose loading a picture from a web address.
 */
package com.pelrino.designer.App;

public class Constants {
	
    public static final String TAG = "InnovaDesigner";
    
    /**
     * Ends in a slash, so a relative file name can be appended directly.
     */
    public static final String WEB_INNOVA_SERVER = "http://www.quiltapp.example/appftp/";

	// Error Codes
    public static final int SUCCESS=1;
    
	// SD Card Folder
    public static final String DATA_QUILTS = "InnovaDesigner/quilts";
    /**
     * These folder paths are relative and share one root folder; nothing here fixes the base
     * directory they sit under.
     */
    public static final String DATA_PATTERNS = "InnovaDesigner/patterns";
    public static final String DATA_MY_GALLERY = "InnovaDesigner/gallery";
    public static final String DATA_DOWNLOAD = "InnovaDesigner/download";
    /**
     * The cache folder sits inside the quilts folder, so any file action on the whole quilts tree
     * also reaches the cache.
     */
    public static final String DATA_QUILTS_CACHE = "InnovaDesigner/quilts/cache";
    
    // Storage Settings
    public static final String DATA_STORE_LAST_TRANSPARENCY = "lastTransparency";
    /**
     * Keys for stored settings; a value saved under one of these can only be read back with the
     * same key string.
     */
    public static final String DATA_STORE_LAST_QUILT = "lastQuilt";
    public static final String DATA_STORE_USER = "userName";
    
    // Message Box Fields
    public static final String SHARE_TEXT = "shareText";

	/**
	 * Name of the store that holds the stored data; the keys above are looked up in whatever store
	 * uses this name.
	 */
	public static final String DATA_XML = "storedData";
    
    //SQL Database Fields
	public static final String DB = "InnovaDesigner";
    /**
     * Table names inside the database named by DB; renaming one points the code at a different
     * table.
     */
    public static final String QUILTS_TABLE = "Quilts";
    public static final String TAG_TABLE = "Tags";
    public static final String PATTERN_TABLE = "Patterns";
    public static final int SQL_TRANSACTION_MAX = 200;

	// Image Sizes
    public static final int THUMBNAIL_SIZE = 250;
        
	// Image Grid Fields
    public static final int GRID_COLUMN = 1;
    /**
     * GRID_COLUMN and GRID_ROW are distinct codes, 1 and 2, so they can be told apart when passed
     * as a single int.
     */
    public static final int GRID_ROW = 2;
    public static final int BITMAP_CACHE_SIZE = 200;

	// Cache Threads
    public static final int CMD_GET_BITMAP = 16; 
    
	// Image Source 
	public static final int IMAGE_FROM_FILE = 0;
	/**
	 * Image source codes are 0 for file, 1 for URL, 2 and 3 for the two media stores; each value
	 * is used once, so a new source needs an unused number.
	 */
	public static final int IMAGE_FROM_MEDIA_STORE_IMG = 2;
	public static final int IMAGE_FROM_MEDIA_STORE_MUSIC = 3;
	public static final int IMAGE_FROM_URL = 1;
	/**
	 * The DRAWABLE codes reuse 0 and 1 as their own separate set, so they must not be compared
	 * with the IMAGE codes.
	 */
	public static final int DRAWABLE_FROM_FILE = 0;
	public static final int DRAWABLE_FROM_BITMAP = 1;

	// Intent Bundle Keys
	public static final String BUNDLE_KEY_ROWS = "rows";
	public static final String BUNDLE_KEY_COLS = "cols";
	/**
	 * Sender and receiver of an intent must use these same key strings, or the extra reads back as
	 * missing.
	 */
	public static final String BUNDLE_KEY_OBJ_PATTERN_IMAGE = "ObjPatternImage";
    
    // Menu Options
	public static final String LIST_SELECT_A_QUILT = "Select a Quilt";
    public static final String LIST_SELECT_A_PATTERN = "Select a Pattern";
    public static final String LIST_QUILT_TRANSPARENCY = "Quilt Transparency";
    public static final String LIST_TRANSPARENCY_0 = "0% Transparent";
    /**
     * Each transparency label is followed by its matching _COLOR string, written as eight hex
     * digits with alpha first.
     */
    public static final String LIST_TRANSPARENCY_0_COLOR = "#00000000";
    public static final String LIST_TRANSPARENCY_25 = "25% Transparent";
    public static final String LIST_TRANSPARENCY_25_COLOR = "#44FFFFFF";
    public static final String LIST_TRANSPARENCY_50 = "50% Transparent";
    public static final String LIST_TRANSPARENCY_50_COLOR = "#88FFFFFF";
    public static final String LIST_TRANSPARENCY_75 = "75% Transparent";
    public static final String LIST_TRANSPARENCY_75_COLOR = "#CCFFFFFF";
    public static final String LIST_TRANSPARENCY_100 = "100% Transparent";
    public static final String LIST_TRANSPARENCY_100_COLOR = "#FFFFFFFF";
    public static final String LIST_CLEAR_CURRENT = "Clear Current Design";
    public static final String LIST_GET_PATTERNS_FROM_CLOUD = "Get Patterns from Cloud";
    public static final String LIST_SAVE_TO_MY_GALLERY = "Save to My Innova Gallery";
    public static final String LIST_IMAGE_CAPTURE = "Camera";
    public static final String LIST_IMAGE_GALLERY = "Gallery";
    public static final String LIST_IMAGE_CANCEL = "Cancel";
    public static final String LIST_BACK_TO_PATTERNS = "Back to Pattern View";
    public static final String LIST_BACK_TO_QUILTS = "Back to Quilt View";
    /**
     * This label differs from LIST_BACK_TO_QUILTS only by the capital T in "To", so a
     * case-sensitive string compare treats them as two items.
     */
    public static final String LIST_BACK_NO_SELECTION = "Back To Quilt View";
    public static final String LIST_IMAGE_DELETE = "Delete Image";
    public static final String LIST_EDIT_MY_QUILTS = "Edit My Quilts";
    public static final String LIST_REPEAT_RESIZE = "Repeat/Resize Pattern";
    /**
     * APP_LAUNCHED and INNOVA_DISCLAIMER_STATUS are key names, not text shown to the user.
     */
    public static final String APP_LAUNCHED = "AppLaunched";
    public static final String ARE_YOU_SURE_CLEAR = "Are you sure you want to clear the current design?";
    public static final String ARE_YOU_SURE_FINISH = "Are you sure you want to exit without saving your design?";
    public static final String DESIGN_CLEARED = "Clearing Design";
    public static final String DESIGN_NOT_CLEARED = "Design has not been cleared.";
    public static final String INNOVA_DISCLAIMER_STATUS = "InnovaDisclaimerStatus";
    /**
     * Three lines of welcome text joined with newline characters, so they show as three separate
     * lines.
     */
    public static final String INNOVA_WELCOME_MSG = "Welcome to Innova Designer!\n" +
    												"Loading default quilts to your gallery.\n" + 
    												"Please be patient.";
    /**
     * Folder name inside the app's assets, separate from the DATA_QUILTS storage path.
     */
    public static final String ASSETS_QUILTS = "quilts";
    
    // Gesture Detection
    public static final int SWIPE_LEFT = 0;
    /**
     * Swipe and click codes run from 0 to 5, one value each, so any one code names exactly one
     * gesture.
     */
    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_UP = 2;
    public static final int SWIPE_DOWN = 3;
    public static final int SWIPE_CLICK = 4;
    public static final int SWIPE_LONG_CLICK = 5;
    
    // Touch Motions
    public static final int TOUCH_DRAG = 1;
    /**
     * Touch modes start at 1, leaving 0 free to mean that neither drag nor zoom is active.
     */
    public static final int TOUCH_ZOOM = 2;
	    	
}
