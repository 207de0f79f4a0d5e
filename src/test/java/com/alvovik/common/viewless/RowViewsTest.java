/*
 * Checks how a ViewlessAdapter hands rows to a ListView through view providers. The providers
 * covered are SimpleViewProvider filling one TextView of a layout, an AbstractViewProvider
 * subclass that only builds views, and a loading view provider. Each test waits for Fruits to
 * load, then sets a provider. For the rows to be built, the list must be given the adapter and
 * laid out, and the assertions then read the resulting child views.
 */
package com.alvovik.common.viewless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovik.common.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RowViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		Fruits.reset();
	}

	/**
	 * ListView creates its child rows during layout, so the list is measured and laid out at a
	 * fixed 480 by 800, enough for all four rows.
	 */
	private static ListView laidOut(ListView list, ViewlessAdapter<?> adapter) {
		list.setAdapter(adapter);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void aSimpleViewProviderGivesTheRowsThatTheListViewShows() throws Exception {
		Fruits fruits = new Fruits();
		TestApp.idleUntil(() -> fruits.getCount() == 4);
		// The layout holds text1 and text2; the provider writes the item into text1 and leaves
		// text2 in place.
		fruits.setViewProvider(new SimpleViewProvider<String>(context, android.R.layout.simple_list_item_2, android.R.id.text1));
		ListView list = laidOut(new ListView(context), fruits);
		assertEquals(4, list.getChildCount());
		View row = list.getChildAt(1);
		assertSame(list, row.getParent());
		assertTrue(row.findViewById(android.R.id.text2) instanceof TextView);
		assertEquals("Apricot", text(row));
		// Naming android.R.id.icon, which simple_list_item_1 does not contain, makes getView throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> new SimpleViewProvider<String>(context,
				android.R.layout.simple_list_item_1, android.R.id.icon).getView("Kiwi", null, list));
	}

	@Test
	public void abstractViewProviderDefaultsServeASubclassThatOnlyDraws() throws Exception {
		Fruits fruits = new Fruits();
		TestApp.idleUntil(() -> fruits.getCount() == 4);
		fruits.setViewProvider(new AbstractViewProvider<String>() {
			public View getView(String item, View convertView, ViewGroup parent) {
				// A view passed back by the ListView is reused, so new TextViews are made only
				// when none is offered.
				TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
				view.setId(android.R.id.text1);
				// getStringRepresentation comes from AbstractViewProvider; for these String items
				// the row is expected to show the name itself.
				view.setText(getStringRepresentation(item));
				return view;
			}
		});
		ListView list = laidOut(new ListView(context), fruits);
		assertEquals(4, list.getChildCount());
		assertEquals("Cherry", text(list.getChildAt(3)));
		// With getView the only override, the adapter reports one view type, type 0 for each row
		// and every row enabled.
		assertEquals(1, fruits.getViewTypeCount());
		assertEquals(0, fruits.getItemViewType(3));
		assertTrue(fruits.areAllItemsEnabled() && fruits.isEnabled(3));
	}

	@Test
	public void theLoadingViewShowsWhileLoadingAndHidesAfter() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View spinner = new View(activity);
		// The loading view starts GONE so that seeing it VISIBLE later proves the adapter showed
		// it.
		spinner.setVisibility(View.GONE);
		ListView list = new ListView(activity);
		LinearLayout root = new LinearLayout(activity);
		root.addView(spinner);
		root.addView(list);
		activity.setContentView(root);

		// A closed latch keeps Fruits loading until countDown, leaving time to attach the loading
		// view and the list.
		Fruits.gate = new CountDownLatch(1);
		Fruits fruits = new Fruits();
		TestApp.idleUntil(fruits::isLoading);
		fruits.setLoadingViewProvider(() -> spinner);
		fruits.setViewProvider(new SimpleViewProvider<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1));
		list.setAdapter(fruits);
		TestApp.idleUntil(() -> spinner.getVisibility() == View.VISIBLE);
		Fruits.gate.countDown();
		// When loading ends the loading view becomes INVISIBLE rather than GONE, and all four
		// items are present.
		TestApp.idleUntil(() -> spinner.getVisibility() == View.INVISIBLE && fruits.getCount() == 4);
	}
}
