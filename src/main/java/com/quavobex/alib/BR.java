package com.quavobex.alib;

/**
 * A convenient access to generated constants.
 */
public class BR {
  public static final int _all = 0;

  public static final int RM = 1;

  public static final int handler = 2;

  public static final int obj = 3;
}
