/*
 * Binds the views of the activity_preview_camera_validation layout, rooted in a ConstraintLayout,
 * into typed public fields: two guidelines, an image, a video and four text views. inflate
 * inflates the layout and calls bind, which resolves each child by ID in turn and throws if one is
 * absent. Unlike the other fields, viewContainer is not searched for; it is the root view itself,
 * so the binding holds the same ConstraintLayout in both rootView and viewContainer.
 */
package com.alnolix.visagesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnolix.visagesdk.R;

public final class ActivityPreviewCameraValidationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline gl1;

  @NonNull
  public final Guideline gl2;

  @NonNull
  public final ImageView ivContent;

  @NonNull
  public final TextView tvBtnAgain;

  @NonNull
  public final TextView tvConsgratulation;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvDescription;

  /**
   * Same object as rootView, set in bind from the root rather than from a child lookup.
   */
  @NonNull
  public final ConstraintLayout viewContainer;

  @NonNull
  public final VideoView vvContent;

  private ActivityPreviewCameraValidationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline gl1, @NonNull Guideline gl2, @NonNull ImageView ivContent,
      @NonNull TextView tvBtnAgain, @NonNull TextView tvConsgratulation,
      @NonNull TextView tvContinue, @NonNull TextView tvDescription,
      @NonNull ConstraintLayout viewContainer, @NonNull VideoView vvContent) {
    this.rootView = rootView;
    this.gl1 = gl1;
    this.gl2 = gl2;
    this.ivContent = ivContent;
    this.tvBtnAgain = tvBtnAgain;
    this.tvConsgratulation = tvConsgratulation;
    this.tvContinue = tvContinue;
    this.tvDescription = tvDescription;
    this.viewContainer = viewContainer;
    this.vvContent = vvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewCameraValidationBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; callers that add it to a hierarchy later must do so themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewCameraValidationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only for layout params here. The attachToParent flag is
    // honoured on the next lines and requires a non-null parent when true.
    View root = inflater.inflate(R.layout.activity_preview_camera_validation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewCameraValidationBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, which is the one that failed when the block is left
    // by break.
    int id;
    missingId: {
      id = R.id.gl1;
      Guideline gl1 = ViewBindings.findChildViewById(rootView, id);
      if (gl1 == null) {
        break missingId;
      }

      id = R.id.gl2;
      Guideline gl2 = ViewBindings.findChildViewById(rootView, id);
      if (gl2 == null) {
        break missingId;
      }

      id = R.id.ivContent;
      ImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = R.id.tvBtnAgain;
      TextView tvBtnAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnAgain == null) {
        break missingId;
      }

      id = R.id.tvConsgratulation;
      TextView tvConsgratulation = ViewBindings.findChildViewById(rootView, id);
      if (tvConsgratulation == null) {
        break missingId;
      }

      id = R.id.tvContinue;
      TextView tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // There is no ID lookup here, so this step can never cause the break; a root that is not a
      // ConstraintLayout throws ClassCastException instead.
      ConstraintLayout viewContainer = (ConstraintLayout) rootView;

      id = R.id.vvContent;
      VideoView vvContent = ViewBindings.findChildViewById(rootView, id);
      if (vvContent == null) {
        break missingId;
      }

      return new ActivityPreviewCameraValidationBinding((ConstraintLayout) rootView, gl1, gl2,
          ivContent, tvBtnAgain, tvConsgratulation, tvContinue, tvDescription, viewContainer,
          vvContent);
    }
    // For example, a layout lacking vvContent ends here with id equal to R.id.vvContent, and the
    // message carries its resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
