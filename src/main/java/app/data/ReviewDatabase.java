/*
 * Wraps one SQLiteDatabase, opened through a static helper, with typed reads and writes over the
 * catalogue and the user's tables. Every instance takes the same writable handle in its
 * constructor, so instances are cheap and interchangeable. Reads bind ? arguments, copy cursor
 * columns by position onto model objects and close the cursor; string and strings serve single
 * values and lists. Writes use ContentValues with a plain insert, an insert that replaces on key
 * conflict, or an update followed by an insert when nothing matched.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltavik.ed.application.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.Category;
import model.CategoryItem;
import model.Fact;
import model.FactRecord;
import model.Review;

/**
 * The app's local database: the catalogue (categories, terms and their details, language words
 * and messages, facts) and the user's own data (favourites, reviews, fact use, pending
 * contributions). Every instance works on the one database of the application.
 */
public class ReviewDatabase {
    static final String NAME = "review_database.db";
    /**
     * Raising VERSION makes the helper call onUpgrade, which changes no tables.
     */
    static final int VERSION = 1;

    /**
     * Static, so every instance shares one helper and so one open database.
     */
    private static Helper helper;

    /**
     * The shared handle; this class never closes it.
     */
    private final SQLiteDatabase db;

    public ReviewDatabase() {
        // GlobalApplication.getInstance supplies the Context, so callers need none.
        db = open(GlobalApplication.getInstance());
    }

    /** The flags say what the caller opens it for; every instance shares the one database. */
    public ReviewDatabase(boolean writable) {
        this();
    }

    public ReviewDatabase(boolean writable, boolean userData) {
        this();
    }

    public static ReviewDatabase getInstance() {
        // Each call builds a new wrapper, but every wrapper uses the helper's one database.
        return new ReviewDatabase();
    }

    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        // The helper is rebuilt only for a different application context; within one process it is
        // built once, under the class lock.
        if (helper == null || helper.context != app) {
            helper = new Helper(app);
        }
        // On first open SQLiteOpenHelper creates the file and runs onCreate; later calls return
        // the database already open.
        return helper.getWritableDatabase();
    }

    /** The database itself, for the screens' own inserts of content rows. */
    public SQLiteDatabase getWritableDatabase() {
        // Every instance holds this same object, so closing it closes the database for all of
        // them.
        return db;
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, NAME, null, VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A NULL parent marks a top-level category; that is how getCategories and
            // getCurrentCategoryName find them.
            db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, image TEXT, table_name TEXT,"
                    + " type TEXT, parent TEXT)");
            db.execSQL("CREATE TABLE category_names (name TEXT, lang TEXT, translated_name TEXT)");
            // A term is keyed by id and table together, so the same id may appear in several
            // tables. Lookups by id alone can therefore return several rows.
            db.execSQL("CREATE TABLE terms (id INTEGER, table_name TEXT, name TEXT, category TEXT, image TEXT,"
                    + " view_type TEXT, city TEXT, location TEXT, location_code TEXT, latitude REAL, longitude REAL,"
                    + " premium INTEGER DEFAULT 0, PRIMARY KEY (id, table_name))");
            // Detail rows of a term, matched by term id and table, and shown in position order.
            db.execSQL("CREATE TABLE term_details (term_id INTEGER, table_name TEXT, position INTEGER, name TEXT,"
                    + " value TEXT)");
            db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY, category_id INTEGER, lang TEXT, word TEXT,"
                    + " rendering TEXT, phonetic TEXT, audio TEXT, image TEXT)");
            db.execSQL("CREATE TABLE messages (key TEXT PRIMARY KEY, value TEXT)");
            db.execSQL("CREATE TABLE languages (id INTEGER PRIMARY KEY, name TEXT, localized_name TEXT)");
            db.execSQL("CREATE TABLE facts (id INTEGER PRIMARY KEY, app_name TEXT, url TEXT, gif_url TEXT)");
            db.execSQL("CREATE TABLE fact_records (id INTEGER PRIMARY KEY, app_name TEXT, url TEXT, time INTEGER)");
            // A favourite is unique per term and table, so saving it again replaces the earlier
            // row.
            db.execSQL("CREATE TABLE favourites (term_id INTEGER, term_name TEXT, image TEXT, table_name TEXT,"
                    + " type TEXT, view_type TEXT, synced INTEGER DEFAULT 0, PRIMARY KEY (term_id, table_name))");
            // The local id grows on its own. A user's review of a term is found by term_id and
            // user_id, which no key makes unique.
            db.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, document_id TEXT, term_id INTEGER,"
                    + " term_name TEXT, table_name TEXT, image TEXT, view_type TEXT, user_id TEXT, user_name TEXT,"
                    + " rating TEXT, feedback TEXT, timestamp TEXT, sync_status INTEGER DEFAULT 0)");
            // One unlock time per table name.
            db.execSQL("CREATE TABLE video_unlocks (table_name TEXT PRIMARY KEY, time INTEGER)");
            db.execSQL("CREATE TABLE pending_contributions (id INTEGER PRIMARY KEY AUTOINCREMENT, entered_text TEXT,"
                    + " status INTEGER, country TEXT, doc_name TEXT, concept_name TEXT, concept_value TEXT, user_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------- categories

    /** The top-level categories, each with the number of its terms. */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> list = new ArrayList<>();
        // The correlated subquery counts the terms whose category equals the name, ignoring case;
        // a category with no terms gets 0.
        Cursor c = db.rawQuery("SELECT c.image, c.name, (SELECT COUNT(*) FROM terms t WHERE t.category = c.name"
                + " COLLATE NOCASE) FROM categories c WHERE c.parent IS NULL ORDER BY c.id", null);
        while (c.moveToNext()) {
            // Category takes the image first, then the name, in the SELECT's column order.
            Category category = new Category(c.getString(0), c.getString(1));
            category.setCount(c.getInt(2));
            list.add(category);
        }
        c.close();
        return list;
    }

    /** The categories of a table, with their ids and names. */
    public ArrayList<CategoryItem> getCategories(String table) {
        ArrayList<CategoryItem> list = new ArrayList<>();
        // Table names match ignoring case, so "Places" and "places" find the same rows.
        Cursor c = db.rawQuery("SELECT id, name, image, table_name FROM categories WHERE table_name = ?"
                + " COLLATE NOCASE ORDER BY id", new String[] {table});
        while (c.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.setId(c.getInt(0));
            item.setName(c.getString(1));
            item.setImageName(c.getString(2));
            item.setTableName(c.getString(3));
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The names of the sub-categories of the category whose image (id) is given. */
    public ArrayList<String> getSubCategories(String parent) {
        // parent must equal the argument exactly, case included; results come in id order.
        return strings("SELECT name FROM categories WHERE parent = ? ORDER BY id", parent);
    }

    /** The name of the category a table holds. */
    public String getCategoryName(String table) {
        // Several categories may share a table; the one with the lowest id is returned, or null if
        // none.
        return string("SELECT name FROM categories WHERE table_name = ? COLLATE NOCASE ORDER BY id", table);
    }

    /** The name of the app's first category. */
    public String getCurrentCategoryName() {
        // Of the top-level categories, the lowest id counts as the first.
        return string("SELECT name FROM categories WHERE parent IS NULL ORDER BY id");
    }

    public String getTermCategory(int termId) {
        // Matches by id alone; if the id is in several tables, string takes whichever row the
        // query returns first.
        return string("SELECT category FROM terms WHERE id = ?", String.valueOf(termId));
    }

    public String getTranslatedCategoryName(String lang, String catName) {
        // Null when no translation is stored for the pair; both sides are compared ignoring case.
        return string("SELECT translated_name FROM category_names WHERE lang = ? COLLATE NOCASE"
                + " AND name = ? COLLATE NOCASE", lang, catName);
    }

    /** The type of a category, given its table or its name; favourites keep it. */
    public String getTermType(String tableOrCategory) {
        // The one argument is tried both as a table and as a name; the lowest matching id wins.
        return string("SELECT type FROM categories WHERE table_name = ? COLLATE NOCASE OR name = ? COLLATE NOCASE"
                + " ORDER BY id", tableOrCategory, tableOrCategory);
    }

    // ---------------------------------------------------------------- terms

    private static final String TERM_COLUMNS = "id, table_name, name, category, image, view_type, city, latitude,"
            + " longitude, premium";

    public ArrayList<CategoryItem> getEntityByTermId(int termId) {
        // Matching by id alone may return the term from several tables, each with its own details.
        // The trailing 1 fills the count column that terms reads.
        return withDetails(terms("SELECT " + TERM_COLUMNS + ", 1 FROM terms WHERE id = ?", String.valueOf(termId)));
    }

    public ArrayList<CategoryItem> getEntityByTermIdAndTable(int termId, String table) {
        return withDetails(terms("SELECT " + TERM_COLUMNS + ", 1 FROM terms WHERE id = ? AND table_name = ?"
                + " COLLATE NOCASE", String.valueOf(termId), table));
    }

    /** The term of the table, or null. */
    public CategoryItem getCategoryItem(int termId, String table) {
        ArrayList<CategoryItem> list = getEntityByTermIdAndTable(termId, table);
        // Null when nothing matches; otherwise the first row returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The stored rows of the given terms (by id). */
    public ArrayList<CategoryItem> getEntityDetails(ArrayList<CategoryItem> items) {
        ArrayList<CategoryItem> list = new ArrayList<>();
        for (CategoryItem item : items) {
            // Each item is looked up again by id alone, so one input may add several rows, or none
            // if it is no longer stored.
            list.addAll(getEntityByTermId(item.getId()));
        }
        return list;
    }

    /** Terms from a query whose columns are TERM_COLUMNS and a count. */
    private ArrayList<CategoryItem> terms(String sql, String... args) {
        ArrayList<CategoryItem> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            CategoryItem item = new CategoryItem();
            // The columns are read in TERM_COLUMNS order; every query passed here must select them
            // in that order, followed by a count.
            item.setId(c.getInt(0));
            item.setTableName(c.getString(1));
            item.setName(c.getString(2));
            item.setCategory(c.getString(3));
            item.setImageName(c.getString(4));
            item.setViewType(c.getString(5));
            item.setCity(c.getString(6));
            item.setLatitude(c.getDouble(7));
            item.setLongitude(c.getDouble(8));
            // premium is stored as 0 or 1, and only exactly 1 counts as premium.
            item.setPremium(c.getInt(9) == 1);
            // Column 10 is the count the caller's query appended: a constant 1 for plain reads,
            // COUNT(*) for grouped ones.
            item.setCount(c.getInt(10));
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The terms, each given its details in order; only the detail screens show them. */
    private ArrayList<CategoryItem> withDetails(ArrayList<CategoryItem> list) {
        for (CategoryItem item : list) {
            // One query per term. Keys and values grow in step, so the value at index i belongs to
            // the key at index i; they are added to whatever lists the item already holds.
            Cursor d = db.rawQuery("SELECT name, value FROM term_details WHERE term_id = ? AND table_name = ?"
                    + " ORDER BY position", new String[] {String.valueOf(item.getId()), item.getTableName()});
            while (d.moveToNext()) {
                item.getKeys().add(d.getString(0));
                item.getValues().add(d.getString(1));
            }
            d.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- places

    /** The city of a term, given with its table or its category. */
    public String getCityName(int termId, String tableOrCategory) {
        // The second argument matches either the table or the category, ignoring case; with
        // several matches the first row is taken.
        return string("SELECT city FROM terms WHERE id = ? AND (table_name = ? COLLATE NOCASE"
                + " OR category = ? COLLATE NOCASE)", String.valueOf(termId), tableOrCategory, tableOrCategory);
    }

    /** The location (place) name of a term, given with its table or its category. */
    public String getLocationName(int termId, String tableOrCategory) {
        return string("SELECT location FROM terms WHERE id = ? AND (table_name = ? COLLATE NOCASE"
                + " OR category = ? COLLATE NOCASE)", String.valueOf(termId), tableOrCategory, tableOrCategory);
    }

    public String getLocationCode(int termId) {
        return string("SELECT location_code FROM terms WHERE id = ?", String.valueOf(termId));
    }

    /** The terms of the given categories at the item's coordinates. */
    public ArrayList<CategoryItem> getLocationsForTerm(CategoryItem item, ArrayList<Category> categories) {
        // The coordinates are bound as text. String.valueOf of a double round-trips, so a
        // coordinate read from this table matches its row exactly.
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(item.getLatitude()),
                String.valueOf(item.getLongitude())));
        // The category names are appended after the two coordinates, keeping args in placeholder
        // order.
        String in = categoryNames(categories, args);
        // An empty categories list gives IN (), which SQLite accepts and which matches no row.
        return terms("SELECT " + TERM_COLUMNS + ", 1 FROM terms WHERE latitude = ? AND longitude = ?"
                + " AND category COLLATE NOCASE IN (" + in + ") ORDER BY name", args.toArray(new String[0]));
    }

    /**
     * The terms of the given categories inside the bounds, one item per coordinate with the number
     * of terms there as its count.
     */
    public ArrayList<CategoryItem> getNearbyTerms(ArrayList<Category> categories, float north, float south,
            float east, float west) {
        // The arguments follow BETWEEN's order, south then north and west then east. BETWEEN needs
        // the lower bound first, so with west 170 and east -170 no longitude matches.
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(south), String.valueOf(north),
                String.valueOf(west), String.valueOf(east)));
        String in = categoryNames(categories, args);
        // Grouping by coordinate gives one row per spot: three terms at one point give one item
        // with count 3. With a single MIN aggregate, SQLite takes the other plain columns from the
        // row that holds the lowest id.
        return terms("SELECT MIN(id), table_name, name, category, image, view_type, city, latitude, longitude,"
                + " premium, COUNT(*) FROM terms WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?"
                + " AND category COLLATE NOCASE IN (" + in + ") GROUP BY latitude, longitude",
                args.toArray(new String[0]));
    }

    /** Placeholders for the names of the categories, whose names are added to args. */
    private static String categoryNames(List<Category> categories, List<String> args) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return placeholders(names, args);
    }

    // ---------------------------------------------------------------- search

    /**
     * Terms of the tables whose name starts with the query or, for suggestions, holds it further
     * in; filter is a category name, or "All".
     */
    public ArrayList searchEntities(String query, String filter, boolean suggest, ArrayList<String> tables,
            int pageSize, int offset) {
        // Paged. "All", in any case, adds no category condition.
        return search(query, filter, "All", suggest, tables, pageSize, offset);
    }

    public ArrayList searchAll(String query, String filter, boolean suggest, ArrayList<String> tables,
            int pageSize) {
        // Only the first page, from offset 0.
        return searchEntities(query, filter, suggest, tables, pageSize, 0);
    }

    /** As searchEntities, unpaged; the filter defaultFilter stands for all categories. */
    public ArrayList searchByFilter(String query, String filter, String defaultFilter, boolean suggest,
            ArrayList<String> tables) {
        // A null pageSize leaves out LIMIT and OFFSET.
        return search(query, filter, defaultFilter, suggest, tables, null, 0);
    }

    private ArrayList search(String query, String filter, String allFilter, boolean suggest,
            ArrayList<String> tables, Integer pageSize, int offset) {
        // A null query counts as empty, and with LIKE an empty prefix matches every name.
        String q = query == null ? "" : query;
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT " + TERM_COLUMNS + ", 1 FROM terms WHERE ");
        if (suggest) {
            // Suggestions contain the query but do not start with it, so they complement the
            // prefix results: for "fort", "Red Fort" is a suggestion and "Fort Kochi" is not. LIKE
            // ignores ASCII case.
            sql.append("name LIKE ? AND name NOT LIKE ?");
            args.add("%" + q + "%");
            args.add(q + "%");
        } else {
            sql.append("name LIKE ?");
            args.add(q + "%");
        }
        // A null filter, or one equal to allFilter ignoring case, adds no category condition.
        if (filter != null && !filter.equalsIgnoreCase(allFilter)) {
            sql.append(" AND category = ? COLLATE NOCASE");
            args.add(filter);
        }
        // Only the given tables are searched; an empty list matches nothing.
        sql.append(" AND table_name IN (").append(placeholders(tables, args)).append(") ORDER BY name");
        if (pageSize != null) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add(String.valueOf(pageSize));
            // The offset counts rows, not pages: page 3 of 20 rows starts at offset 40.
            args.add(String.valueOf(offset));
        }
        return terms(sql.toString(), args.toArray(new String[0]));
    }

    /** The tables whose terms are stored here. */
    public ArrayList<String> getLocalItems() {
        return strings("SELECT DISTINCT table_name FROM terms ORDER BY table_name");
    }

    // ---------------------------------------------------------------- languages

    private static final String WORD_SQL = "SELECT w.id, w.word, w.rendering, w.phonetic, w.audio, w.image"
            + " FROM words w";

    /**
     * The words of the category (one of catIds) in the language, each a row of id, word,
     * rendering, phonetic, audio and image.
     */
    public List getCategoryWords(String catName, String lang, ArrayList catIds) {
        List<String> args = new ArrayList<>(Arrays.asList(lang, catName));
        // The join makes a word match the category name and also be among catIds; both conditions
        // must hold.
        return words(WORD_SQL + " JOIN categories c ON c.id = w.category_id WHERE w.lang = ? COLLATE NOCASE"
                + " AND c.name = ? COLLATE NOCASE AND w.category_id IN (" + placeholders(catIds, args) + ")"
                + " ORDER BY w.id", args);
    }

    /** The favourite words in the language among the categories of the ids ("3, 7"). */
    public List getFavoriteWords(String lang, String catIds) {
        ArrayList<String> idList = new ArrayList<>();
        // Blank pieces are dropped, so "3, 7," gives "3" and "7".
        for (String id : catIds.split(",")) {
            if (!id.trim().isEmpty()) {
                idList.add(id.trim());
            }
        }
        List<String> args = new ArrayList<>(Arrays.asList(lang));
        // Favourites are joined on term_id alone, with no check of the table.
        return words(WORD_SQL + " JOIN favourites f ON f.term_id = w.id WHERE w.lang = ? COLLATE NOCASE"
                + " AND w.category_id IN (" + placeholders(idList, args) + ") ORDER BY w.id", args);
    }

    /** Placeholders for the values, which are added to args. */
    private static String placeholders(List values, List<String> args) {
        StringBuilder in = new StringBuilder();
        for (Object value : values) {
            // One ? per value, separated by commas: three values give "?, ?, ?". Each value is
            // added to args in the same order, after any arguments already there.
            in.append(in.length() == 0 ? "?" : ", ?");
            // String.valueOf turns a null value into the text "null".
            args.add(String.valueOf(value));
        }
        return in.toString();
    }

    private List words(String sql, List<String> args) {
        List<HashMap<String, String>> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args.toArray(new String[0]));
        while (c.moveToNext()) {
            HashMap<String, String> word = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as a string, whatever its stored type, and keyed by the
                // cursor's column name.
                word.put(c.getColumnName(i), c.getString(i));
            }
            list.add(word);
        }
        c.close();
        return list;
    }

    /** The stored messages of the keys; a key with no message is left out. */
    public HashMap<String, String> getMessages(ArrayList<String> keys) {
        HashMap<String, String> messages = new HashMap<>();
        for (String key : keys) {
            // One query per key.
            String value = string("SELECT value FROM messages WHERE key = ?", key);
            if (value != null) {
                messages.put(key, value);
            }
        }
        return messages;
    }

    /** The languages' names in their own scripts, in the order of the languages. */
    public ArrayList<String> getLocalizedNames() {
        return strings("SELECT localized_name FROM languages ORDER BY id");
    }

    // ---------------------------------------------------------------- facts

    public ArrayList<Fact> getFacts() {
        return facts("SELECT id, app_name, url, gif_url FROM facts ORDER BY id");
    }

    /** The facts whose use is not recorded. */
    public ArrayList<Fact> getUnusedFacts() {
        // A fact counts as used while its id is in fact_records; deleteFactRecord makes it unused
        // again.
        return facts("SELECT id, app_name, url, gif_url FROM facts WHERE id NOT IN (SELECT id FROM fact_records)"
                + " ORDER BY id");
    }

    private ArrayList<Fact> facts(String sql) {
        ArrayList<Fact> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            Fact fact = new Fact();
            fact.setId(c.getInt(0));
            fact.setAppName(c.getString(1));
            fact.setUrl(c.getString(2));
            fact.setGifUrl(c.getString(3));
            list.add(fact);
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- favourites ("EduBank")

    public boolean isFavourite(int termId, String table) {
        // Only existence matters: string returns null when no row matches.
        return string("SELECT term_id FROM favourites WHERE term_id = ? AND table_name = ? COLLATE NOCASE",
                String.valueOf(termId), table) != null;
    }

    /** Saves a favourite; synced is 1 once it is in Firestore. */
    public void saveFavourite(int termId, String termName, String imageName, String table, String type,
            String viewType, int synced) {
        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("term_name", termName);
        values.put("image", imageName);
        values.put("table_name", table);
        values.put("type", type);
        values.put("view_type", viewType);
        values.put("synced", synced);
        // Replace on the (term_id, table_name) key overwrites an earlier favourite, synced flag
        // included.
        db.insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavourite(int termId, String table) {
        db.delete("favourites", "term_id = ? AND table_name = ? COLLATE NOCASE",
                new String[] {String.valueOf(termId), table});
    }

    /** Marks a favourite as saved in Firestore. */
    public void markFavourite(int termId, String table) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Only the synced flag changes; the table name matches ignoring case.
        db.update("favourites", values, "term_id = ? AND table_name = ? COLLATE NOCASE",
                new String[] {String.valueOf(termId), table});
    }

    /** Saves the favourites read from Firestore, as synced. */
    public void saveFavourites(ArrayList<CategoryItem> items) {
        for (CategoryItem item : items) {
            // The type is looked up from the local categories; a table with no category stores a
            // null type.
            saveFavourite(item.getId(), item.getName(), item.getImageName(), item.getTableName(),
                    getTermType(item.getTableName()), item.getViewType(), 1);
        }
    }

    // ---------------------------------------------------------------- reviews

    /** Saves the user's review of a term, replacing the one saved before. */
    public void saveReview(Review review) {
        ContentValues values = new ContentValues();
        values.put("term_id", review.getTermId());
        values.put("term_name", review.getTermName());
        values.put("table_name", review.getTableName());
        values.put("image", review.getImageName());
        values.put("view_type", review.getDetailViewType());
        values.put("user_id", review.getUserId());
        values.put("user_name", review.getUserName());
        values.put("rating", review.getRating());
        values.put("feedback", review.getFeedback());
        values.put("timestamp", review.getTimestamp());
        values.put("sync_status", review.getSyncStatus());
        // With a null document id the column is left out, so an update keeps the stored id.
        if (review.getDocumentId() != null) {
            values.put("document_id", review.getDocumentId());
        }
        String[] key = {String.valueOf(review.getTermId()), String.valueOf(review.getUserId())};
        // Update first, keyed by term and user; the insert runs only when no row matched, so a
        // second save of the same review rewrites it.
        if (db.update("reviews", values, "term_id = ? AND user_id = ?", key) == 0) {
            db.insert("reviews", null, values);
        }
    }

    /** A review, completed from its term where it lacks the term's name, table, image or view. */
    private static final String REVIEW_SQL = "SELECT r.id, r.document_id, r.term_id, COALESCE(r.term_name, t.name),"
            + " COALESCE(r.table_name, t.table_name), COALESCE(r.image, t.image), COALESCE(r.view_type, t.view_type),"
            + " r.user_id, r.user_name, r.rating, r.feedback, r.timestamp, r.sync_status, t.premium"
            + " FROM reviews r LEFT JOIN terms t ON t.id = r.term_id"
            + " AND (r.table_name IS NULL OR t.table_name = r.table_name COLLATE NOCASE) WHERE ";

    /** The user's reviews of a term; none without a user. */
    public ArrayList<Review> getUserReviews(String userId, int termId) {
        if (userId == null) {
            return new ArrayList<>();
        }
        // In REVIEW_SQL, COALESCE prefers the review's own value and falls back to the joined
        // term's when the review has none.
        return reviews(REVIEW_SQL + "r.user_id = ? AND r.term_id = ?", userId, String.valueOf(termId));
    }

    /** All reviews of a user; none without a user. */
    public ArrayList<Review> getUserReviews(String userId) {
        if (userId == null) {
            return new ArrayList<>();
        }
        return reviews(REVIEW_SQL + "r.user_id = ?", userId);
    }

    /** The user's reviews of places; none without a user. */
    public ArrayList<Review> getPlaceReviewsByUser(String userId) {
        if (userId == null) {
            return new ArrayList<>();
        }
        // The table comes from the review or, failing that, its term, and is compared with
        // ALTERNATE_TABLE ignoring case.
        return reviews(REVIEW_SQL + "r.user_id = ? AND COALESCE(r.table_name, t.table_name) = ? COLLATE NOCASE", userId,
                AppConstants.ALTERNATE_TABLE);
    }

    public ArrayList<Review> getReviewsForTerm(int termId) {
        // Every user's reviews of the term.
        return reviews(REVIEW_SQL + "r.term_id = ?", String.valueOf(termId));
    }

    public void deleteReview(int termId, String userId) {
        db.delete("reviews", "term_id = ? AND user_id = ?", new String[] {String.valueOf(termId), userId});
    }

    public void updateReviewDocId(String reviewId, String documentId) {
        ContentValues values = new ContentValues();
        values.put("document_id", documentId);
        // reviewId is the local row id, as text.
        db.update("reviews", values, "id = ?", new String[] {reviewId});
    }

    /** Saves the reviews fetched from the server. */
    public void saveUserFeedback(ArrayList reviews) {
        for (Object review : reviews) {
            // Each review goes through saveReview, so a server copy replaces the local row for the
            // same term and user.
            saveReview((Review) review);
        }
    }

    /** Drops the reviews not yet synced, before the server's are saved. */
    public void clearPendingFeedback() {
        // sync_status 0 marks a review not yet synced; synced reviews stay.
        db.delete("reviews", "sync_status = 0", null);
    }

    private ArrayList<Review> reviews(String sql, String... args) {
        ArrayList<Review> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            Review review = new Review();
            review.setId(c.getInt(0));
            review.setDocumentId(c.getString(1));
            review.setTermId(c.getInt(2));
            review.setTermName(c.getString(3));
            review.setTableName(c.getString(4));
            review.setImageName(c.getString(5));
            review.setDetailViewType(c.getString(6));
            review.setUserId(c.getString(7));
            review.setUserName(c.getString(8));
            review.setRating(c.getString(9));
            review.setFeedback(c.getString(10));
            review.setTimestamp(c.getString(11));
            review.setSyncStatus(c.getInt(12));
            // Column 13 is the joined term's premium flag; only a value of exactly 1 marks the
            // review unlocked.
            review.setUnlocked(c.getInt(13) == 1);
            list.add(review);
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- fact use and unlocks

    /** Forgets that a fact was used. */
    public void deleteFactRecord(int factId) {
        db.delete("fact_records", "id = ?", new String[] {String.valueOf(factId)});
    }

    /** Records that a fact was used, now. */
    public void updateFactRecord(FactRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("app_name", record.getAppName());
        values.put("url", record.getUrl());
        // The time is taken here, not from the record; replace keeps one row per fact id, so using
        // a fact again refreshes its time.
        values.put("time", System.currentTimeMillis());
        db.insertWithOnConflict("fact_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** When a video last unlocked the table, in epoch milliseconds ("0" for never). */
    public String getVideoWatchedTime(String table) {
        String time = string("SELECT time FROM video_unlocks WHERE table_name = ? COLLATE NOCASE", table);
        // A table never unlocked gives "0" rather than null, so the result always parses as a
        // number.
        return time == null ? "0" : time;
    }

    // ---------------------------------------------------------------- pending contributions

    /** Keeps a contribution made offline; status 0 is pending. */
    public void savePendingContribution(String enteredText, int status, String country, String docName,
            String conceptName, String conceptValue, String userId) {
        ContentValues values = new ContentValues();
        values.put("entered_text", enteredText);
        values.put("status", status);
        values.put("country", country);
        values.put("doc_name", docName);
        values.put("concept_name", conceptName);
        values.put("concept_value", conceptValue);
        values.put("user_id", userId);
        db.insert("pending_contributions", null, values);
    }

    public void deletePendingContribution(int id) {
        db.delete("pending_contributions", "id = ?", new String[] {String.valueOf(id)});
    }

    // ---------------------------------------------------------------- helpers

    /** The first value of the query; a null argument matches nothing. */
    private String string(String sql, String... args) {
        for (int i = 0; i < args.length; i++) {
            // rawQuery rejects null bind values, so nulls become empty text here. Such an argument
            // then matches only rows that hold empty text. The caller's varargs array is changed
            // in place.
            args[i] = args[i] == null ? "" : args[i];
        }
        Cursor c = db.rawQuery(sql, args);
        // Only the first row's first column is read; no row gives null.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        // The first column of every row, in the query's order.
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }
}
