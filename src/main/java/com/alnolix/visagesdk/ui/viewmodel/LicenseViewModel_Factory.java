/*
 * Builds LicenseViewModel instances for Dagger in the same way. get() pulls a LicenseUseCase from
 * the stored provider and hands it to newInstance, so each call creates a new view model. That use
 * case may itself come from a LicenseUseCase_Factory, which makes a chain from repository to use
 * case to view model.
 */
package com.alnolix.visagesdk.ui.viewmodel;

import com.alnolix.visagesdk.domain.LicenseUseCase;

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
public final class LicenseViewModel_Factory implements Factory<LicenseViewModel> {
  private final Provider<LicenseUseCase> licenseUseCaseProvider;

  public LicenseViewModel_Factory(Provider<LicenseUseCase> licenseUseCaseProvider) {
    this.licenseUseCaseProvider = licenseUseCaseProvider;
  }

  @Override
  public LicenseViewModel get() {
    // The use case is resolved lazily on every get(), not once when the factory is built.
    return newInstance(licenseUseCaseProvider.get());
  }

  public static LicenseViewModel_Factory create(
      javax.inject.Provider<LicenseUseCase> licenseUseCaseProvider) {
    // Wraps the javax.inject provider through Providers.asDaggerProvider so both overloads store
    // the same Provider type.
    return new LicenseViewModel_Factory(Providers.asDaggerProvider(licenseUseCaseProvider));
  }

  public static LicenseViewModel_Factory create(
      Provider<LicenseUseCase> licenseUseCaseProvider) {
    return new LicenseViewModel_Factory(licenseUseCaseProvider);
  }

  // A direct construction path for a caller that already holds a use case, bypassing the provider.
  public static LicenseViewModel newInstance(LicenseUseCase licenseUseCase) {
    return new LicenseViewModel(licenseUseCase);
  }
}
