/*
 * Shows the online section as three titled pages, News, Popular and Recommend, built by pager,
 * which Mening_musica reuses for its own three pages. pager binds one page per fragment in a
 * ViewPager run by the host's child fragment manager, so the pages live inside the host.
 */
package uz.brand.muz_uz_last;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.brand.muz_uz_last.muz_uz.News;
import uz.brand.muz_uz_last.muz_uz.Popular;
import uz.brand.muz_uz_last.muz_uz.Recommend;

/**
 * The online section: new, popular and recommended songs as three titled pages.
 */
public class MUZ_UZ extends Fragment {
	public static final String TAG = MUZ_UZ.class.getSimpleName();

	public static MUZ_UZ newInstance() {
		MUZ_UZ fragment = new MUZ_UZ();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return pager(inflater, container, this, new String[] { "Yangi", "Ommabop", "Tavsiya" },
				News.newInstance(), Popular.newInstance(), Recommend.newInstance());
	}

	// a ViewPager over the host's child fragments, one titled page each
	static View pager(LayoutInflater inflater, ViewGroup container, Fragment host, final String[] titles,
			final Fragment... pages) {
		// titles[i] names pages[i], so both arrays must be the same length; FragmentPagerAdapter
		// tags page i as android:switcher:<pager id>:i, which the tests use to find it.
		View v = inflater.inflate(R.layout.pager, container, false);
		((ViewPager) v.findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(host.getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		return v;
	}
}
