/*
 * Binds the activity_visage layout to typed references for two guidelines, three image views and
 * the root. It uses the same path as other bindings: inflate builds the tree from the layout
 * resource, and bind looks up each child ID and passes the results to the private constructor.
 * Binding stops at the first absent ID with a NullPointerException naming it.
 */
package com.alnolix.visagesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnolix.visagesdk.R;

public final class ActivityVisageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are bound like any other child, so removing one from the layout makes bind throw
   * even though a guideline only positions other views.
   */
  @NonNull
  public final Guideline gl1;

  @NonNull
  public final Guideline glv1;

  @NonNull
  public final ImageView ivBtnDocument;

  @NonNull
  public final ImageView ivBtnVideo;

  @NonNull
  public final ImageView ivJaak;

  /**
   * Same instance as rootView; bind fills it by casting the root rather than by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout viewContainer;

  private ActivityVisageBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline gl1,
      @NonNull Guideline glv1, @NonNull ImageView ivBtnDocument, @NonNull ImageView ivBtnVideo,
      @NonNull ImageView ivJaak, @NonNull ConstraintLayout viewContainer) {
    this.rootView = rootView;
    this.gl1 = gl1;
    this.glv1 = glv1;
    this.ivBtnDocument = ivBtnDocument;
    this.ivBtnVideo = ivBtnVideo;
    this.ivJaak = ivJaak;
    this.viewContainer = viewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVisageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVisageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_visage, parent, false);
    // attachToParent true with a null parent fails at addView; otherwise parent only supplies
    // layout parameters for the root during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVisageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order gl1, glv1, ivBtnDocument, ivBtnVideo, ivJaak. A break leaves id on
    // the first one that returned null; for example, it holds R.id.ivBtnVideo if only that view is
    // absent, and ivJaak is never looked up.
    missingId: {
      id = R.id.gl1;
      Guideline gl1 = ViewBindings.findChildViewById(rootView, id);
      if (gl1 == null) {
        break missingId;
      }

      id = R.id.glv1;
      Guideline glv1 = ViewBindings.findChildViewById(rootView, id);
      if (glv1 == null) {
        break missingId;
      }

      id = R.id.ivBtnDocument;
      ImageView ivBtnDocument = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnDocument == null) {
        break missingId;
      }

      id = R.id.ivBtnVideo;
      ImageView ivBtnVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnVideo == null) {
        break missingId;
      }

      id = R.id.ivJaak;
      ImageView ivJaak = ViewBindings.findChildViewById(rootView, id);
      if (ivJaak == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout viewContainer = (ConstraintLayout) rootView;

      return new ActivityVisageBinding((ConstraintLayout) rootView, gl1, glv1, ivBtnDocument,
          ivBtnVideo, ivJaak, viewContainer);
    }
    // The name comes from the ID held at the break, so the exception names the first missing view
    // in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
