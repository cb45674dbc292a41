/*
 * Turns a horizontal drag on a card into a 3D flip of a ViewFlipper around its Y axis. onTouch
 * records the start X on down and rotates and scales the flipper live on move. On release it picks
 * one of three animations: snap back, finish through the edge-on middle, or settle from past the
 * edge. The isFlipped flag tracks whether the drag has already switched to the next child, so
 * crossing 90 degrees in either direction toggles the child. The card shrinks toward minScale as
 * it turns edge-on.
 */
package com.lornetix.Goodwin.Feed;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

public class CardFlipTouch implements View.OnTouchListener {

    private float lastX = 0;
    private ViewFlipper viewFlipper;
    private boolean isFlipped = false;
    private float animationTime = 500; // in milliseconds
    /**
     * Pixels of drag per degree of rotation, because diffX divides by it: a value of 2 turns a 100
     * px drag into 50 degrees.
     */
    private float sensitivity = 1; // lower to be more sensitive
    private float minRotation = 45; // in degrees
    private float minScale = 0.6f;

    public CardFlipTouch(ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setAnimationTime(float animationTime) {
        this.animationTime = animationTime;
    }

    public void setMinRotation(float minRotation) {
        this.minRotation = minRotation;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Computed before the switch, so on ACTION_DOWN it uses the previous gesture's lastX and
        // is discarded. A drag of 120 px to the right with sensitivity 2 gives +60 degrees.
        float diffX = (this.lastX - event.getX()) / -this.sensitivity;

        switch (event.getAction()) {

            // when the user touches screen
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                break;

            // when the user stops touching screen
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animateViews(diffX);
                break;

            // when the user swipes
            case MotionEvent.ACTION_MOVE:
                rotateViews(diffX);
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the following move and up events
        // coming to this listener.
        return true;
    }

    private void animateViews(float rotationY) {
        // With the defaults, a release at 30 degrees snaps back, a release at 60 finishes through
        // the middle, and a release at 120 settles from the far side.
        if (Math.abs(rotationY) > this.minRotation) {
            if (Math.abs(rotationY) > 90) {
                animateRotationEnd(rotationY);
            } else {
                animateRotationMiddle(rotationY);
            }
        } else {
            animateRotationCancel(rotationY);
        }
        // Reset so the next drag treats whichever child is now showing as the front face.
        this.isFlipped = false;
    }

    private void animateRotationCancel(float currentRotation) {
        this.viewFlipper.animate()
                .rotationY(0)
                .scaleX(1)
                .scaleY(1)
                .setDuration((long) this.animationTime)
                .start();
    }

    private void animateRotationMiddle(float currentRotation) {
        final float middlePoint = currentRotation > 0 ? 90 : -90;

        // The duration scales with the remaining angle: from 60 degrees with 500 ms,
        // (90-60)/90*500 gives about 166 ms.
        long middleTime = (long) ((Math.abs(middlePoint - currentRotation) / 90) * this.animationTime);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At edge-on, the child is switched and the view jumps to the matching far-side
                // angle, so 90 becomes -90 and -90 becomes -270. animateRotationEnd then turns it
                // flat in 500 ms.
                viewFlipper.showNext();
                viewFlipper.setRotationY(-180 + middlePoint);
                animateRotationEnd(middlePoint);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        this.viewFlipper.animate()
                .rotationY(middlePoint)
                .scaleX(this.minScale)
                .scaleY(this.minScale)
                .setListener(animatorListener)
                .setDuration(middleTime)
                .start();
    }

    private void animateRotationEnd(float currentRotation) {
        // The view is taken to sit at currentRotation - 180. Positive input finishes at 0 and the
        // rest at -360, which are both flat. A release at 120 leaves the view at -60, giving
        // |0-(-60)|/90*500, about 333 ms.
        float endPoint = 0;
        if (currentRotation <= 0) {
            endPoint = -360;
        }

        long endTime = (long) ((Math.abs(endPoint - (currentRotation - 180)) / 90) * this.animationTime);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // -360 looks the same as 0; resetting keeps the stored angle in the range that
                // rotateViews sets absolutely.
                viewFlipper.setRotationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        this.viewFlipper.animate()
                .rotationY(endPoint)
                .scaleX(1)
                .scaleY(1)
                .setListener(animatorListener)
                .setDuration(endTime)
                .start();
    }

    private void rotateViews(float rotationY) {
        if (Math.abs(rotationY) > 90) {
            // Past edge-on, the other child is shown and the angle is offset by 180 so that it
            // faces the viewer: 120 degrees is drawn as -60.
            rotationY = -180 + rotationY;
            if (!this.isFlipped) {
                this.viewFlipper.showNext();
                isFlipped = true;
            }
        } else {
            if (this.isFlipped) {
                this.viewFlipper.showNext();
                isFlipped = false;
            }
        }

        // The scale follows |sin| of the drawn angle: 1 when flat and minScale at 90. With
        // minScale 0.6 at 30 degrees it is 1-0.4*0.5 = 0.8.
        float scale = (float) (1 - (1 - this.minScale) * Math.abs(Math.sin(Math.toRadians(Math.abs(rotationY)))));

        this.viewFlipper.setScaleX(scale);
        this.viewFlipper.setScaleY(scale);
        this.viewFlipper.setRotationY(rotationY);
    }
}
