package app.data2;

import android.content.Context;

public final class ContextStringFactory implements n4.b_2<String> {
  private final p9.a_2<Context> contextProvider;

  public ContextStringFactory(p9.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // Every get() calls provideName again; this class keeps no result of its own.
    return provideName(contextProvider.get());
  }

  public static ContextStringFactory create(p9.a_2<Context> contextProvider) {
    return new ContextStringFactory(contextProvider);
  }

  public static String provideName(Context context) {
    return n4.d_2.d(
        SettingsStore.getName(context));
  }
}
