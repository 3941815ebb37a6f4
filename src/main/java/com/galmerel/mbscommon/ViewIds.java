package com.galmerel.mbscommon;

public final class ViewIds {
  /**
   * Ids of the views InputRowBinding looks up in the layout LayoutIds.LAYOUT_ROW.
   */
  public static final int ACTION_BUTTON = R.id.actionButton;
  public static final int INPUT_FIELD = R.id.inputField;
  public static final int VALUE_LABEL = R.id.valueLabel;
}
