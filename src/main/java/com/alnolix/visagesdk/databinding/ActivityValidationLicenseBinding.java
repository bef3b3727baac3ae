/*
 * Binds the views of the activity_validation_license layout, rooted in a ConstraintLayout, into
 * typed public fields: a progress bar, three text views and a frame holding a processing icon.
 * inflate creates the view tree and hands it to bind. bind resolves the five children by ID in
 * declaration order and throws on the first one missing.
 */
package com.alnolix.visagesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnolix.visagesdk.R;

public final class ActivityValidationLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final FrameLayout vProcessingIcon;

  private ActivityValidationLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvDescription,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle, @NonNull FrameLayout vProcessingIcon) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvDescription = tvDescription;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.vProcessingIcon = vProcessingIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityValidationLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root without a parent, so it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityValidationLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps attachment in this method's hands; the parent only shapes layout params.
    View root = inflater.inflate(R.layout.activity_validation_license, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityValidationLicenseBinding bind(@NonNull View rootView) {
    // id is written before every search, so after a break it still identifies the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vProcessingIcon;
      FrameLayout vProcessingIcon = ViewBindings.findChildViewById(rootView, id);
      if (vProcessingIcon == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view. The root cast fails with
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityValidationLicenseBinding((ConstraintLayout) rootView, progressBar,
          tvDescription, tvStatus, tvTitle, vProcessingIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown NullPointerException names the missing view by resource name, not by its numeric
    // ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
