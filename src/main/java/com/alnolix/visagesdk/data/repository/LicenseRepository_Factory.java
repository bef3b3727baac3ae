/*
 * Builds LicenseRepository objects for Dagger by taking a VisageApiService from a provider and
 * passing it to the constructor. get() resolves the service and calls newInstance, which a caller
 * can also use with a service it already holds.
 */
package com.alnolix.visagesdk.data.repository;

import com.alnolix.visagesdk.data.network.VisageApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LicenseRepository_Factory implements Factory<LicenseRepository> {
  private final Provider<VisageApiService> apiServiceProvider;

  public LicenseRepository_Factory(Provider<VisageApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public LicenseRepository get() {
    // Makes a new repository on every call; the Singleton scope metadata above causes no caching
    // inside this class.
    return newInstance(apiServiceProvider.get());
  }

  public static LicenseRepository_Factory create(
      javax.inject.Provider<VisageApiService> apiServiceProvider) {
    return new LicenseRepository_Factory(Providers.asDaggerProvider(apiServiceProvider));
  }

  public static LicenseRepository_Factory create(
      Provider<VisageApiService> apiServiceProvider) {
    return new LicenseRepository_Factory(apiServiceProvider);
  }

  public static LicenseRepository newInstance(VisageApiService apiService) {
    return new LicenseRepository(apiService);
  }
}
