/*
 * Names four fixed layout identifiers; InputRowBinding.inflate uses LAYOUT_ROW to build its row.
 */
package com.galmerel.mbscommon;

public final class LayoutIds {
  public static final int LAYOUT_BUTTON = 2131427358;
  public static final int LAYOUT_DISPLAY = 2131427376;
  public static final int LAYOUT_KEYPAD = 2131427357;
  public static final int LAYOUT_ROW = 2131427356;
}
