/*
 * Checks ViewlessArrayAdapter's background loading and its text filter. It also checks reloads
 * triggered by a local broadcast, what release stops, and a subclass whose list is set only after
 * work in its constructor.
 */
package com.alvovik.common.viewless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.StaleDataException;
import android.os.Looper;

import com.alvovik.common.TestApp;
import com.alvovik.common.broadcast.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewlessArrayAdapterTest {

	@Before
	public void reset() {
		Fruits.reset();
	}

	@Test
	public void loadsTheListInTheBackgroundAndFiltersByPrefixOrWord() throws Exception {
		Fruits fruits = new Fruits();
		TestApp.idleUntil(() -> fruits.getCount() == 4);
		assertEquals("Banana", fruits.getItem(2));
		assertEquals(1, fruits.getPosition("Apricot"));
		assertEquals(-1, fruits.getPosition("Kiwi"));
		// "ap" matches Apricot by its start and Green Apple by the start of its second word, and
		// the full list's order is kept.
		fruits.getFilter().filter("ap");
		TestApp.idleUntil(() -> fruits.getCount() == 2);
		assertEquals(Arrays.asList("Green Apple", "Apricot"), Arrays.asList(fruits.getItem(0), fruits.getItem(1)));
		// Positions count within the filtered items, so Apricot stays at 1 with Green Apple before
		// it.
		assertEquals(1, fruits.getPosition("Apricot"));
		// "CH" matches Cherry alone, so matching ignores case.
		fruits.getFilter().filter("CH");
		TestApp.idleUntil(() -> fruits.getCount() == 1);
		// "pple" lies inside a word but starts none, so nothing matches; an empty constraint
		// brings back all four.
		fruits.getFilter().filter("pple");
		TestApp.idleUntil(() -> fruits.getCount() == 0);
		fruits.getFilter().filter("");
		TestApp.idleUntil(() -> fruits.getCount() == 4);
	}

	@Test
	public void reloadsOnAnUpdateBroadcastUntilReleased() throws Exception {
		Fruits fruits = new Fruits();
		TestApp.idleUntil(() -> fruits.getCount() == 4);
		fruits.addUpdateBroadcastListener(new IntentFilter("fruits.changed"));
		Fruits.list = Arrays.asList("Kiwi");
		LocalBroadcastManager.sendBroadcast(new Intent("fruits.changed"));
		TestApp.idleUntil(() -> fruits.getCount() == 1);
		assertEquals("Kiwi", fruits.getItem(0));
		// Two loads: one at construction and one for the broadcast.
		assertEquals(2, Fruits.loads.get());
		// "l" matches nothing in the Kiwi list, and the filter stays applied across the next
		// reload, which keeps Lime and Lemon in list order.
		fruits.getFilter().filter("l");
		TestApp.idleUntil(() -> fruits.getCount() == 0);
		Fruits.list = Arrays.asList("Kiwi", "Lime", "Lemon");
		LocalBroadcastManager.sendBroadcast(new Intent("fruits.changed"));
		TestApp.idleUntil(() -> fruits.getCount() == 2);
		assertEquals("Lime", fruits.getItem(0));

		// After release getCount throws StaleDataException, and a later broadcast starts no load,
		// so the count stays 3 after waiting.
		fruits.releaseResources();
		assertThrows(StaleDataException.class, fruits::getCount);
		LocalBroadcastManager.sendBroadcast(new Intent("fruits.changed"));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		assertEquals(3, Fruits.loads.get());
	}

	/** An app's adapter whose list is a field that its constructor sets after some work. */
	static class Named extends ViewlessArrayAdapter<String> {
		private final List<String> names;

		Named(String... names) throws InterruptedException {
			// The field is set only after this pause, and both names are still expected to load,
			// so loading must not read the list before the constructor returns.
			Thread.sleep(100);
			this.names = Arrays.asList(names);
		}

		@Override
		public List<String> getItemList() {
			return names;
		}
	}

	@Test
	public void loadsAListThatTheSubclassConstructorSets() throws Exception {
		Named named = new Named("Kiwi", "Lime");
		TestApp.idleUntil(() -> named.getCount() == 2);
	}
}
