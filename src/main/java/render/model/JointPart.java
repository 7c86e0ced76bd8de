package render.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * One box of the character, in skin pixels, split at half height into an upper and a lower
 * segment joined at the middle (the elbow or the knee). Each set of UV coordinates added with
 * {@link #addUvCoords(float[])} is drawn once over the same box, in the order added.
 *
 * A UV set holds ten quads of four (u, v) corners, in the order (u0, v1), (u0, v0), (u1, v0),
 * (u1, v1): front lower, front upper, top, bottom, left lower, left upper, right lower, right
 * upper, back lower, back upper. Left and right are the part's own sides, as in the skin file.
 */
public class JointPart {

  /** Quads of the upper segment and of the lower segment, as indexes into a UV set. */
  private static final int[] UPPER_QUADS = {1, 2, 5, 7, 9};
  private static final int[] LOWER_QUADS = {0, 3, 4, 6, 8};

  public float sizeX, sizeY, sizeZ;
  public float posX, posY, posZ;

  /** The point the part swings around, in halves of its size from its center: y 1.0 is its top. */
  public float pivotX, pivotY, pivotZ;

  /** Swing phase in radians at time 0. */
  public float phase;

  /** Swing range of the whole part, in degrees. */
  public float maxAngle, minAngle;

  /** Phase step per time unit; its sign sets which way the part starts to swing. */
  public float speed;

  /** Bend range of the lower segment at the joint, in degrees. */
  public float maxBend, minBend;

  /** When false the lower segment stays straight. */
  public boolean bends;

  /** 1 or -1: the side of the bend (knees bend back, elbows forward). */
  public float direction;

  public List<float[]> uvSets = new ArrayList<>();

  public JointPart(float sizeX, float sizeY, float sizeZ,
                   float posX, float posY, float posZ,
                   float pivotX, float pivotY, float pivotZ,
                   float phase,
                   float maxAngle, float minAngle,
                   float speed,
                   float maxBend, float minBend,
                   boolean bends,
                   float direction) {
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    this.sizeZ = sizeZ;
    this.posX = posX;
    this.posY = posY;
    this.posZ = posZ;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
    this.pivotZ = pivotZ;
    this.phase = phase;
    this.maxAngle = maxAngle;
    this.minAngle = minAngle;
    this.speed = speed;
    this.maxBend = maxBend;
    this.minBend = minBend;
    this.bends = bends;
    this.direction = direction;
  }

  public void addUvCoords(float[] uvCoords) {
    uvSets.add(uvCoords);
  }

  /**
   * Builds a UV set for a box whose texture starts at (x, y) of a 64 × 64 skin, laid out as in the
   * skin file: top and bottom above, then the right, front, left and back sides.
   */
  public static float[] boxUvCoords(int x, int y, int w, int h, int d) {
    float[] uv = new float[80];
    float half = h / 2f;
    putQuad(uv, 0, x + d, y + d + half, w, half);
    putQuad(uv, 1, x + d, y + d, w, half);
    putQuad(uv, 2, x + d, y, w, d);
    putQuad(uv, 3, x + d + w, y, w, d);
    putQuad(uv, 4, x + d + w, y + d + half, d, half);
    putQuad(uv, 5, x + d + w, y + d, d, half);
    putQuad(uv, 6, x, y + d + half, d, half);
    putQuad(uv, 7, x, y + d, d, half);
    putQuad(uv, 8, x + 2 * d + w, y + d + half, w, half);
    putQuad(uv, 9, x + 2 * d + w, y + d, w, half);
    return uv;
  }

  private static void putQuad(float[] uv, int quad, float x, float y, float w, float h) {
    float u0 = x / 64f, u1 = (x + w) / 64f, v0 = y / 64f, v1 = (y + h) / 64f;
    float[] corners = {u0, v1, u0, v0, u1, v0, u1, v1};
    System.arraycopy(corners, 0, uv, quad * 8, 8);
  }

  /**
   * Draws the part. With animate set it swings with time; otherwise it hangs straight. mirror
   * draws it flipped along x and swinging the other way, so a right limb stands in for the left.
   */
  public void draw(GL10 gl, float time, boolean animate, boolean mirror) {
    float swing = 0f;
    float bend = 0f;
    if (animate) {
      float s = (float) Math.sin(phase + speed * time * 0.1f) * (mirror ? -1f : 1f);
      swing = (maxAngle + minAngle) / 2f + s * (maxAngle - minAngle) / 2f;
      if (bends) {
        // The joint bends only while the part swings to one side.
        bend = direction * Math.max(0f, s) * (maxBend - minBend) / 2f;
      }
    }

    float hx = sizeX / 2f, hy = sizeY / 2f, hz = sizeZ / 2f;
    gl.glPushMatrix();
    if (mirror) {
      gl.glScalef(-1f, 1f, 1f);
    }
    gl.glTranslatef(posX, posY, posZ);
    float pivY = pivotY * hy, pivZ = pivotZ * hz;
    gl.glTranslatef(0f, pivY, pivZ);
    gl.glRotatef(swing, 1f, 0f, 0f);
    gl.glTranslatef(0f, -pivY, -pivZ);
    drawSegment(gl, UPPER_QUADS, hx, hy, hz);
    gl.glRotatef(bend, 1f, 0f, 0f);
    drawSegment(gl, LOWER_QUADS, hx, hy, hz);
    gl.glPopMatrix();
  }

  private void drawSegment(GL10 gl, int[] quads, float hx, float hy, float hz) {
    for (float[] uv : uvSets) {
      for (int quad : quads) {
        drawQuad(gl, corners(quad, hx, hy, hz), uv, quad * 8);
      }
    }
  }

  /** The four corners of a quad, seen from outside the box, in the order of its UV corners. */
  private static float[] corners(int quad, float hx, float hy, float hz) {
    boolean upper = quad == 1 || quad == 5 || quad == 7 || quad == 9;
    float y0 = upper ? 0f : -hy;
    float y1 = upper ? hy : 0f;
    switch (quad) {
      case 2:
        return new float[] {-hx, hy, hz, -hx, hy, -hz, hx, hy, -hz, hx, hy, hz};
      case 3:
        return new float[] {-hx, -hy, -hz, -hx, -hy, hz, hx, -hy, hz, hx, -hy, -hz};
      case 4:
      case 5:
        return new float[] {hx, y0, hz, hx, y1, hz, hx, y1, -hz, hx, y0, -hz};
      case 6:
      case 7:
        return new float[] {-hx, y0, -hz, -hx, y1, -hz, -hx, y1, hz, -hx, y0, hz};
      case 8:
      case 9:
        return new float[] {hx, y0, -hz, hx, y1, -hz, -hx, y1, -hz, -hx, y0, -hz};
      default:
        return new float[] {-hx, y0, hz, -hx, y1, hz, hx, y1, hz, hx, y0, hz};
    }
  }

  private static void drawQuad(GL10 gl, float[] vertices, float[] uv, int offset) {
    float[] quadUv = new float[8];
    System.arraycopy(uv, offset, quadUv, 0, 8);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, toBuffer(vertices));
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toBuffer(quadUv));
    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }

  private static FloatBuffer toBuffer(float[] values) {
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values).position(0);
    return buffer;
  }
}
