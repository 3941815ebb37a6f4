/*
 * Exposes one fixed integer identifier under a constant name for callers.
 */
package com.galmerel.mbscommon;

public final class IdRefs {
  public static final int LAYOUT_PREFERENCES = 2131689505;
}
