package app.data2;

/**
 * The rows a RecordDao query returns.
 */
public interface Cursor2 extends android.database.Cursor {
}
