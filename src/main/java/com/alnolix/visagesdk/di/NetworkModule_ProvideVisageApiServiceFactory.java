package com.alnolix.visagesdk.di;

import com.alnolix.visagesdk.data.network.VisageApiService;
import com.alnolix.visagesdk.utils.ProfileManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * Singleton scope and the VisageOkHttpClient qualifier are recorded here, so the component caches
 * the result and injects the qualified client rather than any plain OkHttpClient.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.alnolix.visagesdk.di.VisageOkHttpClient")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class NetworkModule_ProvideVisageApiServiceFactory implements Factory<VisageApiService> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  public NetworkModule_ProvideVisageApiServiceFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public VisageApiService get() {
    // Both dependencies are resolved on every call; caching happens in the component, not in this
    // factory.
    return provideVisageApiService(okHttpClientProvider.get(), profileManagerProvider.get());
  }

  public static NetworkModule_ProvideVisageApiServiceFactory create(
      javax.inject.Provider<OkHttpClient> okHttpClientProvider,
      javax.inject.Provider<ProfileManager> profileManagerProvider) {
    // Wraps javax providers so both create overloads build the same factory type.
    return new NetworkModule_ProvideVisageApiServiceFactory(Providers.asDaggerProvider(okHttpClientProvider), Providers.asDaggerProvider(profileManagerProvider));
  }

  public static NetworkModule_ProvideVisageApiServiceFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new NetworkModule_ProvideVisageApiServiceFactory(okHttpClientProvider, profileManagerProvider);
  }

  public static VisageApiService provideVisageApiService(OkHttpClient okHttpClient,
      ProfileManager profileManager) {
    // A null result from the module method throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVisageApiService(okHttpClient, profileManager));
  }
}
