/*
 * Runs a chain of dialogs and handlers that ends in downloading a per-user tab-separated tag file
 * and rebuilding the Patterns and Tags tables from it. initDownloadProcess asks for an email and
 * saves it as "userName", then shows a disclaimer; confirming passes through downloadDisclaimer
 * and startDownload, which starts BuildDb. BuildDb downloads and parses the file on a background
 * thread, filling the shared patternMap and lineCount, and rewrites both tables in batches. It
 * then reports to buildDatabase and to the constructor's handler. buildDatabase either shows a
 * no-patterns notice or starts the image progress notification, which ends in imageSaved
 * restarting from StartUpActivity.
 */
package com.pelrino.designer.Helpers;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrino.designer.App.Constants;
import com.pelrino.designer.App.MainActivity;
import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.App.StartUpActivity;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.Objs.ObjTag;
import com.pelrino.designer.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class PatternDownloader {

    /**
     * Must be a MainActivity by the time the download finishes, since buildDatabase and imageSaved
     * cast it to one.
     */
    private Context context;
    private MyApplication myApplication;
    private NotificationHelper mNotificationHelper;
    private Handler textFileDownloaderHandler;
    /**
     * Lines read by the last parse, reset when parsing starts; buildDatabase reads it on the main
     * thread after BuildDb finishes to decide whether anything came back.
     */
    private int lineCount = 0;
    /**
     * Maps each trimmed pattern name to its id, which is the line number where the name first
     * appears; replaced at the start of each download and written to the Patterns table.
     */
    HashMap<String, Integer> patternMap = new HashMap<String, Integer>();
    private String notificationTitle;
    private String notificationData;

    public PatternDownloader(Context contextRef, Handler handler) {
        context = contextRef;
        myApplication = (MyApplication) context.getApplicationContext();
        mNotificationHelper = new NotificationHelper(context);
        textFileDownloaderHandler = handler;
    }

    /**
     * Only opens the first dialog; every later step runs from a handler when the user answers, so
     * this returns at once.
     */
    public void initDownloadProcess() {
	getUserName();
    }

    private void getUserName() {
	Handler userInputHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		String userInput = msg.obj.toString();

		// Only non-empty input is saved and moves on to the disclaimer; empty input ends the chain
		// with nothing downloaded.
		if (userInput != null && userInput.length() > 0) {
		    DataStorage.saveStringInStorage(context, "userName", userInput);

		    getDownloadDisclaimer();
		}
	    }
	};

	String header = context.getResources().getString(R.string.innova_designer_enter_email);
	String details = context.getResources().getString(R.string.innova_designer_enter_email_details);
	String strHint = "email account";
	String btnStringText = "Get My Patterns";
	String btnCancelText = "Cancel";

	myApplication.getUserInput(context, header, details, strHint, btnStringText, btnCancelText, userInputHandler);
    }

    /**
     * On what 1 the user name in obj starts BuildDb, with buildDatabase as the handler that
     * receives its result; any other what value is ignored.
     */
    Handler startDownload = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		Toast.makeText(context, "Downloading patterns", Toast.LENGTH_LONG).show();
		String user = (String) msg.obj;
		BuildDb buildDb = new BuildDb(context, user, buildDatabase);
		buildDb.execute();
		break;
	    }
	}
    };

    private void getDownloadDisclaimer() {
	Handler userInputHandler = new Handler() {
	    // Whatever message the response dialog delivers is forwarded as what 1, so the download
	    // proceeds whenever this handler is called.
	    @Override
	    public void handleMessage(Message msg) {
		Message newMsg = new Message();
		newMsg.what = 1;

		downloadDisclaimer.sendMessage(newMsg);
	    }
	};

	String header = "Downloading Patterns";
	String details = context.getResources().getString(R.string.innova_designer_download_disclaimer);
	String btnStringText = "Continue";
	String btnCancelText = "Cancel";

	myApplication.getUserResponse(context, header, details, btnStringText, btnCancelText, userInputHandler);
    }

    /**
     * Reads the name back from storage rather than passing it along, so startDownload always gets
     * the value getUserName saved.
     */
    Handler downloadDisclaimer = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		Message newMsg = new Message();
		newMsg.obj = DataStorage.getStringFromStorage(context, "userName");
		newMsg.what = 1;

		startDownload.sendMessage(newMsg);
		break;
	    }
	}
    };

    /**
     * Receives BuildDb's Boolean result in obj. A lineCount of 0 means no lines were read from the
     * tag file, so only a notice is shown; otherwise a true result loads the patterns through
     * MainActivity and hands them to a progress notification that signals imageSaved.
     */
    Handler buildDatabase = new Handler() {
	public void handleMessage(Message msg) {
	    if (lineCount == 0) {
		// The notice needs no follow-up, so the response is ignored.
		Handler userInputHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    }
		};

		String header = "No Patterns Found?";
		String details = context.getResources().getString(R.string.innova_designer_no_patterns_found);
		String btnStringText = "Ok";
		String btnCancelText = "Cancel";

		myApplication.getUserResponse(context, header, details, btnStringText, btnCancelText, userInputHandler);
	    } else {
		Boolean isBuilt = (Boolean) msg.obj;

		if (isBuilt) {
		    ArrayList<ObjPattern> patterns = ((MainActivity) context).getPatterns(context, Color.BLACK);

		    // A new helper is made because the one used by BuildDb was already marked completed in
		    // onPostExecute.
		    mNotificationHelper = new NotificationHelper(context);

		    mNotificationHelper.createProgressNotification(context.getResources()
			    .getString(R.string.app_name), "Downloading Patterns", R.drawable.ic_launcher, patterns, imageSaved);
		}
	    }
	}
    };

    Handler imageSaved = new Handler() {
	// Runs once the progress notification reports; the dialog cannot be dismissed, so OK is the
	// only way on, and it finishes MainActivity and starts StartUpActivity afresh.
	public void handleMessage(Message msg) {
	    Toast toast = Toast.makeText(context, "Patterns downloaded.", Toast.LENGTH_LONG);
	    toast.show();

	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

	    alertDialogBuilder.setTitle("DOWNLOAD PROCESS STATUS");
	    alertDialogBuilder
	    .setMessage(
		"Finishing download process, please allow time for completion.  pattern images will load from cloud until all images have been successfully downloaded.")
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			// if this button is clicked, close
			// current activity and restart from the start-up screen

			((MainActivity) context).finish();

			Intent intent = new Intent(context, StartUpActivity.class);

			context.startActivity(intent);

		    }
		});

	    // create alert dialog
	    AlertDialog alertDialog = alertDialogBuilder.create();

	    // show it
	    alertDialog.show();
	}
    };

    /**
     * Background task that downloads the tag file for one user, rebuilds the Patterns and Tags
     * tables from it and posts a Boolean result to the given handler.
     */
    public class BuildDb extends AsyncTask<Void, Integer, Boolean> {
	Handler handler;
	String user;
	ProgressDialog progressDialog;
	DefaultHttpClient httpclient;
	DbConnector myDb;
	String rootPath;
	String textFile = "tags.txt";
	String urlForTextFile;
	String localTextFile;
	Context context;

	public BuildDb(Context context, String user, Handler handler) {

	    this.context = context;
	    this.handler = handler;
	    this.user = user;

	    httpclient = new DefaultHttpClient();

	    rootPath = myApplication.getPatternsDirectory().getPath();

	    urlForTextFile = "http://www.quiltcloud.example/appftp/" + user + "/" + textFile;
	    // The local copy keeps the remote file name inside the patterns directory, so each run
	    // overwrites the previous file.
	    localTextFile = rootPath + "/" + textFile;

	    rootPath = myApplication.getPatternsDirectory().getPath();

	    createDb();
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();

	    notificationTitle = context.getResources().getString(R.string.app_name);
	    notificationData = "Downloading Pattern Information";

	    // Runs on the UI thread before doInBackground, showing a download notification that
	    // onPostExecute later marks completed.
	    mNotificationHelper.createNotification(notificationTitle, notificationData, Notification.FLAG_AUTO_CANCEL,
		    android.R.drawable.stat_sys_download);
	}

	private void createDb() {
	    myDb = new DbConnector(context, "InnovaDesigner", "Patterns");

	    myDb.close();
	}

	/**
	 * Streams the response body to localTextFile in 1 KB chunks and returns true once copied; any
	 * I/O failure is thrown instead, and doInBackground treats that as a failed download.
	 */
	private boolean downloadTextFile() throws IOException {
	    myApplication.log("downloadTextFile() " + urlForTextFile);
	    myApplication.log("save to " + localTextFile);

	    URL url = new URL(urlForTextFile);
	    // create the new connection
	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

	    // set up some things on the connection
	    urlConnection.setRequestMethod("GET");
	    // No request body: output on would turn the GET into a POST.
	    urlConnection.setDoOutput(false);

	    // and connect!
	    urlConnection.connect();

	    // set the path where we want to save the file
	    localTextFile = myApplication.getPatternsDirectory().getPath() + "/" + textFile;

	    // this will be used to write the downloaded data into the file we
	    // created, and this in reading the data from the internet; both are
	    // closed when done or on an error
	    try (FileOutputStream fileOutput = new FileOutputStream(new File(localTextFile));
		 InputStream inputStream = urlConnection.getInputStream()) {

		// create a buffer...
		byte[] buffer = new byte[1024];
		int bufferLength = 0;

		// read returns -1 at end of stream, which ends the copy.
		while ((bufferLength = inputStream.read(buffer)) > 0) {
		    fileOutput.write(buffer, 0, bufferLength);
		}
	    }

	    return true;
	}

	/**
	 * Each line is a pattern name followed by tab-separated tags; lines without a tab still count
	 * in lineCount but add nothing. Ids come from the line number of a name's first appearance, so
	 * "Star\ta\tb", "Leaf\tc", "Star\td" give Star id 1 with tags a, b, d and Leaf id 2 with tag
	 * c. Returns null if reading fails.
	 */
	private ArrayList<ObjTag> getTagListFromTextFile() {
	    lineCount = 0;
	    myApplication.log("readFile() " + localTextFile);

	    ArrayList<ObjTag> tagList = new ArrayList<ObjTag>();

	    myApplication.log("patternCache init");

	    InputStream instream = null;

	    // open the file for reading
	    try {
		instream = new FileInputStream(localTextFile);

		// if file the available for reading
		boolean eof = false;

		if (instream != null) {
		    // prepare the file for reading
		    InputStreamReader inputreader = new InputStreamReader(instream);
		    BufferedReader buffreader = new BufferedReader(inputreader);

		    // read every line of the file into the line-variable, on
		    // line at the time
		    do {
			String line = buffreader.readLine();

			if (line != null) {
			    myApplication.log(line);
			    ++lineCount;

			    // pattern name followed by tab-separated tags
			    String[] lineData = line.split("\\t");

			    if (lineData.length > 1) {
				int id = lineCount;
				String name = lineData[0].trim();

				// A repeated name reuses its first id, so its tags from later lines join the same
				// pattern.
				if (patternMap.containsKey(name)) {
				    id = patternMap.get(name);
				} else {
				    patternMap.put(name, id);
				}

				for (int t = 1; t < lineData.length; t++) {
				    String tag = lineData[t];

				    ObjTag objTag = new ObjTag(id, name, tag);

				    tagList.add(objTag);
				}
			    }
			} else {
			    eof = true;
			    myApplication.log("line is NULL");
			}

		    } while (!eof);
		}
	    } catch (Exception e) {
		// Any read error discards the partial list, which doInBackground then reports as an import
		// failure.
		tagList = null;
		myApplication.log("ERROR " + e.getMessage().toString());
	    } finally {
		try {
		    instream.close();
		    myApplication.log("END OF FILE");
		} catch (IOException e) {
		    e.printStackTrace();
		    tagList = null;
		    myApplication.log("ERROR " + e.getMessage().toString());
		}
	    }

	    if (tagList == null) {
		myApplication.log("TAGS ARE NULL");
	    }

	    return tagList;
	}

	/**
	 * Recreates Tags with a primary key on (_id, tag), so a tag repeated for one pattern is
	 * dropped by INSERT OR IGNORE.
	 */
	private void insertTagList(ArrayList<ObjTag> listOfTags) {
	    ArrayList<ObjTag> tagList = new ArrayList<ObjTag>();

	    myDb = new DbConnector(context, "InnovaDesigner", "Tags");
	    myDb.executeSql("DROP TABLE Tags");
	    myDb.executeSql("CREATE TABLE Tags (_id INTEGER NOT NULL, tag TEXT NOT NULL, PRIMARY KEY (_id, tag));");
	    myDb.close();

	    for (int t = 0; t < listOfTags.size(); t++) {
		ObjTag objTag = listOfTags.get(t);

		tagList.add(objTag);

		// Since t starts at 0, the first batch holds only the first tag and each later batch ends
		// at the next multiple of SQL_TRANSACTION_MAX; with a limit of 3 the batches are tag 0,
		// tags 1 to 3, tags 4 to 6, and the remainder is flushed after the loop.
		if (t % Constants.SQL_TRANSACTION_MAX == 0) {
		    insertTags(tagList);

		    tagList = new ArrayList<ObjTag>();
		}
	    }

	    if (tagList.size() > 0) {
		insertTags(tagList);
	    }
	}

	/**
	 * Same batching as insertTagList, counting map entries with i; rows go out in HashMap
	 * iteration order, which does not follow the ids.
	 */
	private void insertPatternList(HashMap<String, Integer> patternMap) {
	    ArrayList<ObjPattern> patternList = new ArrayList<ObjPattern>();

	    myDb = new DbConnector(context, "InnovaDesigner", "Patterns");
	    myDb.executeSql("DROP TABLE Patterns");
	    myDb.close();

	    int i = 0;

	    for (Map.Entry<String, Integer> pattern : patternMap.entrySet()) {
		String name = pattern.getKey();
		int id = pattern.getValue();

		ObjPattern objPattern = new ObjPattern(id, name, null, null, null, 0, 0);

		patternList.add(objPattern);

		if (i % Constants.SQL_TRANSACTION_MAX == 0) {
		    insertPatterns(patternList);

		    patternList = new ArrayList<ObjPattern>();
		}

		++i;
	    }

	    if (patternList.size() > 0) {
		insertPatterns(patternList);
	    }
	}

	/**
	 * Builds one multi-row INSERT OR IGNORE for the batch; quotes are doubled for SQL string
	 * literals, spaces in the cloud path become %20, and every row starts with isLocal 0.
	 */
	private void insertPatterns(ArrayList<ObjPattern> patternList) {
	    String sql = "";

	    sql += "INSERT OR IGNORE INTO Patterns(_id, name, cloudPath, isLocal) VALUES ";

	    String values = "";

	    for (int i = 0; i < patternList.size(); i++) {
		ObjPattern objPattern = patternList.get(i);

		int _id = objPattern.getId();
		String name = objPattern.getName();
		String cloudPath = "http://www.quiltcloud.example/appftp/" + user + "/" + name + ".png";
		cloudPath = cloudPath.replace("'", "''");
		cloudPath = cloudPath.replace(" ", "%20");

		String value = "(" + _id + ",'" + name.replace("'", "''") + "','" + cloudPath + "',0),";

		myApplication.log("saving name = '" + name + "'");

		values += value;
	    }

	    // Removes the trailing comma; the list is never empty here because callers only flush
	    // after adding an item.
	    values = values.substring(0, values.length() - 1);

	    sql += values + ";";

	    myApplication.log(sql);

	    myDb = new DbConnector(context, "InnovaDesigner", "Patterns");
	    myDb.executeSql(sql);
	    myDb.close();
	}

	/**
	 * Same single-statement form as insertPatterns, with tag quotes doubled.
	 */
	private void insertTags(ArrayList<ObjTag> tagList) {
	    String sql = "";

	    sql += "INSERT OR IGNORE INTO Tags(_id, tag) VALUES ";

	    String values = "";

	    for (int i = 0; i < tagList.size(); i++) {
		ObjTag objTag = tagList.get(i);

		int _id = objTag.getId();
		String tag = objTag.getTag().replace("'", "''");

		String value = "(" + _id + ",'" + tag + "'),";

		myApplication.log(value);

		values += value;
	    }

	    values = values.substring(0, values.length() - 1);

	    sql += values + ";";

	    myDb = new DbConnector(context, "InnovaDesigner", "Tags");
	    myDb.executeSql(sql);
	    myDb.close();
	}

	private void insertTagsOLD(ArrayList<ObjTag> tagList) {
	    String sql = "";

	    sql += "INSERT OR IGNORE INTO Patterns(name, tag, cloudPath, localPath, isLocal) VALUES ";

	    String values = "";

	    for (int i = 0; i < tagList.size(); i++) {
		ObjTag objTag = tagList.get(i);

		String name = objTag.getName().replace("'", "''");
		String tag = objTag.getTag().replace("'", "''");
		String cloudPath = "http://www.quiltcloud.example/appftp/" + user + "/" + name + ".png";
		cloudPath = cloudPath.replace("'", "''");
		cloudPath = cloudPath.replace(" ", "%20");

		String localPath = "";

		String value = "('" + name.replace("'", "''") + "','" + tag.replace("'", "''") + "','" + cloudPath + "','"
		+ localPath + "',0),";

		myApplication.log(value);

		values += value;
	    }

	    values = values.substring(0, values.length() - 1);

	    sql += values + ";";

	    myApplication.log("INSERT ALL ");
	    myApplication.log(sql);

	    myDb = new DbConnector(context, "InnovaDesigner", "Patterns");
	    myDb.executeSql(sql);
	    myDb.close();
	}

	/**
	 * Rewrites Patterns even when the tag list turns out empty or null; the result is false if the
	 * download threw or no tags were parsed.
	 */
	protected Boolean doInBackground(Void... unused) {
	    patternMap = new HashMap<String, Integer>();

	    Boolean fileDownloaded = false;
	    Boolean status = true;

	    try {
		fileDownloaded = downloadTextFile();
	    } catch (IOException e) {
		e.printStackTrace();
		status = false;
	    }

	    if (fileDownloaded) {
		// read tags and pattern names from the downloaded file
		ArrayList<ObjTag> allTags = getTagListFromTextFile();

		// update Patterns Table with patterns list
		insertPatternList(patternMap);

		// update Tags Table with tags list
		if (allTags != null && allTags.size() > 0) {
		    insertTagList(allTags);
		} else {
		    status = false;
		    myApplication.log("Error... Problem importing tag list!");
		}

	    } else {
		status = false;
		myApplication.log("Error... Problem downloading tag file!");
	    }

	    return status;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);

	    progressDialog.setTitle("Copying Quilts to Local Folder\nSaving Quilt#" + (values[0] + 1));
	    progressDialog.setProgress(values[0] + 1);
	}

	/**
	 * Runs on the UI thread: the result goes to buildDatabase first, then what 1 goes to the
	 * handler given to the constructor.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
	    super.onPostExecute(result);

	    if (progressDialog != null) {
		progressDialog.dismiss();
	    }

	    mNotificationHelper.completed();

	    if (handler != null) {
		Message msg = new Message();
		msg.obj = result;

		handler.sendMessage(msg);
	    }

	    if (textFileDownloaderHandler != null) {
		textFileDownloaderHandler.sendEmptyMessage(1);
	    }
	}
    }
}
