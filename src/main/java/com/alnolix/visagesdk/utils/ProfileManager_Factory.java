/*
 * Builds a ProfileManager for Dagger by taking a Context from a stored provider on each get call
 * and passing it to the constructor.
 */
package com.alnolix.visagesdk.utils;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Metadata marks a singleton scope and an application-context qualifier, but this factory keeps no
 * cached instance and returns a new one on every get.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ProfileManager_Factory implements Factory<ProfileManager> {
  private final Provider<Context> contextProvider;

  public ProfileManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileManager get() {
    return newInstance(contextProvider.get());
  }

  public static ProfileManager_Factory create(
      javax.inject.Provider<Context> contextProvider) {
    // Wraps the javax.inject provider so both overloads store the same Dagger provider type.
    return new ProfileManager_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static ProfileManager_Factory create(Provider<Context> contextProvider) {
    return new ProfileManager_Factory(contextProvider);
  }

  /**
   * Skips the provider, so a caller supplies the Context directly.
   */
  public static ProfileManager newInstance(Context context) {
    return new ProfileManager(context);
  }
}
