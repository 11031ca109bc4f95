/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package com.ralmevan.albevel;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.ralmevan.albevel.permission.MIPUSH_RECEIVE";
  }
}
