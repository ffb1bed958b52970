/*
 * Animates a progress value, phaseX, from 0 to 1 with a chosen easing and calls a listener
 * supplied by the caller on each frame, where it can read getPhaseX. animateWithInterpolator
 * builds the animator through createAnimator, attaches the listener and starts it.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import androidx.annotation.RequiresApi;

public class PhaseAnimator {
    /**
     * Both phases start at 1, but only phaseX has a setter, so the animator changes only phaseX.
     */
    public float phaseX = 1f;
    public float phaseY = 1f;
    public ValueAnimator.AnimatorUpdateListener updateListener;

    @RequiresApi(11)
    public PhaseAnimator(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @RequiresApi(11)
    public void animate(int durationMillisX){
        animateWithInterpolator(durationMillisX, Easings.LINEAR);
    }

    /**
     * Each call starts a new animator; earlier ones are not cancelled here and keep writing
     * phaseX.
     */
    @RequiresApi(11)
    public void animateWithInterpolator(int durationMillisX, Easings.EasingFunction easing){
        ObjectAnimator objectAnimatorX = createAnimator(durationMillisX, easing);
        objectAnimatorX.addUpdateListener(updateListener);
        objectAnimatorX.start();
    }

    public float getPhaseY(){ return phaseY; }
    public float getPhaseX(){ return phaseX; }
    public void setPhaseX(float phaseX){ this.phaseX = phaseX; }

    @RequiresApi(11)
    public final ObjectAnimator createAnimator(int durationMillis, Easings.EasingFunction easing){
        // The animator changes phaseX through setPhaseX, found by its property name.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        animator.setInterpolator(easing);;
        animator.setDuration(durationMillis);
        return animator;
    }
}
