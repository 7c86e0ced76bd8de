/*
 * Configures a JointPart with the same arguments as FigureModelC apart from the first three. It
 * then registers one table of texture coordinates, filled in the constructor.
 */
package render.model;

public class FigureModelD extends JointPart{
  public FigureModelD() {
    // These first three values are FigureModelC's 4, 12 and 4 multiplied by 18/17; for example, 12
    // × 18 / 17 ≈ 12.7058823529.
    super(
        4.2352941176f, 12.7058823529f, 4.2352941176f,

        -2.0f, -10.0f, 0.0f,

        -1.5f, 1.0f, 0.0f,

        0.0f,

        30.0f, -30.0f,
        1.5f,

        30.0f, -30.0f,
        true,
        1.0f
    );

    // The values are the same as FigureModelC's faceUvCoords: ten rectangles in u 0 to 0.25 and v
    // 0.5 to 0.75.
    this.torsoUvCoords = new float[] {

        .0625f, 0.75f,
        .0625f, 0.65625f,
        .125f, 0.65625f,
        .125f, 0.75f,

        .0625f, 0.65625f,
        .0625f, 0.5625f,
        .125f, 0.5625f,
        .125f, 0.65625f,

        .0625f, 0.5625f,
        .0625f, 0.5f,
        .125f, 0.5f,
        .125f, 0.5625f,

        .125f, 0.5625f,
        .125f, 0.5f,
        .1875f, 0.5f,
        .1875f, 0.5625f,

        .125f, 0.75f,
        .125f, 0.65625f,
        .1875f, 0.65625f,
        .1875f, 0.75f,

        .125f, 0.65625f,
        .125f, 0.5625f,
        .1875f, 0.5625f,
        .1875f, 0.65625f,

        .0f, 0.75f,
        .0f, 0.65625f,
        .0625f, 0.65625f,
        .0625f, 0.75f,

        .0f, 0.65625f,
        .0f, 0.5625f,
        .0625f, 0.5625f,
        .0625f, 0.65625f,

        .1875f, 0.75f,
        .1875f, 0.65625f,
        .25f, 0.65625f,
        .25f, 0.75f,

        .1875f, 0.65625f,
        .1875f, 0.5625f,
        .25f, 0.5625f,
        .25f, 0.65625f,

    };

    addUvCoords(torsoUvCoords);
  }

  /**
   * Because it has no initializer, this declaration after the constructor leaves the array
   * assigned there in place.
   */
  public float[] torsoUvCoords;

}
