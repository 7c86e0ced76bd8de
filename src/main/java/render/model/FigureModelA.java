/*
 * Configures one JointPart by passing fixed sizes, offsets and limits to the inherited
 * constructor, then registers a table of texture coordinates for it. Two tables are kept as public
 * fields. The constructor passes armUvCoords, which it builds after super has returned, to
 * addUvCoords.
 */
package render.model;

public class FigureModelA extends JointPart {
  /**
   * Holds ten rectangles as 80 floats, read as (u, v) pairs with four corners each. Each rectangle
   * lists high v, then low v at the same u, then the same two v values at u plus 0.0625. All of
   * them lie in u 0.625 to 0.875.
   */
  public float[] bodyUvCoords = {

      0.6875F, 0.75F,
      0.6875F, 0.65625F,
      0.75F, 0.65625F,
      0.75F, 0.75F,

      0.6875F, 0.65625F,
      0.6875F, 0.5625F,
      0.75F, 0.5625F,
      0.75F, 0.65625F,

      0.6875F, 0.5625F,
      0.6875F, 0.5F,
      0.75F, 0.5F,
      0.75F, 0.5625F,

      0.75F, 0.5625F,
      0.75F, 0.5F,
      0.8125F, 0.5F,
      0.8125F, 0.5625F,

      0.75F, 0.75F,
      0.75F, 0.65625F,
      0.8125F, 0.65625F,
      0.8125F, 0.75F,

      0.75F, 0.65625F,
      0.75F, 0.5625F,
      0.8125F, 0.5625F,
      0.8125F, 0.65625F,

      0.625F, 0.75F,
      0.625F, 0.65625F,
      0.6875F, 0.65625F,
      0.6875F, 0.75F,

      0.625F, 0.65625F,
      0.625F, 0.5625F,
      0.6875F, 0.5625F,
      0.6875F, 0.65625F,

      0.8125F, 1.0F,
      0.8125F, 0.90625F,
      0.875F, 0.90625F,
      0.875F, 1.0F,

      0.8125F, 0.90625F,
      0.8125F, 0.8125F,
      0.875F, 0.8125F,
      0.875F, 0.90625F,

  };

  public float[] armUvCoords;

  public FigureModelA() {
    // Field initializers such as bodyUvCoords run only after this call returns, so the inherited
    // constructor cannot see them.
    super(

        4.0f, 12.0f, 4.0f,

        -6.0f, 2.0f, 0.0f,
        
        0.5f, 1.0f, 0.0f,
        
        0.0f, 
        10.0f, -10.0f,
        -1.0f,
        20.0f, -20.0f,
        true,
        -1.0f
    );

    // The first eight rectangles are those of bodyUvCoords with every v lowered by 0.25; for
    // example, (0.6875, 0.75) becomes (0.6875, 0.5).
    this.armUvCoords = new float[] {
        0.6875F, 0.5F,
        0.6875F, 0.40625F,
        0.75F, 0.40625F,
        0.75F, 0.5F,

        0.6875F, 0.40625F,
        0.6875F, 0.3125F,
        0.75F, 0.3125F,
        0.75F, 0.40625F,

        0.6875F, 0.3125F,
        0.6875F, 0.25F,
        0.75F, 0.25F,
        0.75F, 0.3125F,

        0.75F, 0.3125F,
        0.75F, 0.25F,
        0.8125F, 0.25F,
        0.8125F, 0.3125F,

        0.75F, 0.5F,
        0.75F, 0.40625F,
        0.8125F, 0.40625F,
        0.8125F, 0.5F,

        0.75F, 0.40625F,
        0.75F, 0.3125F,
        0.8125F, 0.3125F,
        0.8125F, 0.40625F,

        0.625F, 0.5F,
        0.625F, 0.40625F,
        0.6875F, 0.40625F,
        0.6875F, 0.5F,

        0.625F, 0.40625F,
        0.625F, 0.3125F,
        0.6875F, 0.3125F,
        0.6875F, 0.40625F,

        0.8125F, 0.5F,
        0.8125F, 0.40625F,
        0.875F, 0.40625F,
        0.875F, 0.5F,

        0.8125F, 0.40625F,
        0.8125F, 0.3125F,
        0.875F, 0.3125F,
        0.875F, 0.40625F,
    };

    // Passes the array built just above, so this is the table addUvCoords receives for this part.
    addUvCoords(armUvCoords);
  }

}
