/*
 * Builds each row of a folder list from an Item: its name and data texts, and an icon looked up by
 * drawable name each time the row is bound. The inflated layout must hold the name, data and icon
 * views.
 */
package uz.brand.muz_uz_last;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uz.brand.muz_uz_last.g.response.Item;

/**
 * Rows of a folder list: the item's icon, name and data.
 */
public class FileArrayAdapter extends ArrayAdapter<Item> {
	private Context context;
	private int layout;

	public FileArrayAdapter(Context context, int layout, List<Item> items) {
		super(context, layout, items);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		// The image string is resolved to a drawable id in this package; getIdentifier returns 0
		// when no drawable has that name.
		Item item = getItem(position);
		((TextView) v.findViewById(R.id.name)).setText(item.getName());
		((TextView) v.findViewById(R.id.data)).setText(item.getData());
		((ImageView) v.findViewById(R.id.icon)).setImageResource(
				context.getResources().getIdentifier(item.getImage(), "drawable", context.getPackageName()));
		return v;
	}
}
