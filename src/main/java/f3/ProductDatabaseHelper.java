/*
 * Keeps a products table that maps a product id to its version text, opened through
 * SQLiteOpenHelper. Callers must call open before setProductVersion, because only open fills the
 * db field, and call close when done. The Context arguments of open and close are not used.
 */
package f3;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The versions of the downloaded content products.
 */
public class ProductDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Null until open is called; setProductVersion writes through it.
     */
    private SQLiteDatabase db;

    public ProductDatabaseHelper(Context context) {
        // The database file is products.db at schema version 1; the null factory means default
        // cursors.
        super(context, "products.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // product_id is the primary key, so each product has at most one row.
        db.execSQL("CREATE TABLE products (product_id TEXT PRIMARY KEY, version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open(Context context) {
        db = getWritableDatabase();
    }

    public void setProductVersion(String productId, String version) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("version", version);
        // CONFLICT_REPLACE makes a second write for the same product_id replace the row: writing
        // "1.0" and then "1.1" for landmarks leaves one row holding "1.1".
        db.insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close(Context context) {
        close();
    }
}
