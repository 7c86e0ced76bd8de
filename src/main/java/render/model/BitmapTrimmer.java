package render.model;

import android.graphics.Bitmap;

/**
 * Brings a skin to the square layout the model's UV coordinates are made for. A legacy skin
 * (64 × 32) gets the lower half of a 64 × 64 skin, whose left arm and leg are mirrored copies of
 * the right ones, face by face.
 */
public class BitmapTrimmer {

  /**
   * Faces copied for a legacy skin, in 64-wide skin pixels: source x, y, then the offset to the
   * target, then width and height. Each is flipped horizontally as it is copied.
   */
  private static final int[][] LEGACY_FACES = {
      {4, 16, 16, 32, 4, 4},
      {8, 16, 16, 32, 4, 4},
      {0, 20, 24, 32, 4, 12},
      {4, 20, 16, 32, 4, 12},
      {8, 20, 8, 32, 4, 12},
      {12, 20, 16, 32, 4, 12},
      {44, 16, -8, 32, 4, 4},
      {48, 16, -8, 32, 4, 4},
      {40, 20, 0, 32, 4, 12},
      {44, 20, -8, 32, 4, 12},
      {48, 20, -16, 32, 4, 12},
      {52, 20, -8, 32, 4, 12},
  };

  /** True unless the skin is already square. */
  public static boolean needsTrim(Bitmap bm) {
    return bm.getWidth() != bm.getHeight();
  }

  /**
   * Returns a width × width copy: a taller skin is cut at the bottom, a shorter one is filled up
   * with transparency, and a legacy skin (half as high as wide) gets its left limbs.
   */
  public static Bitmap trim(Bitmap bm) {
    int width = bm.getWidth();
    int rows = Math.min(width, bm.getHeight());
    Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    int[] pixels = new int[width * rows];
    bm.getPixels(pixels, 0, width, 0, 0, width, rows);
    result.setPixels(pixels, 0, width, 0, 0, width, rows);

    if (bm.getHeight() * 2 == width) {
      int scale = Math.max(1, width / 64);
      for (int[] face : LEGACY_FACES) {
        copyMirrored(result, face[0] * scale, face[1] * scale, face[2] * scale, face[3] * scale,
            face[4] * scale, face[5] * scale);
      }
    }
    return result;
  }

  private static void copyMirrored(Bitmap bm, int x, int y, int dx, int dy, int w, int h) {
    int[] row = new int[w];
    for (int j = 0; j < h; j++) {
      bm.getPixels(row, 0, w, x, y + j, w, 1);
      for (int i = 0; i < w; i++) {
        bm.setPixel(x + dx + w - 1 - i, y + dy + j, row[i]);
      }
    }
  }
}
