/*
 * Holds what a repository is built from: two record sources, the options, the database and a
 * provider that yields the store name when asked.
 */
package app.data2;

import app.support.Source;

/**
 * Joins the two sources, the store options and the database under the store's name.
 */
public class Repository {
    final Source primary;
    final Source secondary;
    final StoreOptions options;
    final Database database;
    /**
     * A Provider defers the name, so it is read when get is called, not when the repository is
     * built.
     */
    final javax.inject.Provider<String> nameProvider;

    public Repository(Source primary, Source secondary, StoreOptions options, Database database,
            javax.inject.Provider<String> nameProvider) {
        this.primary = primary;
        this.secondary = secondary;
        this.options = options;
        this.database = database;
        this.nameProvider = nameProvider;
    }
}
