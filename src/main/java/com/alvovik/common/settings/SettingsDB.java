/*
 * Lazily creates one SQLite helper over settings.db using the app context from AppBase, and hands
 * out its writable database. SettingsTable creates its table when the file is first made.
 */
package com.alvovik.common.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.Nullable;
import com.alvovik.common.appbase.AppBase;

class SettingsDB extends SQLiteOpenHelper {

    @Nullable private static SettingsDB instance = null;//lazily created on first access


    private SettingsDB(Context context) {
        super(context, "settings.db", null, 1);
    }

    @NonNull
    private static SettingsDB getInstance() {
        // The first getDb call must come after AppBase.onCreate, because getAppContext throws an
        // Error before then.
        if(instance==null)instance=new SettingsDB(AppBase.getAppContext());
        return instance;
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        SettingsTable.onCreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    static SQLiteDatabase getDb() {
        return getInstance().getWritableDatabase();
    }
}
