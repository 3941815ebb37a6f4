/*
 * Binds the log screen's layout. bind looks up the three child views by id under a LinearLayout
 * root and keeps them as fields, and inflate creates that layout with no parent and passes it to
 * bind. If any view is missing, construction stops with an exception that names the resource, so a
 * caller gets either a binding whose fields are all non-null or no binding at all.
 */
package com.galmerel.mbscommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.galmerel.mbscommon.R;

public final class ActivityLogBinding implements ViewBinding {
  public final Button actionButton;

  public final EditText filterEditText;

  public final TextView logTextView;

  private final LinearLayout rootView;

  private ActivityLogBinding(LinearLayout rootView, Button actionButton, EditText filterEditText,
      TextView logTextView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.filterEditText = filterEditText;
    this.logTextView = logTextView;
  }

  public static ActivityLogBinding bind(View rootView) {
    int id;
    // The labelled block is left with break as soon as a lookup returns null. At that point id
    // still holds the id that failed, which the message after the block names.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.filterEditText;
      EditText filterEditText = rootView.findViewById(id);
      if (filterEditText == null) {
        break missingId;
      }

      id = R.id.logTextView;
      TextView logTextView = rootView.findViewById(id);
      if (logTextView == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other root type fails here
      // with a ClassCastException even when all three children exist.
      return new ActivityLogBinding((LinearLayout) rootView, actionButton, filterEditText,
          logTextView);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static ActivityLogBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_log, null, false));
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
