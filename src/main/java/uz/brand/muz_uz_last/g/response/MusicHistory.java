/*
 * Listening history that MusicService loads, extends and saves through Utilities.
 */
package uz.brand.muz_uz_last.g.response;

import java.util.ArrayList;

public class MusicHistory {
	public ArrayList<Song> musicHistory = new ArrayList<Song>();
}
