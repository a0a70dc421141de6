package torremex.sudoku;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The schema comes from a prebuilt asset file with this same name, which copyDataBase places
	 * under the app's database directory.
	 */
	private static final String DB_NAME = "database_sudoku4";
	private static final String DATABASE_TABLE = "puzzle";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_DIFF = "difficulty";
	public static final String KEY_PUZZLE = "puzzle";
	public static final String KEY_PUZZLE_FULL = "puzzle_full";
	
	public static final String KEY_PUZZLE_NAME = "name";
	public static final String KEY_PUZZLE_STATUS = "status";
	public static final String KEY_PUZZLE_CURRENT = "current";
	public static final String KEY_PUZZLE_TIME = "time";
	public static final String KEY_PUZZLE_SMALL = "small";
	
	public static final String TABLE_CUSTOM = "custom";
	
	private static final String CREATE_CUSTOM = "create table if not exists custom(_id integer primary key autoincrement, name text not null, puzzle text not null, puzzle_full text not null, status integer not null, current text, time integer, small text);";
	private static final String drop = "drop table custom";
	private final Context myContext;
	
	private SQLiteDatabase myDataBase; 

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
	public DatabaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the helper never builds or migrates tables
		// itself.
		super(context,DB_NAME,null,1);
        this.myContext = context;
	}
	
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
 
    	boolean dbExist = checkDataBase();
 
    	if(dbExist){
    		//do nothing - database already exist
    	}else {
    		//By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase().close();
 
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		throw new Error("Error copying database");
        	}
    	}
 
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
    		// Opening a missing file throws SQLiteException, which leaves checkDB null and makes
    		// the method return false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(myContext.getDatabasePath(DB_NAME));
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop; each chunk is at most 1024 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    /**
     * Must run before any query or update method, because myDataBase is set only here; those
     * methods otherwise dereference null.
     */
    public void openDataBase() throws SQLException{
    	//Open the database
    	String myPath = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    /**
     * myDataBase is opened apart from the helper, so it must be closed here as well as through
     * super.close.
     */
    @Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * "if not exists" makes repeated calls harmless.
	 */
	public void createCustomTable() {
	    myDataBase.execSQL(CREATE_CUSTOM);
	}
	
	/**
	 * The cursor is positioned on its first row. If nothing matches, it is empty and moveToFirst
	 * returns false; the caller closes it.
	 */
	public Cursor getPuzzle(int diff, int id) {
	    
	    Cursor mCursor =

	            myDataBase.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
	                    KEY_DIFF, KEY_ID, KEY_PUZZLE, KEY_PUZZLE_FULL }, KEY_DIFF + " = " + diff + " and " + KEY_ID + " = " + id, null,
	                    null, null, null, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;

	    }
	
	public void insertCustomPuzzle(String name, String puzzle, String puzzle_full) {
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_PUZZLE_NAME, name);
		cv.put(KEY_PUZZLE, puzzle);
		cv.put(KEY_PUZZLE_FULL, puzzle_full);
		cv.put(KEY_PUZZLE_STATUS, 0);
		// A new game starts with its current grid equal to the given puzzle, status 0 and time 0.
		cv.put(KEY_PUZZLE_CURRENT, puzzle);
		cv.put(KEY_PUZZLE_TIME, 0l);
		cv.put(KEY_PUZZLE_SMALL, smallString());
		
		myDataBase.insert(TABLE_CUSTOM, null, cv);
		
	}
	
	public void updateCustomPuzzle(int id, int status, String current, long time, String small) {
		
		// 0 - game not yet resumed (new custom game)
		// 1 - game resumed, but still not solved
		// 2 - game solved
		
		String where = "_id=?";
		String[] whereArgs = {String.valueOf(id)};

		ContentValues cv = new ContentValues();
		cv.put(KEY_PUZZLE_STATUS, status);
		cv.put(KEY_PUZZLE_CURRENT, current);
		cv.put(KEY_PUZZLE_TIME, time);
		cv.put(KEY_PUZZLE_SMALL, small);
		
		myDataBase.update(TABLE_CUSTOM, cv, where, whereArgs);
	}
	
	public void resetCustomPuzzle(int id) {
		Cursor c = getCustomPuzzle(id);
		
		String where = "_id=?";
		String[] whereArgs = {String.valueOf(id)};
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_PUZZLE_STATUS, 0);
		// Column 2 of the custom table is puzzle, so the current grid goes back to the original
		// givens.
		cv.put(KEY_PUZZLE_CURRENT, c.getString(2));
		c.close();
		cv.put(KEY_PUZZLE_TIME, 0l);
		cv.put(KEY_PUZZLE_SMALL, smallString());
		
		myDataBase.update(TABLE_CUSTOM, cv, where, whereArgs);
	}
	
	public Cursor selectAllCustomPuzzles() {
		return myDataBase.rawQuery("select * from " + TABLE_CUSTOM + " order by " + KEY_PUZZLE_NAME, null);
	}
	
	public Cursor getCustomPuzzle(int id) {
		 
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ");
		builder.append(TABLE_CUSTOM);
		builder.append(" where ");
		builder.append(KEY_ROWID);
		builder.append("=");
		builder.append(id);
		
      	Cursor cursor = myDataBase.rawQuery(builder.toString(), null);

      	if (cursor != null) {
      		cursor.moveToFirst();
      	}
      	return cursor;
  }
	
	public void removeCustomPuzzle(int id) {
		String where = KEY_ROWID + "=?";
		String[] whereArgs = {String.valueOf(id)};
		
		myDataBase.delete(TABLE_CUSTOM, where, whereArgs);
	}
	
	/**
	 * Builds 9 * 9 * 9 = 729 zeros, one per row, column and candidate value.
	 */
	private String smallString() {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				for (int k = 0; k < 9; k++) {
					sb.append(0);
				}
			}
		}
		
		return sb.toString();
	}
}
