/*
 * Holds stateless helpers: screen sizing, time and progress conversions, string escaping, and
 * SharedPreferences storage of the download folder and the play history. It also de-duplicates and
 * copies songs, queues downloads and loads cover art. The folder stored by savePath is read back
 * through loadPath by mDownloader and by the folder browser. mDownloader keeps the download queue
 * and the BdAPI card store in step for one Song. The play history is one Gson JSON string, so
 * saveMusic and readHistory must use the same preferences file and key.
 */
package uz.brand.muz_uz_last.helper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uz.brand.muz_uz_last.R;
import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.MusicHistory;
import uz.brand.muz_uz_last.g.response.Song;

public class Utilities {

	
	/**
	 * Returns the default display width in pixels: Display.getSize on API 13 and later, the older
	 * Display.getWidth below that. The NewApi suppression covers the getSize branch.
	 */
	@SuppressLint("NewApi")
	public Integer DisplaySize(SherlockFragmentActivity activity){
		Integer width=0;
	 Point size = new Point();
	 WindowManager w = activity.getWindowManager();

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	{
	    w.getDefaultDisplay().getSize(size);
	    width = size.x;
	}
	else
	{
	   Display d = w.getDefaultDisplay();
	   width = d.getWidth(); 
	}
	return width;
	}
	
	/**
	 * Removes from songs, and from the BdAPI store, each song whose adres is not an existing
	 * regular file; the list is changed in place. Matches are collected first and removed after
	 * the loop, because removing inside the for-each would throw ConcurrentModificationException.
	 */
	public void delete_not_exist_file(ArrayList<Song> songs,
			FragmentActivity context) {

		BdAPI bdAPI = new BdAPI(context);
		ArrayList<Song> delete_array = new ArrayList<Song>();

		for (final Song ss : songs) {
			File file = new File(ss.adres);

			if (!file.isFile()) {

				bdAPI.deleteCard(ss);
				delete_array.add(ss);
			}
		}
		for (final Song sd : delete_array) {
			songs.remove(sd);
		}

	}
/**
 * Returns two ninths of the given width using integer division, e.g. 720 gives 1440/9 = 160.
 */
public Integer findHeight(Integer Displaywidth){
	 Integer oW=0;
	Integer oX=9;
	Integer oY=2;
	 oW=(Displaywidth*oY)/oX;
	return oW;
	
    
}

/**
 * The view must already have layout params: they are changed in place and then set back so the
 * view lays out again.
 */
public void msetSize(View image,Integer w ,Integer h){
    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
	layoutParams.width = w;
	layoutParams.height = h;
	image.setLayoutParams(layoutParams);
}
	 /**
	  * Formats a duration as [h:]m:ss where only the seconds get a leading zero, e.g. 3725000 ms
	  * is 1 h, 2 min, 5 s, giving "1:2:05", and 65000 ms gives "1:05".
	  */
	 public  String milliSecondsToTimer(long milliseconds){
	        String finalTimerString = "";
	        String secondsString = "";
	         
	        // Convert total duration into time
	           int hours = (int)( milliseconds / (1000*60*60));
	           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
	           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
	           // Add hours if there
	           if(hours > 0){
	               finalTimerString = hours + ":";
	           }
	 
	           // Prepending 0 to seconds if it is one digit
	           if(seconds < 10){
	               secondsString = "0" + seconds;
	           }else{
	               secondsString = "" + seconds;}
	 
	           finalTimerString = finalTimerString + minutes + ":" + secondsString;
	 
	        // return timer string
	        return finalTimerString;
	    }
	     
	 /**
	  * Creates one directory level under external storage. mkdir does not create missing parents,
	  * so false means the directory was not made. True is returned when anything already exists at
	  * that path.
	  */
	 public static boolean createDirIfNotExists(String path) {
		    boolean ret = true;

		    File file = new File(Environment.getExternalStorageDirectory(), path);
		    if (!file.exists()) {
		        if (!file.mkdir()) {
		            ret = false;
		        }
		    }
		    return ret;
		}
	    /**
	     * Function to get Progress percentage
	     * @param currentDuration
	     * @param totalDuration
	     * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
 
        // Both durations are cut to whole seconds before dividing, e.g. 30500 of 245000 ms gives
        // 30/245*100 = 12.24, returned as 12. A total under 1000 ms makes totalSeconds zero; the
        // double division then gives NaN (0 as int) or Infinity (Integer.MAX_VALUE as int).
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
 
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
    }
	 
/**
 * Function to change progress to timer
 * @param progress -
 * @param totalDuration
 * returns current duration in milliseconds
 * */
public int progressToTimer(int progress, int totalDuration) {
    int currentDuration = 0;
    // The total is cut to whole seconds first, so progress 50 of 245000 ms gives 245*0.5 = 122.5,
    // truncated to 122 and returned as 122000.
    totalDuration = totalDuration / 1000;
    currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
    // return current duration in milliseconds
    return currentDuration * 1000;
}


public static String addSlashes(String s) {
    // Backslashes are doubled first so the backslashes added by the later replacements are not
    // doubled again. Newline, carriage return, the NUL character and single quote then become
    // backslash escapes.
    s = s.replaceAll("\\\\", "\\\\\\\\");
    s = s.replaceAll("\\n", "\\\\n");
    s = s.replaceAll("\\r", "\\\\r");
    s = s.replaceAll("\\00", "\\\\0");
    s = s.replaceAll("'", "\\\\'");
    return s;
}
/**
 * Name of the preferences file holding the download folder, relative to external storage, under
 * the key "path".
 */
public static final String SAVE_PATH="SAVE_PATH";
/**
 * Returns null until savePath has stored a value.
 */
public String loadPath(Context mContext) {
    SharedPreferences sPref = mContext.getSharedPreferences(SAVE_PATH, Context.MODE_PRIVATE);
    return sPref.getString("path",null);
}



public void savePath(String path, Context mContext) {
    SharedPreferences sPref = mContext.getSharedPreferences(SAVE_PATH, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = sPref.edit();
    ed.putString("path", path);
    // commit writes synchronously, so loadPath sees the new folder as soon as this returns.
    ed.commit();
}
///////////////////////////////////////PLAY_MUSIC_HISTORY////////////////////////
public static final String PLAY_MUSIC_HISTORY="PLAY_MUSIC_HISTORY";
public void saveMusic(MusicHistory songs, Context context) {
	SharedPreferences sPref = context.getSharedPreferences(PLAY_MUSIC_HISTORY, Context.MODE_PRIVATE);
	SharedPreferences.Editor ed = sPref.edit();
	Gson gson = new Gson();
	String json=gson.toJson(songs);
	ed.putString("MUSIC_HISTORY", json);
	ed.commit();
}

public MusicHistory loadMusic(Context context) {
	SharedPreferences sPref = context.getSharedPreferences(PLAY_MUSIC_HISTORY, Context.MODE_PRIVATE);
	return readHistory(sPref);}   


/**
 * With nothing saved, the default empty string is parsed and Gson returns null for empty input, so
 * loadMusic can return null.
 */
public MusicHistory readHistory(SharedPreferences mPrefs) {
	Gson gson = new Gson();
	String json = mPrefs.getString("MUSIC_HISTORY", "");
	MusicHistory obj = gson.fromJson(json, MusicHistory.class);
	return obj;
}

/**
 * Appends copies of songs to list, skipping any whose download_link is already there, including
 * links added earlier in the same call. Songs that share an empty or null link count as
 * duplicates, so only the first of them is kept.
 */
public void addAllOnce(ArrayList<Song> songs, ArrayList<Song> list) {
	for (Song song : songs) {
	
			addOnce(song, list);
		
	}

}

// Adds a copy of the song unless a song with the same download link is already present
public void addOnce(Song song, ArrayList<Song> list){
	// TextUtils.equals handles null and treats two null links as equal.
	for (Song saved : list) {
		if (TextUtils.equals(song.download_link, saved.download_link)) return;}
	list.add(copySong(song));
	}

/**
 * Copies each field so later changes to the copy's fields leave the source Song unchanged; the
 * String fields still point to the same immutable strings.
 */
public Song copySong(Song song){
	Song copy=new Song();
	copy.adres=song.adres;
    copy.artist=song.artist;
    copy.donwloadID=song.donwloadID;
    copy.download_link=song.download_link;
    copy.listen_link=song.listen_link;
    copy.downloaded=song.downloaded;
    copy.id=song.id;
    copy.is_like=song.is_like;
    copy.title=song.title;

return copy;}

/**
 * Toggles a song's download. A donwloadID of 0 means none is queued: a request into the saved
 * folder is enqueued and the song is stored as a new BdAPI card whose id is kept. Otherwise the
 * queued download is removed, the ID reset to 0 and the card deleted. The track is updated in
 * place in both branches.
 */
public void mDownloader(final Song track,final Context context,final ProgressBar bar){
String path_load=loadPath(context);
	DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

	if(track.donwloadID==0){
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.download_link));
				request.setDescription(track.artist);
				request.setTitle(track.title);

				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// Slashes in artist and title are replaced so each stays one file name, e.g.
				// artist "AC/DC" and title "Back" give "AC_DC - Back.mp3".
				String file_name = fileNamePart(track.artist) + " - " + fileNamePart(track.title) + ".mp3";
				request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + path_load, file_name)));
				// The ID returned by enqueue is what the else branch later passes to remove.
				track.donwloadID = manager.enqueue(request);
				// downloaded is 1 while Progress.follow runs and is reset to 0 before pushCard
				// writes the card.
				track.downloaded=1;
				track.adres = Environment.getExternalStorageDirectory()+"/"+path_load+"/"+ file_name;
				Progress.follow(track, bar, context);
				track.downloaded=0;
				BdAPI base=new BdAPI(context);
				track.id=(int)base.pushCard(track);

				
			}
			else{
				manager.remove(track.donwloadID);
				track.donwloadID=0L;
				BdAPI base=new BdAPI(context);
				base.deleteCard(track);
				
			}
			
}

/**
 * String.valueOf turns a null into the text "null" instead of throwing.
 */
private static String fileNamePart(String s) {
	return String.valueOf(s).replace('/', '_').replace('\\', '_');
}

/**
 * Reads embedded cover art from the audio at url and shows it, falling back to the logo drawable.
 * In both cases the view gets fixed 500 by 500 LinearLayout params. The retriever is released
 * before decoding because only the returned byte array is used after that.
 */
public void load_picture_from_mp3(String url,ImageView coverart){
MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(url);
        byte[] data = mmr.getEmbeddedPicture();
        try {
            mmr.release();
        } catch (IOException e) {
        }
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            coverart.setImageBitmap(bitmap);
            coverart.setAdjustViewBounds(true);
            coverart.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
        }
        else
        {
        	coverart.setImageResource(R.drawable.logo);
        	coverart.setAdjustViewBounds(true);
            coverart.setLayoutParams(new LinearLayout.LayoutParams(500, 500));}
}
////////////////////////////////////////END PLAY_MUSIC_HISTORY///////////////////

	
}
