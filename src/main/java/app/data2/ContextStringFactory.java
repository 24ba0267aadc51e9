/*
 * Supplies a String for injection by reading a name through SettingsStore with a Context taken
 * from the injected provider. Each get() call resolves the Context and reads the name again.
 */
package app.data2;

import android.content.Context;

public final class ContextStringFactory implements dagger.internal.Factory<String> {
  private final javax.inject.Provider<Context> contextProvider;

  public ContextStringFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return provideName(contextProvider.get());
  }

  public static ContextStringFactory create(javax.inject.Provider<Context> contextProvider) {
    return new ContextStringFactory(contextProvider);
  }

  public static String provideName(Context context) {
    // A null name fails here with NullPointerException, so no consumer ever receives null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        SettingsStore.getName(context));
  }
}
