/*
 * Configures a JointPart with its own offsets and limits, then registers two tables of texture
 * coordinates, the hand table before the face table. Both tables use u from 0 to 0.25 and the same
 * four-corner rectangle order as the other figure models. A field initializer fills the face
 * table; the constructor body fills the hand table.
 */
package render.model;

public class FigureModelC extends JointPart {

  /**
   * This initializer runs after super returns but before the constructor body, so the array is
   * ready when addUvCoords reads it. It holds ten rectangles, each 0.0625 wide in u.
   */
  public float[] faceUvCoords = new float[] {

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

  public FigureModelC() {
    super(

        4.0f, 12.0f, 4.0f,

        -2.0f, -10f, 0.0f,

        -1.5f, 1.0f, 0.0f,

        0.0f,

        30.0f, -30.0f,
        1.5f,

        30.0f, -30.0f,
        true,
        1.0f
    );

    // Every v of faceUvCoords is lowered by 0.25 here; for example, the first corner moves from
    // (0.0625, 0.75) to (0.0625, 0.5).
    this.handUvCoords = new float[] {

        .0625f, 0.5f,
        .0625f, 0.40625f,
        .125f, 0.40625f,
        .125f, 0.5f,

        .0625f, 0.40625f,
        .0625f, 0.3125f,
        .125f, 0.3125f,
        .125f, 0.40625f,

        .0625f, 0.3125f,
        .0625f, 0.25f,
        .125f, 0.25f,
        .125f, 0.3125f,

        .125f, 0.3125f,
        .125f, 0.25f,
        .1875f, 0.25f,
        .1875f, 0.3125f,

        .125f, 0.5f,
        .125f, 0.40625f,
        .1875f, 0.40625f,
        .1875f, 0.5f,

        .125f, 0.40625f,
        .125f, 0.3125f,
        .1875f, 0.3125f,
        .1875f, 0.40625f,

        .0f, 0.5f,
        .0f, 0.40625f,
        .0625f, 0.40625f,
        .0625f, 0.5f,

        .0f, 0.40625f,
        .0f, 0.3125f,
        .0625f, 0.3125f,
        .0625f, 0.40625f,

        .1875f, 0.5f,
        .1875f, 0.40625f,
        .25f, 0.40625f,
        .25f, 0.5f,

        .1875f, 0.40625f,
        .1875f, 0.3125f,
        .25f, 0.3125f,
        .25f, 0.40625f,
    };

    // The hand table is registered first; swapping these two calls changes the order in which
    // addUvCoords receives the tables.
    addUvCoords(handUvCoords);
    addUvCoords(faceUvCoords);
  }

  /**
   * This field is declared after the constructor but has no initializer, so the value assigned
   * there is not overwritten.
   */
  public float[] handUvCoords;

}
