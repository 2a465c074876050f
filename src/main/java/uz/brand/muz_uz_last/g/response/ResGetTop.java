/*
 * A song list in a form Gson can fill from JSON.
 */
package uz.brand.muz_uz_last.g.response;

import java.util.ArrayList;

public class ResGetTop {
	public ArrayList<Song> songs;
}
