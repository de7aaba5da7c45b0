/*
 * Opens the SQLite database named imdb at version 1 through one shared SQLiteOpenHelper and runs
 * raw SQL on it. getInstance builds the helper once from the application context and is
 * synchronized, so concurrent first calls share one helper. onCreate creates no tables. Both
 * execute and query work on the writable database.
 */
package app.inspection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class        InspectionDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "imdb";
	public static final int DATABASE_VERSION = 1;
	private static InspectionDatabaseHelper mInstance = null;
	
	/**
	 * The application context is kept rather than the caller's context, so the static helper holds
	 * no activity.
	 */
	public static synchronized InspectionDatabaseHelper getInstance(final Context context) 
	{
		if (mInstance == null) 
			mInstance = new InspectionDatabaseHelper(context.getApplicationContext());			
		return mInstance;
	}
	
	private InspectionDatabaseHelper(final Context context)	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);	        
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		db.close();
	}
		
	/**
	 * For statements whose rows are not needed; the cursor is stepped once, so the statement runs,
	 * and then closed.
	 */
	public void execute(final String qry, final String[] params) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final Cursor cursor = db.rawQuery(qry , params);
		cursor.moveToFirst();
		cursor.close();
	}	

	/**
	 * The caller owns the returned cursor and must close it; params fill the ? placeholders in
	 * order.
	 */
	public Cursor query(final String qry, final String[] params) {
		final SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery(qry , params);
	}
}
