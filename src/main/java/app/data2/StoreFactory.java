package app.data2;

import app.support.Source;

/**
 * Each get() builds a new Repository.
 */
public final class StoreFactory implements n4.b_2<Repository> {
  private final p9.a_2<Source> primaryProvider;

  private final p9.a_2<Source> secondaryProvider;

  private final p9.a_2<StoreOptions> repositoryProvider;

  private final p9.a_2<Database> databaseProvider;

  private final p9.a_2<String> nameProvider;

  public StoreFactory(p9.a_2<Source> primaryProvider,
      p9.a_2<Source> secondaryProvider, p9.a_2<StoreOptions> repositoryProvider,
      p9.a_2<Database> databaseProvider, p9.a_2<String> nameProvider) {
    this.primaryProvider = primaryProvider;
    this.secondaryProvider = secondaryProvider;
    this.repositoryProvider = repositoryProvider;
    this.databaseProvider = databaseProvider;
    this.nameProvider = nameProvider;
  }

  @Override
  public Repository get() {
    // The name provider is handed over itself, not its value. The other four dependencies are
    // resolved here on each call.
    return provideStore(primaryProvider.get(), secondaryProvider.get(), repositoryProvider.get(), databaseProvider.get(), nameProvider);
  }

  public static StoreFactory create(p9.a_2<Source> primaryProvider,
      p9.a_2<Source> secondaryProvider, p9.a_2<StoreOptions> repositoryProvider,
      p9.a_2<Database> databaseProvider, p9.a_2<String> nameProvider) {
    return new StoreFactory(primaryProvider, secondaryProvider, repositoryProvider, databaseProvider, nameProvider);
  }

  /**
   * repository and database are typed Object and cast below; any other type throws
   * ClassCastException.
   */
  public static Repository provideStore(Source primary,
      Source secondary, Object repository, Object database,
      p9.a_2<String> name) {
    return new Repository(primary, secondary, (StoreOptions) repository, (Database) database, name);
  }
}
