/*
 * Configures a JointPart with the same arguments as FigureModelA except the first three. It then
 * registers one table of texture coordinates, which the constructor builds.
 */
package render.model;

public class FigureModelB extends JointPart {

  public float[] legUvCoords;
  public FigureModelB() {
    // These first three values are 4, 12 and 4 scaled by 18/17: 4 × 18 / 17 ≈ 4.2352941176 and 12
    // × 18 / 17 ≈ 12.7058823529.
    super(
        4.2352941176f, 12.7058823529f, 4.2352941176f,

        -6.0f, 2.0f, 0.0f,

        0.5f, 1.0f, 0.0f,

        0.0f,
        10.0f, -10.0f,
        -1.0f,
        20.0f, -20.0f,
        true,
        -1.0f
    );

    // This table matches FigureModelA's bodyUvCoords in its first eight rectangles. The last two
    // use v from 0.75 to 0.5625 instead of 1.0 to 0.8125.
    this.legUvCoords = new float[] {

        .6875f, 0.75f,
        .6875f, 0.65625f,
        .75f, 0.65625f,
        .75f, 0.75f,

        .6875f, 0.65625f,
        .6875f, 0.5625f,
        .75f, 0.5625f,
        .75f, 0.65625f,

        .6875f, 0.5625f,
        .6875f, 0.5f,
        .75f, 0.5f,
        .75f, 0.5625f,

        .75f, 0.5625f,
        .75f, 0.5f,
        .8125f, 0.5f,
        .8125f, 0.5625f,

        .75f, 0.75f,
        .75f, 0.65625f,
        .8125f, 0.65625f,
        .8125f, 0.75f,

        .75f, 0.65625f,
        .75f, 0.5625f,
        .8125f, 0.5625f,
        .8125f, 0.65625f,

        .625f, 0.75f,
        .625f, 0.65625f,
        .6875f, 0.65625f,
        .6875f, 0.75f,

        .625f, 0.65625f,
        .625f, 0.5625f,
        .6875f, 0.5625f,
        .6875f, 0.65625f,

        .8125f, 0.75f,
        .8125f, 0.65625f,
        .875f, 0.65625f,
        .875f, 0.75f,

        .8125f, 0.65625f,
        .8125f, 0.5625f,
        .875f, 0.5625f,
        .875f, 0.65625f,
    };

    addUvCoords(legUvCoords);
  }

}
