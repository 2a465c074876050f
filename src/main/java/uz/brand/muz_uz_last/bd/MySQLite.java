/*
 * SQLiteOpenHelper for the MUZUZ database, which holds the Songs table used by BdAPI and a
 * DownloadedSong table. onCreate builds both tables for a new file, onUpgrade adds listen_link to
 * Songs for older files, and getDb opens the file directly by path and caches the handle.
 */
package uz.brand.muz_uz_last.bd;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class MySQLite extends SQLiteOpenHelper {
	static final int DB_VERSION = 3000;
	// database name
	private static final String DB_NAME = "MUZUZ";
	/*
	  * Table
	 */
	public static final String TN_SONGS = "Songs";
	private String DB_PATH = null;
	public SQLiteDatabase database;
	public MySQLite(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		String prog = context.getPackageName();
		DB_PATH = String.format("//data//data//%s//databases//", prog);
	}
	/**
	 * public opening function this can now be called from other classes
	 */
	public SQLiteDatabase getDb() {
		String fullPath = DB_PATH + DB_NAME;
		File dbFile = new File(DB_PATH + DB_NAME);
		// Returns null until the file exists; once opened, the same handle is reused on later
		// calls.
		if (dbFile.exists()) {
			if (database==null) {
				database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
			}
			return database;
		}
		return null;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database file exists, so new installs get listen_link here and skip
		// onUpgrade.
		db .execSQL("create table Songs (" +
			"id integer primary key autoincrement," +
			"artist text," +
			"title text," +
			"download_link text," +
			"listen_link text," +
			"adres text," +
			"downloaded integer," +
			"donwloadID integer," +
			"is_like integer" +
			");");
		
		db.execSQL("create table DownloadedSong (" +
				"id integer primary key autoincrement," +
				"artist text," +
				"title text," +
				"downloaded integer," +
				"donwloadID integer," +
				"download_link text" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs this ALTER; if Songs already has listen_link, SQLite throws and
		// the error is only logged, so the upgrade still completes.
		try {
            db.execSQL("ALTER TABLE "+ TN_SONGS +" ADD COLUMN listen_link TEXT;");
        } catch (SQLException e) {
            Log.i("ADD COLUMN listen_link", "listen_link already exists");
        }
	}


}
