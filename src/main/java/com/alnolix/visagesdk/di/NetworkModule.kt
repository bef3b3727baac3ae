/*
 * Supplies the HTTP stack through Hilt: one qualified OkHttpClient that adds the traceparent
 * header and logs headers, and a license service built on that client against the base URL the
 * profile manager reports. Both are singletons, so the base URL is read once, when the service is
 * first created, and later profile changes do not reach it.
 */
package com.alnolix.visagesdk.di

import android.util.Log
import com.alnolix.visagesdk.data.network.TracingInterceptor
import com.alnolix.visagesdk.data.network.VisageApiService
import com.alnolix.visagesdk.utils.ProfileManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    @VisageOkHttpClient
    fun provideOkHttpClient(): OkHttpClient {
        // HEADERS level logs request and response lines and headers, never the bodies, so the
        // license sent for validation stays out of the log.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }

        // Application interceptors run in the order added, so the logger sees the request after
        // the tracing header has been attached.
        return OkHttpClient.Builder()
            .addInterceptor(TracingInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideVisageApiService(
        @VisageOkHttpClient okHttpClient: OkHttpClient,
        profileManager: ProfileManager
    ): VisageApiService {
        // Retrofit requires this URL to end with a slash, and the service's relative path is
        // resolved against it.
        val baseUrl = profileManager.getCurrentBaseUrl()

        Log.d("NetworkModule", "Using API Base URL: $baseUrl (Profile: ${profileManager.getCurrentProfile()})")

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(VisageApiService::class.java)
    }
}
