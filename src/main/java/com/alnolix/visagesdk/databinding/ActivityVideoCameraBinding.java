/*
 * Binds the activity_video_camera layout to typed, final references, so callers reach its views
 * without repeated ID lookups. The inflate overloads build the view tree from the layout resource
 * and pass its root to bind. Bind looks up each required child ID in a fixed order and hands all
 * results to the private constructor. The object holds nothing beyond those references, so it
 * stays valid only as long as the tree it was bound to is in use. A missing child stops binding
 * with a NullPointerException naming the first absent ID, and a root that is not a
 * ConstraintLayout fails on the cast.
 */
package com.alnolix.visagesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnolix.visagesdk.R;
import com.alnolix.visagesdk.utils.GraphicOverlay;

public final class ActivityVideoCameraBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which satisfies the ViewBinding contract; it
   * holds the same object as viewContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomIndicatorsContainer;

  @NonNull
  public final ImageView btnHelp;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPause;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Typed as GraphicOverlay, so bind fails with ClassCastException if the layout puts a different
   * view class under graphicOverlay_finder; the field name drops the underscore from that resource
   * ID.
   */
  @NonNull
  public final GraphicOverlay graphicOverlayFinder;

  @NonNull
  public final LinearLayout helpButtonsContainer;

  @NonNull
  public final ConstraintLayout helpContent;

  @NonNull
  public final TextView helpDescription;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final ImageView helpIcon1;

  @NonNull
  public final ImageView helpIcon2;

  @NonNull
  public final ImageView helpIcon3;

  @NonNull
  public final LinearLayout helpIconsContainer;

  @NonNull
  public final ConstraintLayout helpOverlay;

  @NonNull
  public final TextView helpSubtitle;

  @NonNull
  public final TextView helpTitle;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final PreviewView previewView;

  /**
   * progress1, progress2 and recordingIndicator are bound as plain View, so callers get only View
   * methods on them unless they cast.
   */
  @NonNull
  public final View progress1;

  @NonNull
  public final View progress2;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final View recordingIndicator;

  @NonNull
  public final TextView tvConfigPanel;

  @NonNull
  public final TextView tvDebugMetrics;

  @NonNull
  public final TextView tvIndicativeMessage;

  @NonNull
  public final TextView tvProcessing;

  /**
   * Refers to the root itself rather than a child: bind fills it by casting rootView, so this
   * field and getRoot return the same instance.
   */
  @NonNull
  public final ConstraintLayout viewContainer;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no argument is null.
   * The parameter order must match the argument order in bind exactly, because many parameters
   * share a type and a swap would still compile.
   */
  private ActivityVideoCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomIndicatorsContainer, @NonNull ImageView btnHelp,
      @NonNull Button btnNext, @NonNull Button btnPause, @NonNull ImageButton btnSwitchCamera,
      @NonNull FrameLayout frameLayout, @NonNull GraphicOverlay graphicOverlayFinder,
      @NonNull LinearLayout helpButtonsContainer, @NonNull ConstraintLayout helpContent,
      @NonNull TextView helpDescription, @NonNull ImageView helpIcon, @NonNull ImageView helpIcon1,
      @NonNull ImageView helpIcon2, @NonNull ImageView helpIcon3,
      @NonNull LinearLayout helpIconsContainer, @NonNull ConstraintLayout helpOverlay,
      @NonNull TextView helpSubtitle, @NonNull TextView helpTitle, @NonNull ImageView ivBack,
      @NonNull PreviewView previewView, @NonNull View progress1, @NonNull View progress2,
      @NonNull LinearLayout progressContainer, @NonNull View recordingIndicator,
      @NonNull TextView tvConfigPanel, @NonNull TextView tvDebugMetrics,
      @NonNull TextView tvIndicativeMessage, @NonNull TextView tvProcessing,
      @NonNull ConstraintLayout viewContainer) {
    this.rootView = rootView;
    this.bottomIndicatorsContainer = bottomIndicatorsContainer;
    this.btnHelp = btnHelp;
    this.btnNext = btnNext;
    this.btnPause = btnPause;
    this.btnSwitchCamera = btnSwitchCamera;
    this.frameLayout = frameLayout;
    this.graphicOverlayFinder = graphicOverlayFinder;
    this.helpButtonsContainer = helpButtonsContainer;
    this.helpContent = helpContent;
    this.helpDescription = helpDescription;
    this.helpIcon = helpIcon;
    this.helpIcon1 = helpIcon1;
    this.helpIcon2 = helpIcon2;
    this.helpIcon3 = helpIcon3;
    this.helpIconsContainer = helpIconsContainer;
    this.helpOverlay = helpOverlay;
    this.helpSubtitle = helpSubtitle;
    this.helpTitle = helpTitle;
    this.ivBack = ivBack;
    this.previewView = previewView;
    this.progress1 = progress1;
    this.progress2 = progress2;
    this.progressContainer = progressContainer;
    this.recordingIndicator = recordingIndicator;
    this.tvConfigPanel = tvConfigPanel;
    this.tvDebugMetrics = tvDebugMetrics;
    this.tvIndicativeMessage = tvIndicativeMessage;
    this.tvProcessing = tvProcessing;
    this.viewContainer = viewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container until the
   * caller adds it to one.
   */
  @NonNull
  public static ActivityVideoCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToRoot false lets the inflater build layout parameters for the root
   * from parent, while the flag below alone decides whether it is attached.
   */
  @NonNull
  public static ActivityVideoCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_camera, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the same lookups happen whether or not the root was added
    // to parent.
    return bind(root);
  }

  /**
   * Resolves every required child by ID under rootView and builds the binding, or throws if any is
   * absent.
   */
  @NonNull
  public static ActivityVideoCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block turns each failed lookup into a jump to the throw below. id always holds
    // the ID tried last, so the message names the first missing view and no later IDs are checked.
    // For example, if btnNext is absent, id equals R.id.btnNext at the break, and btnPause onward
    // are never looked up.
    missingId: {
      id = R.id.bottomIndicatorsContainer;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when nothing matches.
      LinearLayout bottomIndicatorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomIndicatorsContainer == null) {
        break missingId;
      }

      id = R.id.btnHelp;
      ImageView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPause;
      Button btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.graphicOverlay_finder;
      GraphicOverlay graphicOverlayFinder = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlayFinder == null) {
        break missingId;
      }

      id = R.id.helpButtonsContainer;
      LinearLayout helpButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (helpButtonsContainer == null) {
        break missingId;
      }

      id = R.id.helpContent;
      ConstraintLayout helpContent = ViewBindings.findChildViewById(rootView, id);
      if (helpContent == null) {
        break missingId;
      }

      id = R.id.helpDescription;
      TextView helpDescription = ViewBindings.findChildViewById(rootView, id);
      if (helpDescription == null) {
        break missingId;
      }

      id = R.id.helpIcon;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = R.id.helpIcon1;
      ImageView helpIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon1 == null) {
        break missingId;
      }

      id = R.id.helpIcon2;
      ImageView helpIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon2 == null) {
        break missingId;
      }

      id = R.id.helpIcon3;
      ImageView helpIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon3 == null) {
        break missingId;
      }

      id = R.id.helpIconsContainer;
      LinearLayout helpIconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (helpIconsContainer == null) {
        break missingId;
      }

      id = R.id.helpOverlay;
      ConstraintLayout helpOverlay = ViewBindings.findChildViewById(rootView, id);
      if (helpOverlay == null) {
        break missingId;
      }

      id = R.id.helpSubtitle;
      TextView helpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (helpSubtitle == null) {
        break missingId;
      }

      id = R.id.helpTitle;
      TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpTitle == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.progress1;
      View progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.progress2;
      View progress2 = ViewBindings.findChildViewById(rootView, id);
      if (progress2 == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.recordingIndicator;
      View recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.tvConfigPanel;
      TextView tvConfigPanel = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigPanel == null) {
        break missingId;
      }

      id = R.id.tvDebugMetrics;
      TextView tvDebugMetrics = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugMetrics == null) {
        break missingId;
      }

      id = R.id.tvIndicativeMessage;
      TextView tvIndicativeMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvIndicativeMessage == null) {
        break missingId;
      }

      id = R.id.tvProcessing;
      TextView tvProcessing = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessing == null) {
        break missingId;
      }

      // viewContainer needs no lookup because it is rootView; the cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      ConstraintLayout viewContainer = (ConstraintLayout) rootView;

      // Reached only after all 28 lookups returned a view, so every constructor argument is
      // non-null.
      return new ActivityVideoCameraBinding((ConstraintLayout) rootView, bottomIndicatorsContainer,
          btnHelp, btnNext, btnPause, btnSwitchCamera, frameLayout, graphicOverlayFinder,
          helpButtonsContainer, helpContent, helpDescription, helpIcon, helpIcon1, helpIcon2,
          helpIcon3, helpIconsContainer, helpOverlay, helpSubtitle, helpTitle, ivBack, previewView,
          progress1, progress2, progressContainer, recordingIndicator, tvConfigPanel, tvDebugMetrics,
          tvIndicativeMessage, tvProcessing, viewContainer);
    }
    // getResourceName returns the package:type/entry form, so a missing btnNext produces a message
    // ending in id/btnNext.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so that a layout lacking a required ID fails here at bind
    // time, rather than later when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
