package com.cyrano.zgjcb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
