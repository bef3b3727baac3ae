// Stand-in for com.google.mlkit:face-detection, which no registry here serves: the face that the
// stand-in FaceDetector reports, with the members that FaceContourDetectionProcessor reads.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Face {
  private final Rect boundingBox;
  private final float headEulerAngleY;
  private final float headEulerAngleZ;
  @Nullable private final Integer trackingId;

  /**
   * ML Kit's Face has no public constructor; there, only the detector makes faces.
   */
  public Face(@NonNull Rect boundingBox, float headEulerAngleY, float headEulerAngleZ,
      @Nullable Integer trackingId) {
    this.boundingBox = boundingBox;
    this.headEulerAngleY = headEulerAngleY;
    this.headEulerAngleZ = headEulerAngleZ;
    this.trackingId = trackingId;
  }

  /** The face's box in the coordinates of the upright image. */
  @NonNull
  public Rect getBoundingBox() {
    return boundingBox;
  }

  public float getHeadEulerAngleY() {
    return headEulerAngleY;
  }

  public float getHeadEulerAngleZ() {
    return headEulerAngleZ;
  }

  @Nullable
  public Integer getTrackingId() {
    return trackingId;
  }
}
