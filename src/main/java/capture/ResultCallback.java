package capture;

import android.graphics.Bitmap;

/**
 * Told when a skin capture is done: path is where the PNG stands; bitmap is the captured image,
 * or null when an earlier file at path was kept or the PNG could not be written.
 */
public interface ResultCallback {
  void onResult(String path, Bitmap bitmap);
}
