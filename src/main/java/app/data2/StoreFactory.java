/*
 * Assembles a Repository for injection from two Source providers, store options, a Database and a
 * name provider. get() resolves the sources, the options and the database at once. It passes the
 * name provider itself through, so the name is looked up only when the Repository asks for it.
 */
package app.data2;

import app.support.Source;

public final class StoreFactory implements dagger.internal.Factory<Repository> {
  private final javax.inject.Provider<Source> primaryProvider;

  private final javax.inject.Provider<Source> secondaryProvider;

  private final javax.inject.Provider<StoreOptions> optionsProvider;

  private final javax.inject.Provider<Database> databaseProvider;

  private final javax.inject.Provider<String> nameProvider;

  public StoreFactory(javax.inject.Provider<Source> primaryProvider,
      javax.inject.Provider<Source> secondaryProvider, javax.inject.Provider<StoreOptions> optionsProvider,
      javax.inject.Provider<Database> databaseProvider, javax.inject.Provider<String> nameProvider) {
    this.primaryProvider = primaryProvider;
    this.secondaryProvider = secondaryProvider;
    this.optionsProvider = optionsProvider;
    this.databaseProvider = databaseProvider;
    this.nameProvider = nameProvider;
  }

  @Override
  public Repository get() {
    // Unlike the other four arguments, nameProvider is passed without calling get(), so nothing
    // about the name is evaluated when the store is built.
    return provideStore(primaryProvider.get(), secondaryProvider.get(), optionsProvider.get(), databaseProvider.get(), nameProvider);
  }

  public static StoreFactory create(javax.inject.Provider<Source> primaryProvider,
      javax.inject.Provider<Source> secondaryProvider, javax.inject.Provider<StoreOptions> optionsProvider,
      javax.inject.Provider<Database> databaseProvider, javax.inject.Provider<String> nameProvider) {
    // Static entry point used in place of the constructor; it stores the providers and resolves
    // none of them.
    return new StoreFactory(primaryProvider, secondaryProvider, optionsProvider, databaseProvider, nameProvider);
  }

  /**
   * options and database are typed Object and cast below; any other type throws
   * ClassCastException.
   */
  public static Repository provideStore(Source primary,
      Source secondary, Object options, Object database,
      javax.inject.Provider<String> name) {
    return new Repository(primary, secondary, (StoreOptions) options, (Database) database, name);
  }
}
