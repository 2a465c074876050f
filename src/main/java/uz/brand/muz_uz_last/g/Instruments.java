/*
 * Answers whether a network is connected, through one shared instance whose context each
 * getInstance call replaces with the caller's application context; no active network counts as not
 * connected.
 */
package uz.brand.muz_uz_last.g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Instruments {
	private static Instruments instance;
	private Context context;

	public static Instruments getInstance(Context context) {
		if (instance == null) {
			instance = new Instruments();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public boolean hasInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
