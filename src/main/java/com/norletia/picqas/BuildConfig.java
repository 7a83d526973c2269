package com.norletia.picqas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.norletia.picqas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GW";
  public static final int VERSION_CODE = 8335;
  public static final String VERSION_NAME = "1.0.0";
  public static final String DO_MAIN = "http://webapi.example";
  public static final String IM_DO_MAIN = "https://imapi.example/";
  public static final String TEACHER_DO_MAIN = "http://teacher.example";
  public static final Boolean IS_PRD = true;
}
