/*
 * Vertical tile with an icon stacked over a one-line label. Both are full width and share one
 * layout params object.
 */
package com.calvotor.sonicjumpfever.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconLabelLayout extends LinearLayout {
    final ItemListAdapter parent;
    ImageView icon;
    TextView label;
	
	public IconLabelLayout(ItemListAdapter parent, Context context) {
		super(context);
		this.parent = parent;
		
		setOrientation(VERTICAL);
		
		icon = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(icon, params);
		
		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		// The size is in scaled pixels, since the float overload is used.
		label.setTextSize(10);
		label.setSingleLine();
		// Marquee text scrolls only while the view is selected, so selecting it here starts the
		// scroll.
		label.setSelected(true);
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    label.setGravity(Gravity.CENTER);
		addView(label, params);
	}
}
