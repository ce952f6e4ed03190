/*
 * Defines the data-binding variable ids; the only one is _all, with value 0.
 */
package com.melsavan.uniplugin_video;

public class BR {
  public static final int _all = 0;
}
