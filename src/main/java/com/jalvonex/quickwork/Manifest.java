package com.jalvonex.quickwork;

public final class Manifest {
  public static final class permission {
    /**
     * The full custom permission name as a string constant.
     */
    public static final String MIPUSH_RECEIVE="com.jalvonex.quickwork.permission.MIPUSH_RECEIVE";
  }
}
