package com.alvovik.common.sqlitelib;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.appbase.AppBase;

import java.util.HashMap;

/**
 * One writable store per database name. Tables and views are created, upgraded or downgraded
 * through SQLiteOpenHelper.
 */
public final class SQLiteStore extends SQLiteStoreBase {

    private class DbHandler extends SQLiteOpenHelper {

        public DbHandler(Context context, String dbname, int dbversion) {
            // The application context is used so the helper does not keep a shorter-lived context
            // alive.
            super(context.getApplicationContext(), dbname, null, dbversion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeDatabase(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            downgradeDatabase(db, oldVersion, newVersion);
        }
    }

    /**
     * Cache keyed by database name, separate from the SQLiteStoreReadOnly map.
     */
    private static HashMap<String, SQLiteStore> dbmap = new HashMap<String, SQLiteStore>();

    private DbHandler handler;
    private SQLiteDatabase dbinstance;

    private SQLiteStore(String dbname, int dbversion, SQLiteBase... tableorviews) {
        // super runs first so the table and view arrays exist before getWritableDatabase below can
        // call onCreate, onUpgrade or onDowngrade.
        super(dbname, tableorviews);
        handler = new DbHandler(AppBase.getAppContext(), dbname, dbversion);
        // Opening here runs any create or version change immediately, inside the constructor.
        dbinstance = handler.getWritableDatabase();
    }

    @Override
    boolean isReadOnly() {
        return false;
    }

    /**
     * Gets a SQLiteDatabase object to access the actual instance
     * 
     * @see com.alvovik.common.sqlitelib.SQLiteStoreBase#getDatabase()
     */
    @Override
    public final SQLiteDatabase getDatabase() throws SQLException {
        // Reopens through the helper if the instance was closed.
        if (dbinstance == null || !dbinstance.isOpen()) {
            dbinstance = handler.getWritableDatabase();
        }
        return dbinstance;
    }

    /**
     * Opens the SQLiteStore, creates the database if {@code dbname} does not
     * exist, or upgrades the database if {@code dbversion} numers differ.
     * 
     * @param dbname The database name, including the file extension (e.g.
     *        "people.db")
     * @param dbversion The current dbversion, beginning with 1
     * @param tableorviews A list of unique SQLiteTable and/or SQLiteView
     *        objects, in dependency order, to exist in the database on create
     * @return the SQLiteStore object
     */
    public static SQLiteStore getInstance(String dbname, int dbversion, SQLiteBase... tableorviews) {
        SQLiteStore instance = dbmap.get(dbname);
        // A later call with the same name returns the first instance; its dbversion and table list
        // are ignored.
        if (instance == null) {
            instance = new SQLiteStore(dbname, dbversion, tableorviews);
            dbmap.put(dbname, instance);
        }
        return instance;
    }

    /**
     * This is called by SQLiteOpenHelper to create the database on first open
     * 
     * @param db The database
     */
    private final void createDatabase(@NonNull SQLiteDatabase db) throws SQLException {
        System.out.println("Creating database ");
        // Tables first, then split tables, then views, so views are created after what they select
        // from.
        for (SQLiteTable table : getTables()) {
            table.createTable(db);
        }
        for (SplitTableReadOnly<?, ?> splittable : getSplitTables()) {
            splittable.createTables(db);
        }
        for (SQLiteView view : getViews()) {
            view.createView(db);
        }
    }

    /**
     * This is called by SQLiteOpenHelper, which has determined that the stored
     * database version is lower than the dbversion passed to the
     * {@link #getInstance(String, int, SQLiteBase...) getInstance()} method when
     * creating this object
     * 
     * @param db The database
     */
    private final void upgradeDatabase(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
        System.out.println("Upgrading database to verson " + newVersion);
        for (SQLiteTable table : getTables()) {
            table.upgradeTable(db, oldVersion, newVersion);
        }
        for (SplitTableReadOnly<?, ?> splittable : getSplitTables()) {
            splittable.upgradeTables(db, oldVersion, newVersion);
        }
        // Views are dropped and recreated after the tables have changed, not upgraded in place.
        for (SQLiteView view : getViews()) {
            view.dropViewIfExists(db);
            view.createView(db);
        }
    }

    /**
     * This is called by SQLiteOpenHelper, which has determined that the stored
     * database version is higher than the dbversion passed to the
     * {@link #getInstance(String, int, SQLiteBase...) getInstance()} method when
     * creating this object
     * 
     * @param db The database
     */
    private final void downgradeDatabase(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
        System.out.println("DOWNgrading database to verson " + newVersion);
        for (SQLiteTable table : getTables()) {
            table.downgradeTable(db, oldVersion, newVersion);
        }
        for (SplitTableReadOnly<?, ?> splittable : getSplitTables()) {
            splittable.downgradeTables(db, oldVersion, newVersion);
        }
        for (SQLiteView view : getViews()) {
            view.dropViewIfExists(db);
            view.createView(db);
        }
    }

}
