/*
 * Rotates a view about its vertical centre line in 3D over 700 ms, as one half of a card flip. The
 * out animation turns the view from face-on to edge-on during the first half of the run and then
 * holds it edge-on, while the in animation holds edge-on during the first half and turns back to
 * face-on during the second. initialize records the view's centre and creates the Camera that
 * applyTransformation uses on every frame.
 */
package com.lornetix.Goodwin.Support;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private boolean inAnimation = true;
    private boolean leftToRight = true;

    private float centerX;
    private float centerY;

    private Camera camera;

    public FlipAnimation(boolean inAnimation, boolean leftToRight) {
        this.inAnimation = inAnimation;
        this.leftToRight = leftToRight;

        this.setDuration(700);
        // The rotation is not kept once the animation ends, so the view returns to its
        // untransformed state.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 gives a centre of 50, not 50.5.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Maps progress 0..1 onto 0..180 degrees, e.g. 0.25 gives 45.
        float degrees = (float) Math.toDegrees(Math.PI * interpolatedTime);

        final Matrix matrix = t.getMatrix();
        camera.save();
        final float zDepth = 850.0f;

        //We simulate direction on the X axis
        if (leftToRight) degrees = -degrees;

        if (inAnimation) {
            // Shifting by 180 makes the in view end face-on: at time 1, 180 - 180 = 0 (or -360
            // when mirrored), and at time 0.5 it sits at -90, matching the edge-on hold used
            // before the halfway point.
            degrees -= 180;
            if (interpolatedTime >= .5f) {
                // The depth offset shrinks from 425 at the halfway point to 0 at the end, while
                // the first half stays edge-on.
                camera.translate(0, 0, zDepth * (1.0f - interpolatedTime));
                camera.rotateY(degrees);
            } else
                camera.rotateY(-90);
        } else {
            // The out view's depth offset grows from 0 to 425 over the first half, after which it
            // is held edge-on at 90 degrees.
            if (interpolatedTime <= .5f) {
                camera.translate(0, 0, zDepth * interpolatedTime);
                camera.rotateY(degrees);
            } else
                camera.rotateY(90);
        }

        camera.getMatrix(matrix);
        // restore must pair with save so camera changes do not pile up across frames.
        camera.restore();
        // Shifting before and after the camera matrix makes the rotation pivot on the view's
        // centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
