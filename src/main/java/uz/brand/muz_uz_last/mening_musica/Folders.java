/*
 * Browses the device folders, starting at the download folder saved in Utilities. It lists
 * subfolders and .mp3 files, and turns the files of the current folder into Song objects for the
 * hosting activity. fill rebuilds both the adapter rows and songList each time the folder changes,
 * so they always describe the same folder. Tapping a folder or the ".." row calls fill again.
 * Tapping a file finds its index in songList by path and sends the list and index to folderEvent.
 */
package uz.brand.muz_uz_last.mening_musica;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uz.brand.muz_uz_last.FileArrayAdapter;
import uz.brand.muz_uz_last.R;
import uz.brand.muz_uz_last.g.response.Item;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MSingltone;
import uz.brand.muz_uz_last.helper.Utilities;

public class Folders extends Fragment {
	onFoldersEventListener someEventListener;
	ListView lvSimple;
	Utilities utils;
	MSingltone ms;
	private File currentDir;
	private FileArrayAdapter adapter;
	/**
	 * Only names ending exactly in this lowercase suffix are shown as files; parce_name relies on
	 * it being four characters long.
	 */
	private String mp3Pattern = ".mp3";
	View pred_pos=null;
	ProgressBar pb;
	String path_load="";
	/**
	 * Replaced on every fill so it holds only the current folder's files, in the same sorted order
	 * as the rows.
	 */
	private ArrayList<Song> songList=new ArrayList<Song>();
	
	public interface onFoldersEventListener {
        public void folderEvent(ArrayList<Song> songList,int pos);
    }
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            someEventListener = (onFoldersEventListener)activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
	        }
	    }
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ms=MSingltone.getInstance();
			utils=new Utilities();
			// The start folder is external storage plus the saved relative path.
			path_load=Environment.getExternalStorageDirectory()+ "/" + utils.loadPath(getActivity());
			currentDir = new File(path_load);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View	rootView = inflater.inflate(R.layout.empty_listview, container, false);
          lvSimple = (ListView) rootView.findViewById(R.id.listView1);
          RelativeLayout content_ll=(RelativeLayout)rootView.findViewById(R.id.content_ll);
  		RelativeLayout main_ll=(RelativeLayout)rootView.findViewById(R.id.main_ll);
  		main_ll.setVisibility(View.GONE);
  		content_ll.setVisibility(View.VISIBLE);
          // lvSimple must be found before fill runs, since fill sets the adapter on it.
          fill(currentDir);
          
  		pb=(ProgressBar)rootView.findViewById(R.id.progressBar1);
  		pb.setVisibility(View.GONE);

		 lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent,
		 View view, int position, long id) {
		Item o = adapter.getItem(position);
		// The image string works as the row type: the two directory values navigate, and anything
		// else is treated as a song.
		if (o.getImage().equalsIgnoreCase("directory_icon") ||
		o.getImage().equalsIgnoreCase("directory_up")) {
        currentDir = new File(o.getPath());
        fill(currentDir);
		 }
		 else {
		 songPicked(view, o);
		      }
		 }
		 });
		return rootView;
		}
		 
		public void songPicked(View view,Item o){
		   	 // Matches the tapped row to songList by absolute path.
		   	 int pos=song_position(o);
		   someEventListener.folderEvent(songList, pos);
		     }

		private void fill(File f) {
		// listFiles returns null for a path that is not a readable directory. The for-each then
		// throws, the catch swallows it, and only the ".." row is shown.
		File[] dirs = f.listFiles();
		this.getActivity().setTitle("Current Dir: " + f.getName());
		List<Item> dir = new ArrayList<Item>();
		List<Item> fls = new ArrayList<Item>();
		try {
		 for (File ff : dirs) {
		 if (ff.isDirectory()) {
		 
		 File[] fbuf = ff.listFiles();
		 int buf = 0;
		 if (fbuf != null) {
		buf = fbuf.length;
		 } else
		buf = 0;
		String num_item = String.valueOf(buf);
		// The count is of all entries in the subfolder, not only .mp3 files; 0 reads "0 item" and
		// any other count uses "items".
		if (buf == 0)
		num_item = num_item + " item";
		else
		num_item = num_item + " items";
		dir.add(new Item(ff.getName(), num_item, ff.getAbsolutePath(),
		"directory_icon", 1));
		 }  
		 else {
		if (ff.getName().endsWith(mp3Pattern))
		fls.add(new Item(ff.getName(), ff.length() + " Byte", ff
		.getAbsolutePath(), "file_icon", 0));
		 }
		 }
		 } catch (Exception e) {
		e.toString();
		 }
		 // Folders and files are sorted separately in Item's own order, then files follow folders.
		 Collections.sort(dir);
		 Collections.sort(fls);
		 dir.addAll(fls);
		 create_songList(fls);
		 // The ".." row is added unless the folder is named sdcard or has no parent.
		 if (!f.getName().equalsIgnoreCase("sdcard") && f.getParent() != null)
		dir.add(0, new Item("..", "Parent Directory", f.getParent(),
		 "directory_up", 1));
		 adapter = new FileArrayAdapter(getActivity(),R.layout.file_view, dir);
		 lvSimple.setAdapter(adapter);
		}
		 
		/**
		 * Builds local Songs with no download link, no download ID, downloaded 1 and not liked.
		 * Because the links are all "", Utilities.addOnce would keep only the first of them.
		 */
		public void create_songList(List<Item> fls){
			songList=new ArrayList<Song>();
			for (Item ff : fls) {
				Song song=new Song();
				String parts[]=parce_name(ff.getName());
				song.artist=parts[0];
				song.title=parts[1];
				song.donwloadID=0L;
				song.downloaded=1;
				song.download_link="";
				song.adres=ff.getPath();
				song.is_like=0;
				songList.add(song);
			}
			
		}

		/**
		 * Splits at the first '-' into artist and title, trims both and turns underscores into
		 * spaces. The title drops the last four characters, the ".mp3". E.g. "Artist_Name -
		 * Song.mp3" gives "Artist Name" and "Song". Without a dash, the whole name, extension
		 * included, becomes the artist and the title is "<unknown>".
		 */
		public String[] parce_name(String ss){
			String parts[]=new String[2];
			int index=ss.indexOf("-");
			if(index!=-1){
				parts[0]=ss.substring(0, index).trim();
				parts[0]=parts[0].replace("_", " ");
				// Callers pass only names ending in ".mp3", so index+1 never exceeds length-4 and
				// substring cannot fail here.
				parts[1]=ss.substring(index+1,ss.length()-4).trim();
				parts[1]=parts[1].replace("_", " ");
			
			}
			else{ parts[0]=ss; 
			      parts[1]="<unknown>";}
			
			return parts;
		}
		
		public int song_position(Item o){
			int i;
			for(i=0;i<songList.size();i++){
				if(songList.get(i).adres.equalsIgnoreCase(o.getPath())) return i;
			}
			// A path that is not in the list falls back to index 0, the first song.
			return 0;
			
		}
}
