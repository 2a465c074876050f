/*
 * A settings screen with two tappable rows built by createView, each told apart by an Integer tag.
 * Tag 0 shows the music folder under external storage and opens FileListview in R.id.content, on
 * the back stack. Tag 1 clears the listening history by passing null to utils.saveMusic and shows
 * a confirmation dialog.
 */
package uz.brand.muz_uz_last;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import uz.brand.muz_uz_last.helper.Utilities;

public class Sozlovlar extends Fragment implements View.OnClickListener{
	public static final String TAG = Sozlovlar.class.getSimpleName();
	public static Sozlovlar newInstance() {
		Sozlovlar fr = new Sozlovlar();
		return fr;
	}

	ListView lvSimple;
     Utilities utils;
	 String   path_load="";
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils=new Utilities();
    	path_load=utils.loadPath(getActivity());
	}
	 
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     setHasOptionsMenu(true);
		 View v = inflater.inflate(R.layout.sozlovlar,
	                container, false);
		 
		
		 LinearLayout ll=(LinearLayout)v.findViewById(R.id.settings_ll);
		 

		 // The folder shown is the external storage root plus the saved relative path, read again
		 // here each time the view is built.
		 createView(ll, "Папка музыки", Environment.getExternalStorageDirectory()+"/"+utils.loadPath(getActivity()), 0);
		 createView(ll, "Очистить историю", "историю прослушивания", 1);
		 

		 
		 
	     
	     return v;
	 }

     public void createView(LinearLayout ll,String s1,String s2,int tag){
		 // Inflated without a parent, then added to the container; the int tag is boxed to Integer
		 // for onClick.
		 View v=getActivity().getLayoutInflater().inflate(R.layout.input_settings, null);
		 
		 ((TextView)v.findViewById(R.id.song_title)).setText(s1);
		 ((TextView)v.findViewById(R.id.song_artist)).setText(s2);
		 
		 ll.addView(v);
		 
		 v.setOnClickListener(this);
		 v.setTag(tag);
		 
	 }

	@Override
	public void onClick(View v) {
     // Any tag other than 0 or 1 does nothing.
     Integer pos=(Integer) v.getTag();
     // Replacing the fragment and adding it to the back stack lets Back return to these settings.
     if(pos==0) getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, FileListview.newInstance(), FileListview.TAG).addToBackStack(null).commit();
     else if(pos==1) {
    	 utils.saveMusic(null, getActivity());
    	 messageDialog("Удачно", "История прослушивания удалена");
     }
	}
	public void messageDialog(String s1,String s2){
	    AlertDialog.Builder myDialog=new AlertDialog.Builder(getActivity());
	    myDialog.setTitle(s1);
	    myDialog.setMessage(s2);
	    myDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
	                    // The OK button only closes the dialog.
	                    dialog.cancel();
	                }
	            });
	        myDialog.show();
	    }

	 
	 
}
