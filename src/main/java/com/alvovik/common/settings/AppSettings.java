/*
 * A typed key-value settings front end that passes every read and write to one SettingsTable,
 * tagging each call with a Types constant. Getters ask the table for a key under the expected tag
 * and keep the result only when its runtime class matches. On any miss, scalar getters return the
 * caller's default, and blob, bitmap and array getters return null. Setters box the value and
 * store it with its tag. remove, clear and the key queries forward directly, and toString reads
 * every key with TYPE_ANY.
 */
package com.alvovik.common.settings;

import android.graphics.Bitmap;
import android.util.Log;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.annotations.PublicAPI;

import java.lang.reflect.Array;
import java.util.List;

/**
 * AppSettings is a key-value data store stored in your android application
 * private db. Values are stored with a numeric content type tag.
 */

@PublicAPI
public class AppSettings {

	/**
	 * Every method of this object goes through this one table, built from the constructor's name.
	 */
	private final SettingsTable tbl;

	@PublicAPI
	public AppSettings(@NonNull String className) {
		tbl = new SettingsTable(className);
	}

	@PublicAPI
	public boolean getBoolean(@NonNull String key, boolean defValue) {
		// instanceof is false for null, so an absent key gives defValue and the cast never unboxes
		// null. If the table returns a value of another class for this key, such as an Integer,
		// defValue is returned as well.
		Object data = tbl.getData(key, Types.TYPE_BOOL);
		if (data instanceof Boolean) {
			return (Boolean) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	public int getInt(@NonNull String key, int defValue) {
		Object data = tbl.getData(key, Types.TYPE_INT);
		if (data instanceof Integer) {
			return (Integer) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	public long getLong(@NonNull String key, long defValue) {
		Object data = tbl.getData(key, Types.TYPE_LONG);
		if (data instanceof Long) {
			return (Long) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	public float getFloat(@NonNull String key, float defValue) {
		Object data = tbl.getData(key, Types.TYPE_FLOAT);
		if (data instanceof Float) {
			return (Float) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	public double getDouble(@NonNull String key, double defValue) {
		Object data = tbl.getData(key, Types.TYPE_DOUBLE);
		if (data instanceof Double) {
			return (Double) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	@Nullable
	public String getString(@NonNull String key, @Nullable String defValue) {
		Object data = tbl.getData(key, Types.TYPE_STRING);
		if (data instanceof String) {
			return (String) data;
		} else {
			return defValue;
		}
	}

	@PublicAPI
	@NonNull
	public <E extends Enum<E>> Enum<E> getEnum(@NonNull String key,
			@NonNull Enum<E> defValue) {
		// Only defValue's declaring enum class is accepted, so the stored constant must belong to
		// exactly that enum.
		Object data = tbl.getData(key, Types.TYPE_ENUM);
		// The check uses defValue's enum type, which a constant with a body shares. A stored enum
		// of another type is logged and replaced by defValue.
		if (defValue.getDeclaringClass().isInstance(data)) {
			return defValue.getDeclaringClass().cast(data);
		} else {
			// A null result means no stored value and falls back quietly. Only a non-null value of
			// the wrong class is logged.
			if (data != null)
				Log.e("AppSettings",
						"Invalid type of enum for key '" + key
								+ "'. Expected " + defValue.getClass()
								+ " found " + data.getClass());
			return defValue;
		}
	}

	@PublicAPI
	@Nullable
	public byte[] getBlob(@NonNull String key) {
		// There is no default for blobs, bitmaps and arrays, so null stands for both a missing key
		// and a stored value of another type, and callers must check for it.
		Object data = tbl.getData(key, Types.TYPE_BLOB);
		if (data instanceof byte[]) {
			return (byte[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public Bitmap getBitmap(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_BITMAP);
		if (data instanceof Bitmap) {
			return (Bitmap) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public int[] getIntArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_INT_ARRAY);
		if (data instanceof int[]) {
			return (int[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public long[] getLongArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_LONG_ARRAY);
		if (data instanceof long[]) {
			return (long[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public boolean[] getBooleanArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_BOOL_ARRAY);
		if (data instanceof boolean[]) {
			return (boolean[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public float[] getFloatArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_FLOAT_ARRAY);
		if (data instanceof float[]) {
			return (float[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public double[] getDoubleArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_DOUBLE_ARRAY);
		if (data instanceof double[]) {
			return (double[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public <E extends Enum<E>> E[] getEnumArray(@NonNull String key,
			Class<E> clazz) {
		Object data = tbl.getData(key, Types.TYPE_ENUM_ARRAY);
		// The four outcomes are: no data gives null, a non-enum array is logged and gives null, an
		// empty array gives a fresh empty array, and a full array is returned only if every
		// element passes.
		if (data == null) {
			return null;
		} else if (data instanceof Enum[]) {
			Enum[] earr = (Enum[]) data;
			if (earr.length == 0) {
				// An empty stored array has no element to test, so a new zero-length array of
				// clazz is built instead.
				return (E[]) Array.newInstance(clazz, 0);
			} else {
				// One element outside clazz rejects the whole array. For example, in a stored
				// array of three constants where the second is of another enum, the error is
				// logged and null is returned.
				for (Enum e : earr) {
					if (!clazz.isInstance(e)) {
						Log.e("AppSettings", "Wrong type in enum array: "
								+ e.getClass());
						return null;
					}
				}
				return (E[]) earr;
			}
		} else {
			Log.e("AppSettings", "Data is not an enum array. "
					+ data);
			return null;
		}
	}

	@PublicAPI
	@Nullable
	public String[] getStringArray(@NonNull String key) {
		Object data = tbl.getData(key, Types.TYPE_STRING_ARRAY);
		if (data instanceof String[]) {
			return (String[]) data;
		} else {
			return null;
		}
	}

	@PublicAPI
	public boolean contains(@NonNull String key) {
		// No type tag is passed here, so the check does not depend on which setter stored the key.
		return tbl.containsKey(key);
	}

	@PublicAPI
	@NonNull
	public List<String> keys() {
		return tbl.getAllKeys();
	}

	@PublicAPI
	public void setDouble(@NonNull String key, double value) {
		// The primitive is boxed to Double here. getDouble keeps a value only when it is a Double,
		// so the tag and the boxed class must agree for a read to succeed.
		tbl.insertData(key, Types.TYPE_DOUBLE, value);
	}

	@PublicAPI
	public void setBoolean(@NonNull String key, boolean value) {
		tbl.insertData(key, Types.TYPE_BOOL, value);
	}

	@PublicAPI
	public void setInt(@NonNull String key, int value) {
		tbl.insertData(key, Types.TYPE_INT, value);
	}

	@PublicAPI
	public void setLong(@NonNull String key, long value) {
		tbl.insertData(key, Types.TYPE_LONG, value);
	}

	@PublicAPI
	public void setFloat(@NonNull String key, float value) {
		tbl.insertData(key, Types.TYPE_FLOAT, value);
	}

	@PublicAPI
	public void setString(@NonNull String key, @NonNull String value) {
		tbl.insertData(key, Types.TYPE_STRING, value);
	}

	@PublicAPI
	public void setEnum(@NonNull String key, @NonNull Enum value) {
		// The raw Enum parameter accepts a constant of any enum. The type is only checked on read,
		// against getEnum's defValue.
		tbl.insertData(key, Types.TYPE_ENUM, value);
	}

	@PublicAPI
	public void setBlob(@NonNull String key, @NonNull byte[] value) {
		tbl.insertData(key, Types.TYPE_BLOB, value);
	}

	@PublicAPI
	public void setBitmap(@NonNull String key, @NonNull Bitmap value) {
		tbl.insertData(key, Types.TYPE_BITMAP, value);
	}

	@PublicAPI
	public void setIntArray(@NonNull String key, @NonNull int[] value) {
		tbl.insertData(key, Types.TYPE_INT_ARRAY, value);
	}

	@PublicAPI
	public void setLongArray(@NonNull String key, @NonNull long[] value) {
		tbl.insertData(key, Types.TYPE_LONG_ARRAY, value);
	}

	@PublicAPI
	public void setBooleanArray(@NonNull String key, @NonNull boolean[] value) {
		tbl.insertData(key, Types.TYPE_BOOL_ARRAY, value);
	}

	@PublicAPI
	public void setFloatArray(@NonNull String key, @NonNull float[] value) {
		tbl.insertData(key, Types.TYPE_FLOAT_ARRAY, value);
	}

	@PublicAPI
	public void setDoubleArray(@NonNull String key, @NonNull double[] value) {
		tbl.insertData(key, Types.TYPE_DOUBLE_ARRAY, value);
	}

	@PublicAPI
	public void setStringArray(@NonNull String key, @NonNull String[] value) {
		tbl.insertData(key, Types.TYPE_STRING_ARRAY, value);
	}

	@PublicAPI
	public void setEnumArray(@NonNull String key, @NonNull Enum[] value) {
		// Elements of different enum types can be stored together. getEnumArray rejects the whole
		// array if any one of them is not of the requested class.
		tbl.insertData(key, Types.TYPE_ENUM_ARRAY, value);
	}

	@PublicAPI
	public void remove(@NonNull String key) {
		tbl.deleteKey(key);
	}

	@PublicAPI
	public void clear() {
		tbl.deleteAll();
	}

	@Override
	@PublicAPI
	@NonNull
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String key : keys()) {
			// TYPE_ANY fetches a value whatever its stored type. Arrays are appended via their
			// default toString, so their contents are not printed.
			sb.append(key).append(" : ").append(tbl.getData(key, Types.TYPE_ANY))
					.append('\n');
		}
		return sb.toString();
	}
}
