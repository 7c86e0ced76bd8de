package com.cytetra.mcpe.skins.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import render.model.ModelRenderer;
import render.model.SnapshotRenderer;

/**
 * The GL surface of a skin preview. Horizontal drags turn the model around its y axis; vertical
 * drags tilt it when the model's xRotationEnabled is set.
 */
public class SkinGLSurfaceView extends GLSurfaceView {

  /** Degrees the model turns per dp dragged. */
  private static final float DEGREES_PER_DP = 0.5f;

  private SnapshotRenderer renderer;
  private float density = 1f;

  private float downX, downY;
  private int downRotationX, downRotationY;

  public SkinGLSurfaceView(Context context) {
    super(context);
  }

  public SkinGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** density is the display's, so a drag turns the model alike on every screen. */
  public void setRenderer(SnapshotRenderer renderer, float density) {
    this.renderer = renderer;
    this.density = density;
    super.setRenderer(renderer);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (renderer == null) {
      return super.onTouchEvent(event);
    }
    ModelRenderer character = renderer.mCharacter;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        downRotationX = character.getRotationX();
        downRotationY = character.getRotationY();
        return true;
      case MotionEvent.ACTION_MOVE:
        character.setRotationY(
            downRotationY + (int) ((event.getX() - downX) / density * DEGREES_PER_DP));
        if (character.xRotationEnabled) {
          character.setRotationX(
              downRotationX + (int) ((event.getY() - downY) / density * DEGREES_PER_DP));
        }
        return true;
      default:
        return true;
    }
  }
}
