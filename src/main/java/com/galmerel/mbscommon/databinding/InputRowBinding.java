/*
 * Ties an inflated row layout to typed fields for its button, edit field and label. inflate builds
 * the view from LayoutIds.LAYOUT_ROW and passes it to bind. bind looks up each child in turn by
 * its ViewIds constant and returns a binding only when all three are found.
 */
package com.galmerel.mbscommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.galmerel.mbscommon.LayoutIds;
import com.galmerel.mbscommon.ViewIds;

public final class InputRowBinding implements ViewBinding {
  public final Button actionButton;

  public final EditText inputField;

  private final LinearLayout rootView;

  public final TextView valueLabel;

  private InputRowBinding(LinearLayout rootView, Button actionButton, EditText inputField,
      TextView valueLabel) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.inputField = inputField;
    this.valueLabel = valueLabel;
  }

  public static InputRowBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, so the
    // exception below names the first missing view.
    missingId: {
      id = ViewIds.ACTION_BUTTON;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.INPUT_FIELD;
      EditText inputField = rootView.findViewById(id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.VALUE_LABEL;
      TextView valueLabel = rootView.findViewById(id);
      if (valueLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of any other type fails here with
      // ClassCastException.
      return new InputRowBinding((LinearLayout) rootView, actionButton, inputField, valueLabel);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static InputRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InputRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent only supplies layout params here and attaching happens below, so attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.LAYOUT_ROW, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
