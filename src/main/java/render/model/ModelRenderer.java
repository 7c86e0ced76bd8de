package render.model;

import javax.microedition.khronos.opengles.GL10;

/**
 * The character of a 64 × 64 skin: head, body, arms and legs, each with its outer layer, in skin
 * pixels around the model's center (32 high). Drawn by {@link SnapshotRenderer}.
 */
public class ModelRenderer {

  /** Outer layers are this much larger than the parts they cover, as FigureModelB and D are. */
  private static final float OUTER = 18f / 17f;

  /** When set, arms and legs swing as in walking. */
  public boolean running = false;

  /** When set, vertical drags on the surface tilt the model around the x axis. */
  public boolean xRotationEnabled = false;

  /**
   * When set, the left arm and leg are drawn as mirror images of the right ones, from the right
   * limbs' part of the skin. Set by SnapshotRenderer's arm-marker check, which finds the marker
   * columns of the arms unpainted, e.g. in a 64 × 32 skin pasted onto a 64 × 64 canvas.
   */
  public boolean mirrored = false;

  private int rotationX = 0;
  private int rotationY = 0;

  /** Advances on every draw while running; the limbs' swing follows it. */
  private float time = 0f;

  /** Replaced as a whole by {@link #layoutParts()}, so a frame never sees half a layout. */
  private JointPart[] parts;

  public ModelRenderer() {
    layoutParts();
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  public int getRotationX() {
    return rotationX;
  }

  public void setRotationX(int rotationX) {
    this.rotationX = rotationX;
  }

  public int getRotationY() {
    return rotationY;
  }

  public void setRotationY(int rotationY) {
    this.rotationY = rotationY;
  }

  /**
   * Builds all parts afresh, at rest. Order: head, hat, body, jacket, the right limbs (arm, sleeve,
   * leg with its two layers, pants), then the left limbs in the same order.
   */
  public void layoutParts() {
    JointPart head = new JointPart(8f, 8f, 8f, 0f, 12f, 0f, 0f, -1f, 0f, 0f,
        0f, 0f, 0f, 0f, 0f, false, 1f);
    head.addUvCoords(JointPart.boxUvCoords(0, 0, 8, 8, 8));
    JointPart hat = new JointPart(8f * OUTER, 8f * OUTER, 8f * OUTER, 0f, 12f, 0f, 0f, -1f, 0f,
        0f, 0f, 0f, 0f, 0f, 0f, false, 1f);
    hat.addUvCoords(JointPart.boxUvCoords(32, 0, 8, 8, 8));
    JointPart body = new JointPart(8f, 12f, 4f, 0f, 2f, 0f, 0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f, 0f, false, 1f);
    body.addUvCoords(JointPart.boxUvCoords(16, 16, 8, 12, 4));
    JointPart jacket = new JointPart(8f * OUTER, 12f * OUTER, 4f * OUTER, 0f, 2f, 0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f, 0f, 0f, false, 1f);
    jacket.addUvCoords(JointPart.boxUvCoords(16, 32, 8, 12, 4));

    // The left limbs take their own parts of the skin: arm (32, 48), sleeve (48, 48), leg
    // (16, 48) and pants (0, 48), where the right ones are at (40, 16), (40, 32), (0, 16) and
    // (0, 32).
    JointPart leftArm = toLeft(new FigureModelA(), -8, 32, 0, 0);
    JointPart leftSleeve = toLeft(new FigureModelB(), 8, 16, 0, 0);
    JointPart leftLeg = toLeft(new FigureModelC(), 16, 32, 0, 16);
    JointPart leftPants = toLeft(new FigureModelD(), 0, 16, 0, 0);

    parts = new JointPart[] {
        head, hat, body, jacket,
        new FigureModelA(), new FigureModelB(), new FigureModelC(), new FigureModelD(),
        leftArm, leftSleeve, leftLeg, leftPants
    };
  }

  /**
   * Moves a right limb to the left side: x mirrored, swing in the opposite phase, the first UV set
   * shifted by (du, dv) skin pixels and any second one by (du2, dv2).
   */
  private static JointPart toLeft(JointPart part, int du, int dv, int du2, int dv2) {
    part.posX = -part.posX;
    part.phase += (float) Math.PI;
    for (int set = 0; set < part.uvSets.size(); set++) {
      float[] uv = part.uvSets.get(set).clone();
      for (int i = 0; i < uv.length; i += 2) {
        uv[i] += (set == 0 ? du : du2) / 64f;
        uv[i + 1] += (set == 0 ? dv : dv2) / 64f;
      }
      part.uvSets.set(set, uv);
    }
    return part;
  }

  public void draw(GL10 gl) {
    JointPart[] current = parts;
    if (running) {
      time += 1f;
    }

    gl.glPushMatrix();
    gl.glRotatef(rotationX, 1f, 0f, 0f);
    gl.glRotatef(rotationY, 0f, 1f, 0f);
    // Fully transparent texels (the unused parts of outer layers) are not drawn at all.
    gl.glEnable(GL10.GL_ALPHA_TEST);
    gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
    for (int i = 0; i < current.length; i++) {
      if (i >= 8 && mirrored) {
        current[i - 4].draw(gl, time, running, true);
      } else {
        current[i].draw(gl, time, running, false);
      }
    }
    gl.glDisable(GL10.GL_ALPHA_TEST);
    gl.glPopMatrix();
  }
}
