package render.model;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel helpers for skins. Coordinates are in pixels of a 64-wide skin and are scaled for larger
 * ones (a 128 × 128 skin doubles them).
 */
public class ImageUtil {

  /**
   * True if the region holds a pixel that is not fully opaque, or lies partly outside the bitmap:
   * the region is not painted over.
   */
  public static boolean regionMatches(Bitmap bm, int x, int y, int w, int h) {
    int scale = Math.max(1, bm.getWidth() / 64);
    x *= scale;
    y *= scale;
    w *= scale;
    h *= scale;
    if (x < 0 || y < 0 || x + w > bm.getWidth() || y + h > bm.getHeight()) {
      return true;
    }
    int[] pixels = new int[w * h];
    bm.getPixels(pixels, 0, w, x, y, w, h);
    for (int pixel : pixels) {
      if (Color.alpha(pixel) != 0xFF) {
        return true;
      }
    }
    return false;
  }

  public static float toRadians(float degrees) {
    return (float) (degrees * Math.PI / 180.0);
  }
}
