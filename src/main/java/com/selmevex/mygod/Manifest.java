/*
 * Holds the custom permission names the app declares or requests, as string constants.
 */
package com.selmevex.mygod;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selmevex.mygod.permission.C2D_MESSAGE";
    public static final String RECEIVE = "com.hudee.pns.permission.RECEIVE";
  }
}
