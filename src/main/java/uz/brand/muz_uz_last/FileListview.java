/*
 * Lets the user walk the folders under external storage and save one as the music folder, kept as
 * a path relative to the storage root. fill lists only the subfolders of currentDir, each with its
 * item count, sorted by name with a parent row on top. Clicking a row sets currentDir to that
 * row's path and fills again.
 */
package uz.brand.muz_uz_last;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uz.brand.muz_uz_last.g.response.Item;
import uz.brand.muz_uz_last.helper.Utilities;

/**
 * The music-folder chooser: folders of external storage, starting at the saved music folder.
 * The button saves the folder shown as the music folder and goes back to settings.
 */
public class FileListview extends Fragment {
	public static final String TAG = FileListview.class.getSimpleName();
	Utilities utils;
	File root;
	File currentDir;
	ListView lv;
	FileArrayAdapter adapter;

	public static FileListview newInstance() {
		FileListview fragment = new FileListview();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.file_listview, container, false);
		utils = new Utilities();
		root = Environment.getExternalStorageDirectory();
		// The saved path is relative, so it is resolved under the storage root.
		currentDir = new File(root, utils.loadPath(getActivity()));
		lv = (ListView) v.findViewById(R.id.listView1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ".." row carries currentDir's parent as its path, so clicking it moves up
				// one level.
				currentDir = new File(adapter.getItem(position).getPath());
				fill();
			}
		});
		v.findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Strips the root prefix: with root /storage/emulated/0 and currentDir
				// /storage/emulated/0/Music/MUZ_UZ this gives /Music/MUZ_UZ, saved as
				// Music/MUZ_UZ; at the root itself an empty path is saved.
				String path = currentDir.getAbsolutePath().substring(root.getAbsolutePath().length());
				utils.savePath(path.startsWith("/") ? path.substring(1) : path, getActivity());
				getFragmentManager().popBackStack();
			}
		});
		fill();
		return v;
	}

	private void fill() {
		List<Item> dirs = new ArrayList<Item>();
		File[] files = currentDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					File[] inside = file.listFiles();
					dirs.add(new Item(file.getName(), (inside == null ? 0 : inside.length) + " items",
							file.getAbsolutePath(), "directory_icon", 1));
				}
			}
		}
		Collections.sort(dirs);
		// At the root no parent row is offered, and the row is inserted after sorting so it stays
		// first.
		if (!currentDir.equals(root)) {
			dirs.add(0, new Item("..", "Parent Directory", currentDir.getParent(), "directory_up", 1));
		}
		adapter = new FileArrayAdapter(getActivity(), R.layout.file_view, dirs);
		lv.setAdapter(adapter);
	}
}
