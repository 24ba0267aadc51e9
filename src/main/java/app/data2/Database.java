/*
 * Opens the store's SQLite database through SQLiteOpenHelper. onCreate and onUpgrade do nothing,
 * so a new or upgraded database gets no tables from here.
 */
package app.data2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store's SQLite database, opened under the name and version its factory is given.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context, String name, int version) {
        // Passing null as the cursor factory gives queries the framework's default cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
