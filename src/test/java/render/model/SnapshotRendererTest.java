/*
 * Checks SnapshotRenderer and its helpers without a real GL context. process is checked with
 * BitmapTrimmer and ImageUtil deciding on trimming and limb mirroring, two-view capture through
 * captureFrames driven by a proxy GL10, and drag rotation through SkinGLSurfaceView touch events.
 * Each test instance builds one renderer from the application context and 0, and the tests read
 * its mCharacter fields directly. Native graphics mode gives real Bitmap pixels and PNG encoding.
 */
package render.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class SnapshotRendererTest {

  private final SnapshotRenderer renderer =
      new SnapshotRenderer(RuntimeEnvironment.getApplication(), 0);

  /**
   * A fully opaque red skin of the given size; single pixels are then repainted to trace where
   * they end up.
   */
  private static Bitmap opaqueSkin(int width, int height) {
    Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bm.eraseColor(Color.RED);
    return bm;
  }

  @Test
  public void legacySkinIsTrimmedToSquareWithMirroredLeftLimbs() {
    // The 64x32 layout needs trimming and 64x64 does not.
    Bitmap legacy = opaqueSkin(64, 32);
    legacy.setPixel(44, 20, Color.BLUE); // first column of the right arm's front
    assertTrue(BitmapTrimmer.needsTrim(legacy));
    assertFalse(BitmapTrimmer.needsTrim(opaqueSkin(64, 64)));

    // The 64x32 input comes back 64x64, and the blue pixel in the upper half stays where it was.
    Bitmap skin = renderer.process(legacy);
    assertEquals(64, skin.getWidth());
    assertEquals(64, skin.getHeight());
    assertEquals(Color.BLUE, skin.getPixel(44, 20));
    // The left arm's front (36..39, 52..63) is the right one flipped.
    assertEquals(Color.BLUE, skin.getPixel(39, 52));
    // Flip trace: the right arm's front columns 44..47 land on the left arm's front columns
    // 39..36, so x 44 becomes 39 and x 47 becomes 36 (still red); row 20 moves down 32 to 52.
    assertEquals(Color.RED, skin.getPixel(36, 52));
    // Outside the copied limbs the lower half stays transparent.
    assertEquals(Color.TRANSPARENT, skin.getPixel(60, 60));
    // Trimming on its own leaves the mirrored flag false.
    assertFalse(renderer.mCharacter.mirrored);
  }

  @Test
  public void unpaintedArmMarkerMirrorsTheLeftLimbs() {
    Bitmap skin = opaqueSkin(64, 64);
    // An all-opaque skin does not match the marker.
    assertFalse(renderer.matchesMarker(skin));
    skin.setPixel(47, 63, Color.TRANSPARENT); // inside the marker at (46, 52, 2, 12)
    // One transparent pixel inside the 2x12 region at (46, 52) is enough for regionMatches, while
    // the fully opaque 2x4 region at (50, 16) does not match.
    assertTrue(ImageUtil.regionMatches(skin, 46, 52, 2, 12));
    assertFalse(ImageUtil.regionMatches(skin, 50, 16, 2, 4));
    renderer.process(skin);
    // Once process sees the marker, the model is flagged mirrored.
    assertTrue(renderer.mCharacter.mirrored);
  }

  @Test
  public void captureWritesBothViewsToA1024Png() throws Exception {
    // A GL that answers glReadPixels with a frame whose middle columns are painted.
    GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
        (proxy, method, args) -> {
          // For glReadPixels, args[2] is the width and args[6] the IntBuffer; every pixel in
          // columns 40..59 is filled opaque green and every other pixel with 0.
          if (method.getName().equals("glReadPixels")) {
            IntBuffer buffer = (IntBuffer) args[6];
            for (int i = 0; i < buffer.capacity(); i++) {
              int column = i % (int) args[2];
              buffer.put(i, column >= 40 && column < 60 ? 0xFF00FF00 : 0);
            }
          }
          // Every GL call returns null, so the renderer's other GL calls have no effect.
          return null;
        });
    File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
    // Deleted first so this capture writes a new file; the second capture below relies on the file
    // already being there.
    out.delete();
    // One-element arrays let the lambda record the callback's path and bitmap.
    String[] path = new String[1];
    Bitmap[] result = new Bitmap[1];
    renderer.startCapture(100, 100, out.getPath(), (p, b) -> {
      path[0] = p;
      result[0] = b;
    });

    // Frames are driven by hand, at most six, stopping as soon as the callback reports a path.
    for (int frame = 0; frame < 6 && path[0] == null; frame++) {
      renderer.captureFrames(gl);
    }

    assertEquals(out.getPath(), path[0]);
    // After the two views are captured, the model's Y rotation rests at 150.
    assertEquals(150, renderer.mCharacter.getRotationY());
    byte[] bytes = java.nio.file.Files.readAllBytes(out.toPath());
    Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    // The 100x100 request still gives a 1024x1024 PNG on disk and a 1024-wide bitmap in the
    // callback.
    assertEquals(1024, png.getWidth());
    assertEquals(1024, png.getHeight());
    assertEquals(1024, result[0].getWidth());

    // A file already there is kept, and the callback gets no bitmap.
    renderer.startCapture(100, 100, out.getPath(), (p, b) -> result[0] = b);
    // Six frames again, with no early stop, so the capture can run to its end.
    for (int frame = 0; frame < 6; frame++) {
      renderer.captureFrames(gl);
    }
    assertNull(result[0]);
  }

  @Test
  public void dragTurnsTheModelAndTiltsOnlyWhenEnabled() {
    SkinGLSurfaceView view = new SkinGLSurfaceView(RuntimeEnvironment.getApplication());
    view.setRenderer(renderer, 2f);
    renderer.mCharacter.setRotationY(-30);
    // A drag of 200 px in x and 80 px in y turns rotationY from -30 to 20, a change of 50, while
    // rotationX stays 0 because xRotationEnabled is still false.
    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
    view.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 210f, 90f, 0));
    assertEquals(20, renderer.mCharacter.getRotationY());
    assertEquals(0, renderer.mCharacter.getRotationX());

    renderer.mCharacter.xRotationEnabled = true;
    // With tilt enabled, a move to the same coordinates must leave rotationX at 20.
    view.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 210f, 90f, 0));
    assertEquals(20, renderer.mCharacter.getRotationX());
  }
}
