/*
 * Checks under Robolectric that an ItemListView fed by an ItemListAdapter with two icons and two
 * labels lays out two IconLabelLayout rows, each holding its item's label and drawable.
 */
package com.calvotor.sonicjumpfever.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemListViewTest
{
	@Test
	public void listShowsOneIconLabelRowPerItem()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Drawable[] icons = { new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE) };
		ItemListView list = new ItemListView(activity);
		list.setAdapter(new ItemListAdapter(activity, icons, new String[] { "Shield", "Magnet" }));
		activity.setContentView(list);
		// Runs the tasks queued on the main looper, so the list has laid out its rows before they
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++)
		{
			IconLabelLayout row = (IconLabelLayout) list.getChildAt(i);
			assertEquals(i == 0 ? "Shield" : "Magnet", row.label.getText().toString());
			// assertSame, not assertEquals: the row must hold the very drawable object passed to
			// the adapter.
			assertSame(icons[i], row.icon.getDrawable());
		}
	}
}
