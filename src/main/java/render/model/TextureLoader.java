package render.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads skin bitmaps as GL textures. Every method runs on the GL thread and returns the new
 * texture id.
 */
public class TextureLoader {

  /** Drawables without a size of their own are drawn at the size of a skin. */
  public static final int SKIN_SIZE = 64;

  /** Loads a drawable resource; a shape or other drawable is first drawn into a bitmap. */
  public static int loadResource(Context context, int resId) {
    Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : SKIN_SIZE;
      int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : SKIN_SIZE;
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      drawable.setBounds(0, 0, width, height);
      drawable.draw(new Canvas(bitmap));
    }
    return uploadBitmap(bitmap, currentGl());
  }

  /**
   * Loads the image file at path in place of the texture oldId, which is deleted. If the file
   * cannot be decoded, oldId is kept.
   */
  public static int reloadFromPath(String path, int oldId) {
    Bitmap bitmap = BitmapFactory.decodeFile(path);
    if (bitmap == null) {
      return oldId;
    }
    GL10 gl = currentGl();
    gl.glDeleteTextures(1, new int[] {oldId}, 0);
    return uploadBitmap(bitmap, gl);
  }

  /** Nearest filtering keeps the skin's pixels sharp. */
  public static int uploadBitmap(Bitmap bitmap, GL10 gl) {
    int[] ids = new int[1];
    gl.glGenTextures(1, ids, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    return ids[0];
  }

  /** The GL of the context current on this thread. */
  private static GL10 currentGl() {
    return (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
  }
}
