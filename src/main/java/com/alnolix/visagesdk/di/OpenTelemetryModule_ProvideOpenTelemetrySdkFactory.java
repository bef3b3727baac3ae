package com.alnolix.visagesdk.di;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.opentelemetry.sdk.OpenTelemetrySdk;

/**
 * Singleton scope means the component builds one OpenTelemetrySdk per component and reuses it for
 * every injection site.
 */
@ScopeMetadata("javax.inject.Singleton")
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
public final class OpenTelemetryModule_ProvideOpenTelemetrySdkFactory implements Factory<OpenTelemetrySdk> {
  private final Provider<Application> applicationProvider;

  public OpenTelemetryModule_ProvideOpenTelemetrySdkFactory(
      Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OpenTelemetrySdk get() {
    // The Application is fetched fresh from its provider each time this factory is asked directly.
    return provideOpenTelemetrySdk(applicationProvider.get());
  }

  public static OpenTelemetryModule_ProvideOpenTelemetrySdkFactory create(
      javax.inject.Provider<Application> applicationProvider) {
    return new OpenTelemetryModule_ProvideOpenTelemetrySdkFactory(Providers.asDaggerProvider(applicationProvider));
  }

  public static OpenTelemetryModule_ProvideOpenTelemetrySdkFactory create(
      Provider<Application> applicationProvider) {
    return new OpenTelemetryModule_ProvideOpenTelemetrySdkFactory(applicationProvider);
  }

  public static OpenTelemetrySdk provideOpenTelemetrySdk(Application application) {
    // A null SDK from the module fails fast at provision time rather than surfacing later at a use
    // site.
    return Preconditions.checkNotNullFromProvides(OpenTelemetryModule.INSTANCE.provideOpenTelemetrySdk(application));
  }
}
