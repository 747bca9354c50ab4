package com.pelrino.designer.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelrino.designer.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a named SQLite database and, when given a table name, creates that table from column lists
 * held in resources.
 */
public class DbConnector extends SQLiteOpenHelper {

    // Directory of the application database, read from resources.
    private String DB_PATH = "";

    private String Database = "";
    private String Table = "";
    private String stringData = "";
    private int intData = -1;
    private String whereField = "";
    private String whereStringValue = "";
    private int whereIntValue = -1;
    private String tempString = "";
    private String[] FieldArray;
    private String[] DataTypeArray;

    private SQLiteDatabase db;
    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access
     * to the application assets and resources.
     *
     * @param context
     */
    public DbConnector(Context context) {
        // A null name gives an in-memory database. DB_PATH and Database stay empty.
        super(context, null, null, 2);
        this.myContext = context;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access
     * to the application assets and resources.
     *
     * @param context
     */
    public DbConnector(Context context, String sDbName) {
        // Version 2 is passed, but onUpgrade is empty, so a version change alters no schema.
        super(context, sDbName, null, 2);
        this.myContext = context;
        // checkDataBase opens DB_PATH + Database, so the path resource must end with a separator.
        DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
        Database = sDbName;
        try {
            createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access
     * to the application assets and resources.
     *
     * @param context
     */
    public DbConnector(Context context, String sDbName, String sTable) {
        super(context, sDbName, null, 2);
        this.myContext = context;
        DB_PATH = myContext.getResources().getString(R.string.DatabasePath);
        Database = sDbName;
        Table = sTable;
        try {
            createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only "Patterns", "Tags" and "Quilts" get columns. Any other name leaves db unopened
        // until open() is called.
        setFields();
    }

    /**
     * Loads the column names and types of the current table and creates it if needed.
     */
    private void setFields() {
        FieldArray = null;
        DataTypeArray = null;
        if ("Patterns".equals(Table)) {
            FieldArray = myContext.getResources().getStringArray(R.array.Patterns);
            DataTypeArray = myContext.getResources().getStringArray(R.array.PatternsDataTypes);
            initializeTable();
        } else if ("Tags".equals(Table)) {
            FieldArray = myContext.getResources().getStringArray(R.array.Tags);
            DataTypeArray = myContext.getResources().getStringArray(R.array.TagsDataTypes);
            initializeTable();
        }else if ("Quilts".equals(Table)) {
            FieldArray = myContext.getResources().getStringArray(R.array.Quilts);
            DataTypeArray = myContext.getResources().getStringArray(R.array.QuiltsDataTypes);
            initializeTable();
        } else {
            Log.v("InnovaDesigner", "No TableFound");
        }
    }

    /**
     * Check whether table exists
     *
     * @return boolean
     */
    public boolean isTableExists() {
        boolean isValid = false;
        // Stays false until open() or a table setup has set db.
        if (Table != null && db != null) {
            if (db.isOpen()) {
                Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", Table});
                if (c.moveToFirst()) {
                    int count = c.getInt(0);
                    c.close();
                    return count > 0;
                }
            } else {
                return false;
            }
        }
        return isValid;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     *
     * @param sDataBaseName
     * @param sFullInternalPathOfDb
     * @throws IOException
     */
    public void copyDb(String sDataBaseName, String sFullInternalPathOfDb) throws IOException {
        //SQLite has to Open first and then we can Input the Db
        getReadableDatabase();

        // The getReadableDatabase call above makes the helper create the database file and its
        // directory, which this copy then overwrites.
        // Both streams are closed when done or on an error.
        try (InputStream myInput = myContext.getAssets().open(sDataBaseName);
             OutputStream myOutput = new FileOutputStream(sFullInternalPathOfDb)) {

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Stops on the first read that returns 0 or -1. Every byte read before that is written.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }

    }

    /**
     * Copies your database from your local input-folder passed as inputstream.
     * This is done by transferring byte stream.
     *
     * @param inputDb,
     * @param sFullInternalPathOfDb
     * @throws IOException
     */
    public void copyDb(InputStream inputDb, String sFullInternalPathOfDb) throws IOException {
        //SQLite has to Open first and then we can Input the Db
        getReadableDatabase();

        // The caller's stream is closed here as well, when done or on an error.
        try (InputStream myInput = inputDb;
             OutputStream myOutput = new FileOutputStream(sFullInternalPathOfDb)) {

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates an empty database on the system if it doesn't exist yet.
     */
    public void createDatabase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
            //do nothing - database already exist
        } else {
            //By calling this method an empty database will be created into the default system path
            this.getReadableDatabase();
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + Database;
            // Opening read-only fails with SQLiteException when the file is absent, and that
            // failure is the only signal that the file is missing.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    public DbConnector open() throws SQLException {
        db = this.getWritableDatabase();
        return this;
    }

    public void initializeTable() {

        //SEGREGATE WITH COMMA SEPARATED (addressLine3 varchar2(40),)
        for (int i = 0; i < FieldArray.length; i++) {
            // DataTypeArray needs at least as many entries as FieldArray. Example: fields {name,
            // isLocal} with types {TEXT, INTEGER} build "name TEXT, isLocal INTEGER, ".
            tempString = tempString + FieldArray[i] + " " + DataTypeArray[i] + ", ";
        }
        //REMOVING THE LAST CHAR
        tempString = tempString.substring(0, tempString.length() - 2);
        //APPENDING THE RESULT
        tempString = Table + "(" + tempString + "); ";

        // For the example the result is "Patterns(name TEXT, isLocal INTEGER); ". An empty
        // FieldArray makes the two-character trim throw.
        this.open();
        // IF NOT EXISTS leaves an existing table and its columns unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tempString);
    }

    public void executeSql(String sql) {
        // Needs db to be set first, by open() or by a table constructor.
        db.execSQL(sql);
    }

    public void dropTable(String Table) {
        this.open();
        // Without IF EXISTS this throws when the table is absent.
        db.execSQL("DROP TABLE " + Table);
    }


    public void addColumn(String sColumnName, String sDataType) {
        // Alters the constructor's table, not one passed in.
        String sql = "ALTER TABLE " + Table + " ADD COLUMN " + sColumnName + " " + sDataType;
        db.execSQL(sql);
    }

    public Cursor getCustomRow(String sql) throws SQLException {
        Cursor cur = db.rawQuery(sql, null);

        if (cur != null) {
            // For an empty result moveToFirst fails, so callers should check getCount before
            // reading.
            cur.moveToFirst();
        }
        return cur;
    }
}
