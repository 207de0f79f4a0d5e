package com.alvovik.common.sqlitelib;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alvovik.common.appbase.AppBase;

import java.util.HashMap;

/**
 * A read-only SQLiteStore that opens an existing database file.
 */
public final class SQLiteStoreReadOnly extends SQLiteStoreBase {

    /**
     * Separate cache from SQLiteStore, so the same name can also have a writable store.
     */
    private static HashMap<String, SQLiteStoreReadOnly> dbmap = new HashMap<String, SQLiteStoreReadOnly>();

    private SQLiteDatabase dbinstance;

    private SQLiteStoreReadOnly(String dbname, SQLiteBase... tableorviews) {
        // Nothing is opened here; the file is opened on the first getDatabase().
        super(dbname, tableorviews);

    }

    /**
     * Sets up SQLite tables and views
     * 
     * @param dbname The database name, including the file extension (e.g.
     *        "people.db")
     * @param tableorviews A list of unique SQLiteTable and/or SQLiteView
     *        objects, in dependency order
     */
    public static SQLiteStoreReadOnly getInstance(String dbname, SQLiteBase... tableorviews) {
        SQLiteStoreReadOnly instance = dbmap.get(dbname);
        if (instance == null) {
            instance = new SQLiteStoreReadOnly(dbname, tableorviews);
            dbmap.put(dbname, instance);
        }
        return instance;
    }

    @Override
    boolean isReadOnly() {
        return true;
    }

    @Override
    public SQLiteDatabase getDatabase() throws SQLException {
        if (dbinstance == null || !dbinstance.isOpen()) {
            dbinstance = openReadOnlyDatabase();
        }
        return dbinstance;

    }

    private SQLiteDatabase openReadOnlyDatabase() {
        // The file must already exist in the app's database directory, since no create or upgrade
        // runs for read-only stores.
        String path = AppBase.getAppContext().getDatabasePath(getDbName()).getPath();
        // OPEN_READONLY throws an exception if the file is missing.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

}
