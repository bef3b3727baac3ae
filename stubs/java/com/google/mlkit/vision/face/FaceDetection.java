// Stand-in for com.google.mlkit:face-detection, which no registry here serves: hands out the
// stand-in FaceDetector.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

public final class FaceDetection {
  private FaceDetection() {
  }

  @NonNull
  public static FaceDetector getClient(@NonNull FaceDetectorOptions options) {
    // The options are ignored here, unlike in ML Kit.
    return new FaceDetector();
  }
}
