/*
 * Shows the about screen: the fragment's whole view is the dastur_haqida layout, inflated without
 * attaching it to the container, since the fragment manager adds the returned view itself.
 */
package uz.brand.muz_uz_last;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The about screen.
 */
public class Dastur_haqida extends Fragment {
	public static final String TAG = Dastur_haqida.class.getSimpleName();

	public static Dastur_haqida newInstance() {
		Dastur_haqida fragment = new Dastur_haqida();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dastur_haqida, container, false);
	}
}
