/*
 * ListView subclass that adds only a single-argument context constructor.
 */
package com.calvotor.sonicjumpfever.ui;

import android.content.Context;
import android.widget.ListView;

public class ItemListView extends ListView {
	public ItemListView(Context context)
	{
		super(context);
	}
}
