package uz.brand.muz_uz_last.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uz.brand.muz_uz_last.g.response.DownloadedSong;
import uz.brand.muz_uz_last.g.response.Song;

public class BdAPI {
	public static final String TN_SONGS = "Songs";
	public static final String ARTIST = "artist";
	public static final String ID = "id";
	public static final String NAME_SONG = "title";
	public static final String DOWNLOADED = "downloaded";
	public static final String IS_LIKE = "is_like";
	public static final String DOWNLOAD_LINK = "download_link";
	public static final String DOWNLOAD_ID = "donwloadID";
	public static final String ADRES = "adres";
	public static final String LISTEN_LINK = "listen_link";
	
	private SQLiteDatabase sqlite;
	private Context context;
	public BdAPI(Context context) {
		this.context = context;
	}

	/**
	 * get fields names from object
	 * @param type object whose public fields are read
	 * @return array of field name
	 */
	private String[] getFieldsNames(Object type){
		Class<? extends Object> T = type.getClass();
		Field[] flds = T.getFields();
		String[] fields = new String[flds.length];
		for (int i=0;i<flds.length;i++){
			fields[i]= flds[i].getName();											
		}
		return fields;
	}
	public <T> ArrayList<T> getData(String TN, String selection, Object type){
		return getData(TN, selection, type, null);
	}
	public <T> ArrayList<T> getData(String TN, String selection, Object type, String orderBy){
		//get field names by helper from object type!!!
		String[] fields = getFieldsNames(type);
		//get class	 by param object
		Class<? extends Object> T = type.getClass();
		// open the connection to the database
		MySQLite dh = new MySQLite(context);
		sqlite= dh.getWritableDatabase();
		//select object from database
		Cursor cursor = sqlite.query(TN,                      // The table to query
			fields,                                          // The array of columns to return (pass null to get all)
			selection,                                       // The columns for the WHERE clause
			null,                                            // The values for the WHERE clause
			null,                                            // don't group the rows
			null,                                            // don't filter by row groups
			orderBy                                          // The sort order
		);
		cursor.moveToFirst();
		ArrayList<T> objects = new ArrayList<T>();
		if(!cursor.isAfterLast())
		{
		    do
		    {
		        try {
					objects.add(parse((T) T.newInstance(), cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }while (cursor.moveToNext());
		}
		cursor.close();
		sqlite.close();
		dh.close();
		return objects;
	}
	/**
	 * Parse data to real object with Class/Field Reflection and Generic
	 * @param realObject object whose public fields are filled
	 * @param cursor row to read the values from
	 * @return Object realObject
	 */    
	@SuppressWarnings("unchecked")
	private <T> T parse(T realObject, Cursor cursor) {

		Class<? extends Object> T = realObject.getClass();
		Field[] flds = T.getFields();
		String[] cnames = cursor.getColumnNames();   
		for(int i=0;i < cnames.length; i++ ) {
			String vName = cnames[i];
			for (int j=0;j<flds.length;j++ ) {
				try {
					if(flds[j].getName().equalsIgnoreCase(vName)){
						if(flds[j].getType()==String.class){
							flds[j].set(realObject,cursor.getString(cursor.getColumnIndex(vName)));
							break;
						}else if(flds[j].getType()==Integer.class){
							flds[j].set(realObject,cursor.getInt(cursor.getColumnIndex(vName)));
							break;
						}else if(flds[j].getType()==Long.class){
							flds[j].set(realObject,cursor.getLong(cursor.getColumnIndex(vName)));
							break;
						}else if(flds[j].getType()==Float.class){
							flds[j].set(realObject,cursor.getFloat(cursor.getColumnIndex(vName)));
							break;		
						}else if(flds[j].getType()==Boolean.class){
							flds[j].set(realObject,cursor.getInt(cursor.getColumnIndex(vName))>0);
							break;
						}else if(flds[j].getType()==java.sql.Timestamp.class){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
							Date d=sdf.parse(cursor.getString(cursor.getColumnIndex(vName)));
							Timestamp t = new Timestamp(d.getTime());
							flds[j].set(realObject,t);						
							break;
						}
					}
				} catch (Exception e) {

					Log.e("objectMaper",e.getLocalizedMessage());
				}
			}
		}
		return realObject;
	}

	// actually write the song in BD
	public long pushCard(Song song) {
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ARTIST, song.artist);
		cv.put(NAME_SONG, song.title);
		cv.put(IS_LIKE, song.is_like);
		cv.put(DOWNLOADED, song.downloaded);
		cv.put(DOWNLOAD_LINK, song.download_link);
		cv.put(LISTEN_LINK, song.listen_link);
		cv.put(DOWNLOAD_ID, song.donwloadID);
		cv.put(ADRES, song.adres);
		long id = sqlite.insert(TN_SONGS, null, cv);
		sqlite.close();
		dh.close();
		return id;
	}

	// delete song from BD


	public void deleteCard(Song song) {
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		sqlite.delete(TN_SONGS, ID + "=" + song.id.toString(), null);
		sqlite.close();
		dh.close();
	}
	public long pushDS(DownloadedSong song) {
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ARTIST, song.artist);
		cv.put(NAME_SONG, song.title);
		cv.put(DOWNLOADED, song.downloaded);
		cv.put(DOWNLOAD_LINK, song.download_link);
		cv.put(DOWNLOAD_ID, Long.valueOf(song.donwloadID));
		long id = sqlite.insert(TN_SONGS, null, cv);
		sqlite.close();
		dh.close();
		return id;
	}
	public void deleteDS(DownloadedSong song) {
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		sqlite.delete(TN_SONGS, ID + "=" + song.id.toString(), null);
		sqlite.close();
		dh.close();
	}

	// change field in BD

	
	public void change_field(Song song, String field, Integer value){
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		sqlite.update(TN_SONGS, cv, ID + "=" + song.id.toString(), null);
		sqlite.close();
		dh.close();
		
	}
	public void change_fieldDS(DownloadedSong song, String field, Integer value){
			MySQLite dh = new MySQLite(context);
			sqlite = dh.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(field, value);
			sqlite.update(TN_SONGS, cv, ID + "=" + song.id.toString(), null);
			sqlite.close();
			dh.close();
			
		}

	public Song searchInDB(String link) {
		MySQLite dh = new MySQLite(context);
		sqlite = dh.getWritableDatabase();
		// the link is bound as a parameter instead of being pasted into the SQL
		String qs = "SELECT * FROM Songs r WHERE (r.download_link LIKE ('%' || ? || '%'))";
        Cursor cursor = sqlite.rawQuery(qs, new String[]{String.valueOf(link)});
        cursor.moveToFirst();
        Song song = parse(new Song(), cursor);
        cursor.close();
        sqlite.close();
        dh.close();
        if (song.id==null) {
        	return null;
		}
        return song;
	}

}
