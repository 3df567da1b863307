/*
 * Keeps a read-only SQLite database that is a copy of the bundled asset "db.mp3", stored as the
 * file "db" in the app's files directory. On construction, createDatabase compares the copy's
 * version_table entry with the app's versionCode. If the two differ or the file cannot be opened,
 * it copies the asset over the file. openDatabase then opens the copy read-only and holds it for
 * getDB(). The SQLiteOpenHelper callbacks are empty because the file is opened directly with
 * SQLiteDatabase.openDatabase rather than through the helper.
 */
package com.dorlator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager extends SQLiteOpenHelper 
{
	/**
	 * Set by openDatabase and closed in close(); stays null until openDatabase succeeds.
	 */
	private SQLiteDatabase myDataBase; 
 
	private final Context myContext;

	public SQLiteDatabase getDB() {
		return myDataBase;
	}
	
	/**
	 * Returns an empty path when no Context was given, so later opens and copies get "" instead of
	 * a real file.
	 */
	private String getDBFilename()
	{
		String path = "";
		if (myContext != null)
		{
			File file = new File(myContext.getFilesDir(), "db");
			path = file.getAbsolutePath();
		}
		return path;
	}
 
    /**
     * Order matters: createDatabase must refresh the file before openDatabase opens it.
     */
    public DBManager(Context context, String dbname) 
    {
    	super(context, dbname, null, 1);
        this.myContext = context;
        try 
        {
        	createDatabase();
        	openDatabase();
        } 
        catch (IOException e) {}
    }	

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}	

    /**
     * Returns true only when the first row's version string equals the app's versionCode as text,
     * for example versionCode 7 against a stored "7". If the package lookup fails, appVer stays
     * "1". The comparison is on strings, so "07" does not match "7".
     */
    private boolean checkDBVersion(SQLiteDatabase db)
    {
        String appVer = "1";
        try 
        {
        	appVer = Integer.toString(myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode);
        } 
        catch (PackageManager.NameNotFoundException e) {}        
        if (db == null) return false;
        String query = "SELECT version FROM version_table WHERE component = 'db'";
        Cursor c = db.rawQuery(query, new String[] {});
        if (c == null) return false;
        if (!c.moveToFirst()) { c.close(); return false; }
       	int count = c.getCount();
       	if (count < 1)
       	{
       		c.close();
       		return false;
       	}
       	// Only the first row is compared; any further rows with component 'db' are ignored.
       	String dbVer = c.getString(0);
       	if (dbVer.equals(appVer))
       	{
       		c.close();
       		return true;
       	}
       	else
       	{
       		c.close();
       		return false;
       	}
    }
    
    /**
     * A missing file, an unreadable file or a missing version_table makes the open or query throw
     * SQLiteException, which leaves versionMatch false and so triggers a copy.
     */
    private boolean checkDatabase()
    {
    	SQLiteDatabase checkDB = null;
    	boolean versionMatch = false;

    	try
    	{
    		checkDB = SQLiteDatabase.openDatabase(getDBFilename(), null, SQLiteDatabase.OPEN_READONLY);
    		versionMatch = checkDBVersion(checkDB);
    	}
    	catch(SQLiteException e){}
    	// The probe connection is always closed here, whether or not the version check succeeded.
    	if(checkDB != null) checkDB.close();
    	return versionMatch;
    }
 
    /**
     * Overwrites any existing file at getDBFilename() with the raw bytes of the asset.
     */
    private void copyDatabase() throws IOException
    {
    	InputStream myInput = myContext.getAssets().open("db.mp3");
    	String outFileName = getDBFilename();
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[4096];
    	int length;
    	// Copies in chunks of up to 4096 bytes until read returns 0 or -1 at end of stream.
    	while ((length = myInput.read(buffer))>0)
    		myOutput.write(buffer, 0, length);
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    public void openDatabase() throws SQLException
    {
    	String myPath = getDBFilename();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
 
    /**
     * Closes the copy opened by openDatabase first, then the helper's own state.
     */
    @Override
	public synchronized void close() 
    {
    	if(myDataBase != null)
    		myDataBase.close();
    	super.close();
	}
    
    /**
     * A copy failure is rethrown as an Error, not as the declared IOException, so it reaches the
     * caller unchecked.
     */
    public void createDatabase() throws IOException
    {
    	boolean dbExist = checkDatabase();
    	if (!dbExist)
    		try 
    		{ 
    			copyDatabase(); 
    		} 
    		catch (IOException e) 
    		{ 
    			throw new Error("Error copying database");	
    		}
    }
 
}
