package render.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import capture.ResultCallback;

/**
 * Renders a textured model and can capture it from two angles into a single PNG file.
 */
public class SnapshotRenderer implements GLSurfaceView.Renderer {

  /** Set in {@link #onSurfaceCreated(GL10, EGLConfig)}. */
  public int textureId;

  /** Set in {@link #setSourceBitmap(Bitmap)}. */
  public Bitmap sourceBitmap;

  /** Set in {@link #startCapture(int, int, String, ResultCallback)}. */
  public ResultCallback callback;

  /** Set in {@link #startCapture(int, int, String, ResultCallback)}. */
  public String outputPath;

  /** Set in {@link #startCapture(int, int, String, ResultCallback)}. */
  public int captureWidth;

  /** Set in {@link #startCapture(int, int, String, ResultCallback)}. */
  public int captureHeight;

  /**
   * Read by onDrawFrame only when pendingLoad is set, so assign it before setting pendingLoad.
   */
  public String pendingPath;

  public final int textureSize = 1024;

  /** True while capturing images. */
  public Boolean capturing = false;

  /** Used to draw the model. */
  public ModelRenderer mCharacter;

  /** The drawable shown until a skin is set, loaded in onSurfaceCreated. */
  public int textureRes;

  /**
   * Shared by all instances. Each surface change replaces it with a directional light along +z,
   * since w is 0.
   */
  public static float[] lightPosition;

  public Context context;
  /** When set, the next frame loads the texture from {@link #pendingPath}. */
  public boolean pendingLoad = false;

  /**
   * Each stays null until read. captureFrames uses which of the two is still null to pick its next
   * step.
   */
  public Bitmap firstFrame;
  public Bitmap secondFrame;


  /**
   * Four (u, v) pairs, one for each corner of vertexCoords, in the same order.
   */
  public float[] uvCoords = {
      0, 1,
      0, 0,
      1, 0,
      1, 1
  };

  public float[] vertexCoords = {
      -200, -100, -100,
      -200, 100, -100,
      200, 100, -100,
      200, -100, -100
  };


  /** When set, the texture is uploaded again on the next frame. */
  public boolean textureDirty = false;

  /** When set, the model is drawn a second time, spinning. */
  public boolean rotating = false;


  static {
    lightPosition = new float[]{
        0.0f, 0.0f, 5100f, 0.0f
    };
  }

  public Bitmap getSourceBitmap() {
    return sourceBitmap;
  }

  public SnapshotRenderer(Context context, int textureRes) {
    this.context = context;
    this.textureRes = textureRes;
    this.mCharacter = new ModelRenderer();
  }

  public boolean isRotating() {
    return rotating;
  }

  public void setRotating(boolean rotating) {
    this.rotating = rotating;
  }

  /**
   * Draws both captured frames side by side, shifted by half the width of the
   * non-empty columns of the first frame, and saves the result.
   */
  public final void combineFrames() {

    // Assumes the first frame is square, or at least as tall as it is wide. readFrame always
    // returns 1024 × 1024.
    int width = firstFrame.getWidth();
    Bitmap intermediate = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    Canvas comboCanvas = new Canvas(intermediate);
    int[] colorArray = new int[width];

    int[] transparent = new int[width];
    Arrays.fill(transparent, Color.TRANSPARENT);
    int left = 0;
    int right = width;

    // Finds the first column with any non-transparent pixel. If there is none, left stays 0.
    for (int i = 0; i < width; i++) {
      firstFrame.getPixels(colorArray, 0, 1, i, 0, 1, width);

      if (!Arrays.equals(transparent, colorArray)) {
        left = i;
        break;
      }
    }

    // Stops just above left. If no column is found, right stays at width.
    for (int i = right - 1; i > left; i--) {
      firstFrame.getPixels(colorArray, 0, 1, i, 0, 1, width);

      if (!Arrays.equals(transparent, colorArray)) {
        right = i;
        break;
      }
    }

    // Half the width of the visible columns. For example, left 300 and right 700 give 200, so the
    // first frame moves 200 px left and the second 200 px right. A fully transparent first frame
    // gives width / 2.
    float centerOfAvatar = (right - left) / 2.0f;

    comboCanvas.drawBitmap(firstFrame, -centerOfAvatar, 0, null);
    comboCanvas.drawBitmap(secondFrame, centerOfAvatar, 0, null);
    saveBitmap(intermediate);
  }

  public final void saveBitmap(Bitmap result) {
    // Nothing is written unless both a callback and a non-empty path are set.
    if (callback != null && outputPath != null && !outputPath.isEmpty()) {

      File forSaving = new File(this.outputPath);

      // An existing file larger than 10 bytes is kept, not rewritten. The callback gets the path
      // with a null bitmap.
      if (forSaving.exists() && forSaving.length() > 10) {
        callback.onResult(outputPath, null);
        firstFrame = null;
        secondFrame = null;
        outputPath = null;
        return;
      }

      FileOutputStream out = null;
      try {
        out = new FileOutputStream(forSaving);
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();

        Log.d("TAG", "Image SAVED==========" + forSaving.getAbsolutePath());
        callback.onResult(outputPath, result);
        firstFrame = null;
        secondFrame = null;
        outputPath = null;
      } catch (Exception e) {
        e.printStackTrace();
        if (out != null) {
          try {
            out.close();
          } catch (Exception ignored) {
          }
        }
        callback.onResult(outputPath, null);
        firstFrame = null;
        secondFrame = null;
        outputPath = null;
      }
    }
  }

  /**
   * Height comes before width here. Example: scaling 720 × 1280 to 1024 × 1024 multiplies x by
   * about 1.422 and y by 0.8.
   */
  public final Bitmap scaleBitmap(Bitmap bitmap, int finalHeight, int finalWidth) {

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    float scaleWidth = ((float) finalWidth) / width;
    float scaleHeight = ((float) finalHeight) / height;

    Matrix matrix = new Matrix();

    matrix.postScale(scaleWidth, scaleHeight);

    return Bitmap.createBitmap(bitmap,0,0, width, height, matrix,false);

  }

  /**
   * True if any of the four regions checked by ImageUtil.regionMatches matches.
   */
  public final Boolean matchesMarker(Bitmap bm) {
    if (ImageUtil.regionMatches(bm, 50, 16, 2, 4)) {
      return true;
    } else if (ImageUtil.regionMatches(bm, 54, 20, 2, 12)) {
      return true;
    } else if (ImageUtil.regionMatches(bm, 42, 48, 2, 4)) {
      return true;
    }  else if (ImageUtil.regionMatches(bm, 46, 52, 2, 12)) {
      return true;
    } else {
      return false;
    }
  }

  public void loadTexture(String path) {
    textureId = TextureLoader.reloadFromPath(path, textureId);
    textureDirty = true;
  }

  /**
   * Returns the possibly trimmed bitmap, or null after any exception. The mirror flag is taken
   * from the trimmed bitmap.
   */
  public Bitmap process(Bitmap bm) {
    try {
      if (BitmapTrimmer.needsTrim(bm)) {
        bm = BitmapTrimmer.trim(bm);
        setSourceBitmap(bm);
      } else {
        setSourceBitmap(bm);
      }

      boolean mirrored = matchesMarker(bm);
      mCharacter.setMirrored(mirrored);

      return bm;
    } catch (Exception e) {

      e.printStackTrace();
      return null;
    }
  }

  public void setSourceBitmap(Bitmap bm) {
    textureDirty = true;
    sourceBitmap = bm;
  }

  public void startCapture(int width, int height, String output, ResultCallback callback) {
    mCharacter.layoutParts();
    this.callback = callback;
    this.captureWidth = width;
    this.captureHeight = height;
    this.outputPath= output;
    // Set last. The next drawn frame starts the capture sequence.
    this.capturing = true;
  }

  @Override public void onDrawFrame(GL10 gl) {

    // loadTexture sets textureDirty; it is cleared here so the block below does not replace
    // textureId with an upload of sourceBitmap in the same frame.
    if (pendingLoad) {
      loadTexture(pendingPath);
      textureDirty = false;
      pendingLoad = false;
    }


    if (textureDirty) {
      this.textureId = TextureLoader.uploadBitmap(sourceBitmap, gl);
      textureDirty = false;
    }

    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glLoadIdentity();
    gl.glColor4f(0.63671875f, 0.76953125f, 0.22265625f, 1.0f);
    gl.glTranslatef(0, 0, -60);
    gl.glPushMatrix();
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    mCharacter.draw(gl);
    gl.glPopMatrix();
    gl.glLoadIdentity();

    if (rotating) {
      GLU.gluLookAt(gl, 0, 0, 0, 0, 0, 0, 0, 1, 0);
      // At 0.09 degrees per ms, the 4000 ms period gives one full 360-degree turn every 4 seconds.
      int time = (int) (SystemClock.uptimeMillis() % 4000L);
      gl.glRotatef(0.09f * time, 0.0f, 0.0f, 1.0f);
      mCharacter.draw(gl);
    }

    // Runs after drawing, so glReadPixels sees this frame's content.
    captureFrames(gl);
  }

  public final Bitmap readFrame(GL10 gl) {

    int w = captureWidth;
    int h = captureHeight;
    // Reads captureWidth × captureHeight from the lower-left corner. Both come from startCapture.
    IntBuffer ib = IntBuffer.allocate(w * h);
    IntBuffer ibt = IntBuffer.allocate(w * h);
    gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

    // GL returns the rows bottom-up, so flip them.
    for (int i = 0; i < h; i++) {
      for (int j = 0; j < w; j++) {
        ibt.put((h - i - 1) * w + j, ib.get(i * w + j));
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(ibt);
    // The result is always 1024 × 1024, stretched when the capture is not square.
    bitmap = scaleBitmap(bitmap, 1024, 1024);
    return bitmap;

  }


  /**
   * Over successive frames turns the model to -30 and then 150 degrees, reads each view,
   * and combines both once they are read.
   */
  public final void captureFrames(GL10 gl) {
    if (!capturing) return;

    if (firstFrame == null) {

      // Each pose change returns, so the new pose is drawn on a later frame before it is read. A
      // full capture takes four to six frames.
      if (mCharacter.getRotationY() != -30) {
        mCharacter.setRotationY(-30);
        return;
      }

      if (mCharacter.getRotationX() != 0) {
        mCharacter.setRotationX(0);
        return;
      }

      firstFrame = readFrame(gl);
      return;
    }


    if (secondFrame == null) {
      if (mCharacter.getRotationY() != 150) {
        mCharacter.setRotationY(150);
        return;
      }

      secondFrame = readFrame(gl);
      return;
    }

    // Cleared before combining so later frames do not combine again.
    capturing = false;
    combineFrames();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {

    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    float h = height / 2f;
    // Distance at which a 45-degree vertical field of view spans exactly the viewport height,
    // since 22.5 is half of 45. For height 1000: h = 500 and z ≈ 500 / 0.4142 ≈ 1207.
    float z = h / (float) Math.tan(ImageUtil.toRadians(22.5f));
    // The far plane is at least z, so the plane at z = 0 stays inside the view volume.
    GLU.gluPerspective(gl, 45.0f, (float) width / height, .5f, Math.max(1500, z));


    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    // The eye sits centered over the viewport at distance z, so at z = 0 one unit maps to one
    // pixel.
    GLU.gluLookAt(gl, width / 2f, h, z, width / 2f, h, 0, 0, 1, 0);

    gl.glEnable(GL10.GL_LIGHTING);
    gl.glEnable(GL10.GL_LIGHT0);
    float[] lightAmbient = new float[]{3.5f, 3.5f, 3.5f, 1.0f};
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
    lightPosition = new float[]{
        0.0f, 0.0f, z, 0.0f
    };
    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
    // Load the initial texture, then set up blending and depth testing.
    textureId = TextureLoader.loadResource(context, textureRes);
    // A new surface has none of the old textures, so a skin already set is uploaded again.
    textureDirty = sourceBitmap != null;

    gl.glEnable(GL10.GL_BLEND);
    gl.glCullFace(GL10.GL_FRONT);
    gl.glShadeModel(GL10.GL_SMOOTH);
    gl.glEnable(GL10.GL_RGBA);

    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glDepthFunc(GL10.GL_LEQUAL);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    gl.glClearDepthf(1.0f);
  }
}
