package app.data2;

import android.content.Context;

public final class DatabaseFactory implements n4.b_2<Database> {
  private final p9.a_2<Context> contextProvider;

  private final p9.a_2<String> nameProvider;

  private final p9.a_2<Integer> versionProvider;

  public DatabaseFactory(p9.a_2<Context> contextProvider, p9.a_2<String> nameProvider,
      p9.a_2<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  @Override
  public Database get() {
    // The Integer version is unboxed to int, so a null version throws NullPointerException.
    return provideDatabase(contextProvider.get(), nameProvider.get(), versionProvider.get());
  }

  public static DatabaseFactory create(p9.a_2<Context> contextProvider,
      p9.a_2<String> nameProvider, p9.a_2<Integer> versionProvider) {
    return new DatabaseFactory(contextProvider, nameProvider, versionProvider);
  }

  public static Database provideDatabase(Context context, String name, int version) {
    // Every call creates a new Database; this factory keeps no instance to share.
    return new Database(context, name, version);
  }
}
