// Stand-in for com.google.mlkit:face-detection, which no registry here serves: the options that
// FaceContourDetectionProcessor sets. The stand-in detector has a single mode, so they are kept only.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

public class FaceDetectorOptions {
  public static final int PERFORMANCE_MODE_FAST = 1;
  public static final int CONTOUR_MODE_NONE = 1;

  private final int performanceMode;
  private final int contourMode;

  private FaceDetectorOptions(int performanceMode, int contourMode) {
    this.performanceMode = performanceMode;
    this.contourMode = contourMode;
  }

  public static class Builder {
    private int performanceMode = PERFORMANCE_MODE_FAST;
    private int contourMode = CONTOUR_MODE_NONE;

    @NonNull
    public Builder setPerformanceMode(int performanceMode) {
      this.performanceMode = performanceMode;
      return this;
    }

    @NonNull
    public Builder setContourMode(int contourMode) {
      this.contourMode = contourMode;
      return this;
    }

    @NonNull
    public FaceDetectorOptions build() {
      return new FaceDetectorOptions(performanceMode, contourMode);
    }
  }
}
