/*
 * Qualifier marking the OkHttpClient built for the license service.
 */
package com.alnolix.visagesdk.di

import javax.inject.Qualifier

@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class VisageOkHttpClient
