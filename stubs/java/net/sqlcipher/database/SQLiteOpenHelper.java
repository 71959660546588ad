/*
 * Replacement for SQLCipher's SQLiteOpenHelper, handing on to Android's. The password is taken
 * and not used (see SQLiteDatabase). The database's folder is made when it opens.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final String mName;
    private final android.database.sqlite.SQLiteOpenHelper mHelper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mName = name;
        // The factory argument is dropped and null is passed to Android's helper, unlike
        // SQLCipher, which hands the factory on when it opens the database.
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        makeFolder();
        return new SQLiteDatabase(mHelper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        makeFolder();
        return new SQLiteDatabase(mHelper.getReadableDatabase());
    }

    public synchronized void close() {
        mHelper.close();
    }

    private void makeFolder() {
        File parent = new File(mName).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
