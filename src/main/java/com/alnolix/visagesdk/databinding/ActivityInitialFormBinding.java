/*
 * Binds the views of the activity_initial_form layout, whose root is a ScrollView, into typed
 * public fields. Both inflate overloads inflate the layout and pass the root to bind. bind looks
 * up each required child by ID and either builds the binding or throws, naming the first ID it
 * could not find.
 */
package com.alnolix.visagesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnolix.visagesdk.R;

public final class ActivityInitialFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLaunchVisageSDK;

  @NonNull
  public final CheckBox cbShowConfigPanel;

  @NonNull
  public final CheckBox cbShowDebugMode;

  @NonNull
  public final CheckBox cbShowVideoSize;

  @NonNull
  public final EditText etLicense;

  @NonNull
  public final Spinner spinnerCameraFacing;

  @NonNull
  public final LinearLayout viewContainer;

  private ActivityInitialFormBinding(@NonNull ScrollView rootView,
      @NonNull Button btnLaunchVisageSDK, @NonNull CheckBox cbShowConfigPanel,
      @NonNull CheckBox cbShowDebugMode, @NonNull CheckBox cbShowVideoSize,
      @NonNull EditText etLicense, @NonNull Spinner spinnerCameraFacing,
      @NonNull LinearLayout viewContainer) {
    this.rootView = rootView;
    this.btnLaunchVisageSDK = btnLaunchVisageSDK;
    this.cbShowConfigPanel = cbShowConfigPanel;
    this.cbShowDebugMode = cbShowDebugMode;
    this.cbShowVideoSize = cbShowVideoSize;
    this.etLicense = etLicense;
    this.spinnerCameraFacing = spinnerCameraFacing;
    this.viewContainer = viewContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitialFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitialFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so the parent only supplies layout params;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_initial_form, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitialFormBinding bind(@NonNull View rootView) {
    // Each step stores the ID it is about to look up before searching, so when a lookup returns
    // null and breaks out, id still names that view. Views are checked in field order, so only the
    // first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnLaunchVisageSDK;
      Button btnLaunchVisageSDK = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchVisageSDK == null) {
        break missingId;
      }

      id = R.id.cbShowConfigPanel;
      CheckBox cbShowConfigPanel = ViewBindings.findChildViewById(rootView, id);
      if (cbShowConfigPanel == null) {
        break missingId;
      }

      id = R.id.cbShowDebugMode;
      CheckBox cbShowDebugMode = ViewBindings.findChildViewById(rootView, id);
      if (cbShowDebugMode == null) {
        break missingId;
      }

      id = R.id.cbShowVideoSize;
      CheckBox cbShowVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (cbShowVideoSize == null) {
        break missingId;
      }

      id = R.id.etLicense;
      EditText etLicense = ViewBindings.findChildViewById(rootView, id);
      if (etLicense == null) {
        break missingId;
      }

      id = R.id.spinnerCameraFacing;
      Spinner spinnerCameraFacing = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCameraFacing == null) {
        break missingId;
      }

      id = R.id.viewContainer;
      LinearLayout viewContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewContainer == null) {
        break missingId;
      }

      // Casts the root to ScrollView; a layout whose root is another view type fails here with
      // ClassCastException.
      return new ActivityInitialFormBinding((ScrollView) rootView, btnLaunchVisageSDK,
          cbShowConfigPanel, cbShowDebugMode, cbShowVideoSize, etLicense, spinnerCameraFacing,
          viewContainer);
    }
    // Turns the numeric ID into its resource name, such as com.alnolix.visagesdk:id/etLicense, so
    // the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
