// Stand-in for com.google.mlkit:face-detection, which no registry here serves. No face model can
// be had here, so this detector is a plain stand-in: for a bitmap InputImage it reports one face
// whose box bounds the pixels that differ from the top-left pixel, mapped to the upright image,
// with head angles 0 and no tracking id; a uniform image, or one without a bitmap, has no face.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements Closeable {
  private boolean closed;

  FaceDetector() {
  }

  @NonNull
  public Task<List<Face>> process(@NonNull InputImage image) {
    if (closed) {
      return Tasks.forException(new IllegalStateException("FaceDetector is closed"));
    }
    Bitmap bitmap = image.getBitmapInternal();
    Rect box = bitmap == null ? null : differingPixels(bitmap);
    if (box == null) {
      return Tasks.forResult(Collections.emptyList());
    }
    Rect upright = toUpright(box, bitmap.getWidth(), bitmap.getHeight(), image.getRotationDegrees());
    return Tasks.forResult(Collections.singletonList(new Face(upright, 0f, 0f, null)));
  }

  @Override
  public void close() {
    closed = true;
  }

  private static Rect differingPixels(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int background = pixels[0];
    int left = width;
    int top = height;
    int right = -1;
    int bottom = -1;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (pixels[y * width + x] != background) {
          left = Math.min(left, x);
          top = Math.min(top, y);
          right = Math.max(right, x);
          bottom = Math.max(bottom, y);
        }
      }
    }
    return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
  }

  /** Turns a box in the bitmap clockwise by the image's rotation, as the upright image shows it. */
  private static Rect toUpright(Rect box, int width, int height, int rotationDegrees) {
    switch (rotationDegrees) {
      case 90:
        return new Rect(height - box.bottom, box.left, height - box.top, box.right);
      case 180:
        return new Rect(width - box.right, height - box.bottom, width - box.left, height - box.top);
      case 270:
        return new Rect(box.top, width - box.right, box.bottom, width - box.left);
      default:
        return box;
    }
  }
}
