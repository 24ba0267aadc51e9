/*
 * Builds a Database for injection from three providers: a Context, a name and a version. get()
 * resolves all three and passes them to provideDatabase, which constructs a new Database, so every
 * call yields a fresh instance.
 */
package app.data2;

import android.content.Context;

public final class DatabaseFactory implements dagger.internal.Factory<Database> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<String> nameProvider;

  private final javax.inject.Provider<Integer> versionProvider;

  public DatabaseFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<String> nameProvider,
      javax.inject.Provider<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  @Override
  public Database get() {
    // The Integer from versionProvider is unboxed to int here, so a null version throws
    // NullPointerException.
    return provideDatabase(contextProvider.get(), nameProvider.get(), versionProvider.get());
  }

  public static DatabaseFactory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<String> nameProvider, javax.inject.Provider<Integer> versionProvider) {
    return new DatabaseFactory(contextProvider, nameProvider, versionProvider);
  }

  public static Database provideDatabase(Context context, String name, int version) {
    return new Database(context, name, version);
  }
}
