package com.beldero.hear.lib.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.beldero.hear.lib.core";
  @Deprecated 
  public static final String APPLICATION_ID = "com.beldero.hear.lib.core";
  public static final String BUILD_TYPE = "mix";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
}
