/*
 * Stores typed settings values in one shared SQLite table, scoped by an owner name fixed per
 * instance, so several owners can use the same table without their keys clashing. onCreateTable
 * must have run on the database before any other method is called. Each row holds the owner name,
 * the key, a numeric type code from Types and the value. insertData encodes a value according to
 * its type code, and getData decodes it only when the stored code matches the one asked for, so
 * the code used to write and the code used to read must agree. Enums, arrays and other
 * Serializable values are stored as Java serialization bytes, and bitmaps as PNG bytes.
 */
package com.alvovik.common.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class SettingsTable {
    private static final String TABLE_NAME="settings";

    // Column names
    private static final String COLUMN_CLASS="class_name";
    private static final String COLUMN_KEY="key";
    private static final String COLUMN_TYPE="type";
    private static final String COLUMN_VALUE="value";

    private static final String TAG="SettingsTable";

    /**
     * Owner name written to the class_name column of every row this instance writes and used in
     * the filter of every query and delete, so instances with different names never see each
     * other's keys.
     */
    private final @NonNull String className;

    SettingsTable(@NonNull String className) {
        this.className=className;
    }

    /**
     * Static because it builds the schema shared by all owners; IF NOT EXISTS makes a repeated
     * call harmless. The composite primary key allows one row per owner and key, which is what
     * lets insertData overwrite a row with replace.
     */
    static void onCreateTable(@NonNull SQLiteDatabase db) {
        String query="CREATE TABLE IF NOT EXISTS settings(";
        query+=COLUMN_CLASS+" TEXT, ";
        query+=COLUMN_KEY+" TEXT, ";
        query+=COLUMN_TYPE+" Integer, ";
        // The value column has no declared type, so SQLite keeps each value in the storage class
        // it was bound with, and integers, reals, text and blobs can sit in the same column.
        query+=COLUMN_VALUE+", ";
        // Keys
        query+="PRIMARY KEY("+COLUMN_CLASS+", "+COLUMN_KEY+" ))";

        db.execSQL(query);
    }

    /**
     * A null value means removal: the row is deleted rather than stored as NULL, so getData
     * afterwards returns null exactly as it does for a key that was never set.
     */
    void insertData(@NonNull String key, int type, @Nullable Object value) {
        if (value == null) {
            deleteKey(key);
            return;
        }

        ContentValues cv=new ContentValues();
        cv.put(COLUMN_CLASS, className);
        cv.put(COLUMN_KEY, key);
        cv.put(COLUMN_TYPE, type);

        // Each cast must match the runtime class of value, otherwise a ClassCastException is
        // thrown before anything is written; for example, TYPE_LONG given an Integer fails.
        switch (type) {
            case Types.TYPE_INT:
                cv.put(COLUMN_VALUE, (Integer) value);
                break;
            case Types.TYPE_LONG:
                cv.put(COLUMN_VALUE, (Long) value);
                break;
            case Types.TYPE_BOOL:
                // Booleans are stored as 1 or 0, and getData reads them back with getInt()==1.
                cv.put(COLUMN_VALUE, ((Boolean) value ? 1 : 0));
                break;
            case Types.TYPE_FLOAT:
                cv.put(COLUMN_VALUE, (Float) value);
                break;
            case Types.TYPE_DOUBLE:
                cv.put(COLUMN_VALUE, (Double) value);
                break;
            case Types.TYPE_STRING:
                cv.put(COLUMN_VALUE, (String) value);
                break;
            // Enum values are stored as serialized bytes, not by name, so reading them back needs
            // the same enum class to be loadable.
            case Types.TYPE_ENUM:
                cv.put(COLUMN_VALUE, getBytes((Serializable) value));
                break;
            case Types.TYPE_BLOB:
                cv.put(COLUMN_VALUE, (byte[]) value);
                break;
            case Types.TYPE_BITMAP:
                cv.put(COLUMN_VALUE, getBytes((Bitmap) value));
                break;
            // All array kinds share one encoding, the whole array serialized at once; only the
            // code in the type column tells the kinds apart.
            case Types.TYPE_INT_ARRAY:
            case Types.TYPE_LONG_ARRAY:
            case Types.TYPE_BOOL_ARRAY:
            case Types.TYPE_FLOAT_ARRAY:
            case Types.TYPE_DOUBLE_ARRAY:
            case Types.TYPE_STRING_ARRAY:
            case Types.TYPE_ENUM_ARRAY:
                cv.put(COLUMN_VALUE, getBytes((Serializable) value));
                break;
            // An unknown type code rejects the call before the database is touched.
            default:
                throw new IllegalArgumentException("Inserting Invalid data type: "+value.getClass().getName());
        }

        // replace inserts the row, or swaps out an existing row with the same owner and key, so
        // the type code can change on overwrite; for example, storing key "x" as TYPE_INT and then
        // as TYPE_STRING leaves a single row with type 6.
        SettingsDB.getDb().replace(TABLE_NAME, null, cv);
    }

    /**
     * Runs the same lookup as getData but only counts the rows. Because owner and key form the
     * primary key, the count is 0 or 1, and a row counts whatever its stored type is.
     */
    boolean containsKey(@NonNull String key) {
        Cursor c=null;

        try {
            c=SettingsDB.getDb().query(TABLE_NAME, new String[] { COLUMN_TYPE, COLUMN_VALUE },
                      COLUMN_CLASS+"=? AND "+COLUMN_KEY+"=?", new String[] { className, key }, null, null, null);

            //noinspection SimplifiableIfStatement
            if (c == null)
                return false;

            return c.getCount() == 1;
        } finally {
            // Closing the cursor in finally releases it on every return path, including the early
            // false.
            if (c != null)
                c.close();
        }

    }

    /**
     * dataType is either a Types code or TYPE_ANY, which decodes whatever type is stored. Returns
     * null for a missing key, a type mismatch, an unknown stored type or a value that fails to
     * decode.
     */
    @Nullable Object getData(@NonNull String key, int dataType) {
        Cursor c=null;

        try {
            c=SettingsDB.getDb().query(TABLE_NAME, new String[] { COLUMN_TYPE, COLUMN_VALUE },
                              COLUMN_CLASS+"=? AND "+COLUMN_KEY+"=?", new String[] { className, key }, null, null, null);

            if (c == null || !c.moveToFirst()) {
                return null;
            }

            int type=c.getInt(0);
            // Example: a row written as TYPE_INT (1) and requested as TYPE_LONG (2) logs the
            // mismatch and yields null instead of being converted.
            if (dataType != Types.TYPE_ANY && type != dataType) {
                Log.e(TAG, "Invalid type of data found for key '"+key+"'. Expected "+dataType+", Found "+type);
                return null;
            }

            switch (type) {
                case Types.TYPE_INT:
                    return c.getInt(1);
                case Types.TYPE_LONG:
                    return c.getLong(1);
                case Types.TYPE_BOOL:
                    return c.getInt(1)==1;
                case Types.TYPE_FLOAT:
                    return c.getFloat(1);
                case Types.TYPE_DOUBLE:
                    return c.getDouble(1);
                case Types.TYPE_STRING:
                    return c.getString(1);
                // Deserialization failures are logged inside deserialize and come back as null
                // rather than as an exception.
                case Types.TYPE_ENUM:
                    return deserialize(c.getBlob(1));
                case Types.TYPE_BLOB:
                    return c.getBlob(1);
                case Types.TYPE_BITMAP:
                    return getBitmapFromBytes(c.getBlob(1));
                case Types.TYPE_INT_ARRAY:
                case Types.TYPE_LONG_ARRAY:
                case Types.TYPE_BOOL_ARRAY:
                case Types.TYPE_FLOAT_ARRAY:
                case Types.TYPE_DOUBLE_ARRAY:
                case Types.TYPE_STRING_ARRAY:
                case Types.TYPE_ENUM_ARRAY:
                    return deserialize(c.getBlob(1));
                default:
                    Log.e(TAG, "Unknown type of data found: "+type);
                    return null;
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns only this owner's keys, in the order the query yields them; the result is an empty
     * list, not null, when nothing is stored.
     */
    @NonNull List<String> getAllKeys() {
        List<String> keys=new ArrayList<>();
        Cursor c=null;
        try {
            c=SettingsDB.getDb().query(TABLE_NAME, new String[] {COLUMN_KEY},
                                       COLUMN_CLASS+"=? ", new String[] {className}, null, null, null);
            if (c != null)
                while(c.moveToNext())
                    keys.add(c.getString(0));
        } finally {
            if (c!=null)
                c.close();
        }
        return keys;
    }

    void deleteKey(@NonNull String key) {
        SettingsDB.getDb().delete(TABLE_NAME, COLUMN_CLASS+"=? AND "+COLUMN_KEY+"=?", new String[] {
                className, key
        });
    }

    /**
     * Removes every row of this owner and leaves other owners' rows untouched.
     */
    void deleteAll() {
        SettingsDB.getDb().delete(TABLE_NAME, COLUMN_CLASS+"=? ", new String[] {
                className
        });
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect; the byte count only sets the
     * buffer's starting size.
     */
    private @NonNull byte[] getBytes(@NonNull Bitmap bmp) {
        ByteArrayOutputStream stream=new ByteArrayOutputStream(bmp.getByteCount());
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Any serialization failure, such as a non-serializable field inside the value, is rethrown as
     * IllegalArgumentException; insertData calls this before replace, so a failed encode leaves
     * the table unchanged.
     */
    private @NonNull byte[] getBytes(@NonNull Serializable value) {
        try {
            ByteArrayOutputStream os=new ByteArrayOutputStream();
            ObjectOutputStream oos=new ObjectOutputStream(os);
            oos.writeObject(value);
            oos.close();
            return os.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("Error occurred serializing the object: "+value);
        }
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, and anything it throws is logged, so
     * callers get null in either case.
     */
    private @Nullable Bitmap getBitmapFromBytes(@Nullable byte[] blob) {
        if (blob == null)
            return null;
        try {
            return BitmapFactory.decodeByteArray(blob, 0, blob.length);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromBytes", e);
            return null;
        }
    }

    /**
     * Reverses getBytes(Serializable); a null blob, corrupt bytes or a class that cannot be found
     * all yield null, with the last two logged.
     */
    private @Nullable Object deserialize(@Nullable byte[] blob) {
        if (blob == null)
            return null;

        try {
            ByteArrayInputStream is=new ByteArrayInputStream(blob);
            ObjectInputStream ois=new ObjectInputStream(is);
            return ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "deserialize", e);
            return null;
        }
    }
}
