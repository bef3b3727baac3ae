// Stand-in for com.google.mlkit:face-detection, which no registry here serves: the options that
// FaceContourDetectionProcessor sets. The stand-in detector has a single mode, so they change nothing.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

public class FaceDetectorOptions {
  public static final int PERFORMANCE_MODE_FAST = 1;
  public static final int CONTOUR_MODE_NONE = 1;

  private FaceDetectorOptions() {
  }

  public static class Builder {
    @NonNull
    public Builder setPerformanceMode(int performanceMode) {
      return this;
    }

    @NonNull
    public Builder setContourMode(int contourMode) {
      return this;
    }

    @NonNull
    public FaceDetectorOptions build() {
      return new FaceDetectorOptions();
    }
  }
}
