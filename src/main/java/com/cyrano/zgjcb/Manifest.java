package com.cyrano.zgjcb;

public final class Manifest {
  /**
   * JPUSH_MESSAGE uses the com.cyrano.fhfx prefix, not this class's package.
   */
  public static final class permission {
    //用户自定义权限
    public static final String JPUSH_MESSAGE="com.cyrano.fhfx.permission.JPUSH_MESSAGE";
  }
}
