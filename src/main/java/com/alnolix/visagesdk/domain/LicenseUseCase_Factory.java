/*
 * Builds LicenseUseCase instances for Dagger. get() asks the held provider for a LicenseRepository
 * on each call and passes it to newInstance, so every call yields a new use case. The create
 * overloads take either provider type and end in the same constructor.
 */
package com.alnolix.visagesdk.domain;

import com.alnolix.visagesdk.data.repository.LicenseRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LicenseUseCase_Factory implements Factory<LicenseUseCase> {
  private final Provider<LicenseRepository> repositoryProvider;

  public LicenseUseCase_Factory(Provider<LicenseRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LicenseUseCase get() {
    // The repository is looked up here rather than at construction, so the provider decides
    // whether the repository is shared or rebuilt.
    return newInstance(repositoryProvider.get());
  }

  public static LicenseUseCase_Factory create(
      javax.inject.Provider<LicenseRepository> repositoryProvider) {
    // Adapts a javax.inject provider to Dagger's Provider type before storing it.
    return new LicenseUseCase_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static LicenseUseCase_Factory create(Provider<LicenseRepository> repositoryProvider) {
    return new LicenseUseCase_Factory(repositoryProvider);
  }

  // Lets a caller that already holds a repository build the use case without any provider.
  public static LicenseUseCase newInstance(LicenseRepository repository) {
    return new LicenseUseCase(repository);
  }
}
