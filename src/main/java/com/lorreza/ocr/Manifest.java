/*
 * Holds the name string of one app-defined custom permission.
 */
package com.lorreza.ocr;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN = "com.lorreza.ocr.openadsdk.permission.TT_PANGOLIN";
  }
}
