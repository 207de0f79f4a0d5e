/*
 * Tests AppSettings, a typed key-value store kept per owner name. Every supported type is written
 * through one instance and read back through another with the same owner. A value read as a
 * different type yields the caller's default or null. Owners keep separate keys, which can be
 * listed, removed and cleared.
 */
package com.alvovik.common.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	enum Size { SMALL, LARGE }

	enum Shape { ROUND }

	/**
	 * Constants with bodies are anonymous subclasses, so Mode.ON.getClass() is not Mode; the round
	 * trip checks that getEnum still gives back the constant.
	 */
	enum Mode {
		ON { },
		OFF { }
	}

	@Test
	public void everyTypeRoundTripsThroughANewInstance() {
		AppSettings s = new AppSettings("MainActivity");
		Bitmap bmp = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		bmp.setPixel(1, 2, Color.RED);
		s.setInt("int", -7);
		// 1L << 40 needs more than 32 bits, so it would not survive being stored as an int.
		s.setLong("long", 1L << 40);
		s.setBoolean("bool", true);
		s.setFloat("float", 1.5f);
		s.setDouble("double", Math.PI);
		s.setString("string", "hello");
		s.setEnum("enum", Size.LARGE);
		s.setEnum("mode", Mode.ON);
		s.setBlob("blob", new byte[] { 1, 2, 3 });
		s.setBitmap("bitmap", bmp);
		s.setIntArray("ints", new int[] { 1, 2 });
		s.setLongArray("longs", new long[] { 3L, 4L });
		s.setBooleanArray("bools", new boolean[] { true, false });
		s.setFloatArray("floats", new float[] { 0.25f });
		s.setDoubleArray("doubles", new double[] { 2.5, -1 });
		s.setStringArray("strings", new String[] { "a", "b" });
		s.setEnumArray("enums", new Size[] { Size.SMALL, Size.LARGE });

		// Values are read through a second instance made with the same owner, not through the one
		// that wrote them.
		AppSettings r = new AppSettings("MainActivity");
		assertEquals(-7, r.getInt("int", 0));
		assertEquals(1L << 40, r.getLong("long", 0));
		assertTrue(r.getBoolean("bool", false));
		assertEquals(1.5f, r.getFloat("float", 0), 0);
		assertEquals(Math.PI, r.getDouble("double", 0), 0);
		assertEquals("hello", r.getString("string", null));
		assertSame(Size.LARGE, r.getEnum("enum", Size.SMALL));
		assertSame(Mode.ON, r.getEnum("mode", Mode.OFF));
		assertArrayEquals(new byte[] { 1, 2, 3 }, r.getBlob("blob"));
		Bitmap read = r.getBitmap("bitmap");
		assertEquals(2, read.getWidth());
		assertEquals(3, read.getHeight());
		// The red pixel at (1, 2) shows that the pixel data came back, not just the dimensions.
		assertEquals(Color.RED, read.getPixel(1, 2));
		assertArrayEquals(new int[] { 1, 2 }, r.getIntArray("ints"));
		assertArrayEquals(new long[] { 3L, 4L }, r.getLongArray("longs"));
		assertArrayEquals(new boolean[] { true, false }, r.getBooleanArray("bools"));
		assertArrayEquals(new float[] { 0.25f }, r.getFloatArray("floats"), 0);
		assertArrayEquals(new double[] { 2.5, -1 }, r.getDoubleArray("doubles"), 0);
		assertArrayEquals(new String[] { "a", "b" }, r.getStringArray("strings"));
		assertArrayEquals(new Size[] { Size.SMALL, Size.LARGE }, r.getEnumArray("enums", Size.class));
	}

	@Test
	public void aKeyReadAsAnotherTypeGivesTheDefault() {
		AppSettings s = new AppSettings("owner");
		s.setInt("k", 5);
		s.setEnum("size", Size.SMALL);
		s.setEnumArray("sizes", new Size[] { Size.SMALL });
		s.setEnumArray("none", new Size[0]);
		s.setBoolean("off", false);
		// Key k holds an int, so reading it as a string, long, boolean, blob or int array gives
		// the default or null instead of a conversion.
		assertEquals("d", s.getString("k", "d"));
		assertEquals(9L, s.getLong("k", 9L));
		assertFalse(s.getBoolean("k", false));
		assertNull(s.getBlob("k"));
		assertNull(s.getIntArray("k"));
		assertEquals(4, s.getInt("missing", 4));
		// A value stored from Size is not returned when asked for as Shape, single or array; a
		// stored empty array still comes back empty rather than null.
		assertSame(Shape.ROUND, s.getEnum("size", Shape.ROUND));
		assertNull(s.getEnumArray("sizes", Shape.class));
		assertEquals(0, s.getEnumArray("none", Shape.class).length);
		// A stored false wins over a default of true, so false is not treated as missing.
		assertFalse(s.getBoolean("off", true));
	}

	@Test
	public void ownersKeepApartAndKeysCanBeListedRemovedAndCleared() {
		AppSettings a = new AppSettings("a");
		AppSettings b = new AppSettings("b");
		a.setInt("k", 1);
		a.setString("name", "x");
		b.setInt("k", 2);
		assertEquals(1, a.getInt("k", 0));
		assertEquals(2, b.getInt("k", 0));
		assertTrue(a.contains("name"));
		assertFalse(b.contains("name"));
		// toString writes each pair as the key, " : ", the value and a newline.
		assertEquals(new HashSet<>(Arrays.asList("k", "name")), new HashSet<>(a.keys()));
		assertTrue(a.toString().contains("k : 1\n"));
		assertTrue(a.toString().contains("name : x\n"));
		a.setInt("k", 3);
		assertEquals(3, a.getInt("k", 0));
		a.remove("k");
		assertFalse(a.contains("k"));
		assertEquals(Arrays.asList("name"), a.keys());
		a.clear();
		assertTrue(a.keys().isEmpty());
		assertEquals(2, b.getInt("k", 0));
	}
}
