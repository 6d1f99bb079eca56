/*
 * Gives ItemListView one row per label, reusing a recycled IconLabelLayout where one is passed
 * back and building one otherwise, then filling it with the icon and label at the same position.
 */
package com.calvotor.sonicjumpfever.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for ItemListView: one IconLabelLayout row per item, with the item's icon and label.
 */
public class ItemListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Parallel to labels: getCount takes its size from labels alone, so this array needs an entry
	 * at every label index or getView throws.
	 */
	private final Drawable[] icons;
	private final String[] labels;

	public ItemListAdapter(Context context, Drawable[] icons, String[] labels) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of any other type is ignored rather than cast, and the new row is built
		// with this adapter and the context.
		IconLabelLayout row = (convertView instanceof IconLabelLayout) ? (IconLabelLayout) convertView : new IconLabelLayout(this, context);
		row.icon.setImageDrawable(icons[position]);
		row.label.setText(labels[position]);
		return row;
	}
}
