/*
 * Sets the OpenTelemetrySdk field of a JaakVisageSDKApp instance from a provider. injectMembers
 * asks the provider for a value on each call and hands it to the static injectOpenTelemetrySdk,
 * which writes the field directly. The two create overloads build the injector from either
 * provider type.
 */
package com.alnolix.visagesdk;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

import io.opentelemetry.sdk.OpenTelemetrySdk;

@QualifierMetadata
@DaggerGenerated
public final class JaakVisageSDKApp_MembersInjector implements MembersInjector<JaakVisageSDKApp> {
  private final Provider<OpenTelemetrySdk> openTelemetrySdkProvider;

  public JaakVisageSDKApp_MembersInjector(Provider<OpenTelemetrySdk> openTelemetrySdkProvider) {
    this.openTelemetrySdkProvider = openTelemetrySdkProvider;
  }

  public static MembersInjector<JaakVisageSDKApp> create(
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider) {
    return new JaakVisageSDKApp_MembersInjector(openTelemetrySdkProvider);
  }

  /**
   * Accepts a javax.inject.Provider and wraps it with Providers.asDaggerProvider, so the single
   * stored field keeps one provider type.
   */
  public static MembersInjector<JaakVisageSDKApp> create(
      javax.inject.Provider<OpenTelemetrySdk> openTelemetrySdkProvider) {
    return new JaakVisageSDKApp_MembersInjector(Providers.asDaggerProvider(openTelemetrySdkProvider));
  }

  @Override
  public void injectMembers(JaakVisageSDKApp instance) {
    injectOpenTelemetrySdk(instance, openTelemetrySdkProvider.get());
  }

  @InjectedFieldSignature("com.alnolix.visagesdk.JaakVisageSDKApp.openTelemetrySdk")
  public static void injectOpenTelemetrySdk(JaakVisageSDKApp instance,
      OpenTelemetrySdk openTelemetrySdk) {
    // This is a direct assignment, so the field must be visible from this package rather than
    // private.
    instance.openTelemetrySdk = openTelemetrySdk;
  }
}
