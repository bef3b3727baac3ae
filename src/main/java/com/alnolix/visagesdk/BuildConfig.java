package com.alnolix.visagesdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alnolix.visagesdk";
  public static final String BUILD_TYPE = "release";
  public static final String OTLP_API_KEY = "";
  public static final String OTLP_ENDPOINT = "https://telemetry-collector.example";
  public static final String SERVICE_NAME = "jaak-visage-sdk-android";
  public static final String TELEMETRY_ENVIRONMENT = "production";
}
