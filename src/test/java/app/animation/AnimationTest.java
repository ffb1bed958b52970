/*
 * Robolectric unit tests for the Easings constants and for PhaseAnimator. The first test checks
 * every public easing field through reflection; the second test drives an animation on the paused
 * main looper and records the phases it reports.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner supplies the Android main looper that ShadowLooper advances in the second
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /** Every curve runs 0 to 1; an "in" curve starts slow (below the line), an "out" curve fast. */
    @Test
    public void eachEasingMapsEndsAndFollowsItsNamedCurve() throws Exception {
        // getFields returns every public field; each one is read as a static (get(null)) and cast
        // to EasingFunction.
        for (Field field : Easings.class.getFields()) {
            Easings.EasingFunction easing = (Easings.EasingFunction) field.get(null);
            String name = field.getName();
            assertEquals(name, 0f, easing.getInterpolation(0f), 1e-6f);
            assertEquals(name, 1f, easing.getInterpolation(1f), 1e-6f);
            float quarter = easing.getInterpolation(0.25f);
            // EASE_IN_OUT_ names also start with EASE_IN_, so they are excluded here; they, and
            // any other names, are checked only at 0 and 1.
            if (name.startsWith("EASE_IN_") && !name.startsWith("EASE_IN_OUT_")) {
                assertTrue(name, quarter < 0.25f);
            } else if (name.startsWith("EASE_OUT_")) {
                assertTrue(name, quarter > 0.25f);
            }
        }
        // At t = 0.5 the sine curves must give 1 − cos(π/4) ≈ 0.2929 and sin(π/4) ≈ 0.7071.
        assertEquals(1 - Math.cos(Math.PI / 4), Easings.EASE_IN_SINE.getInterpolation(0.5f), 1e-6);
        assertEquals(Math.sin(Math.PI / 4), Easings.EASE_OUT_SINE.getInterpolation(0.5f), 1e-6);
    }

    @Test
    public void phaseAnimatorAnimatesPhaseXFromZeroToOne() {
        List<Float> seen = new ArrayList<>();
        // A one-element array lets the listener lambda read the animator that is being built on
        // the same line.
        PhaseAnimator[] animator = new PhaseAnimator[1];
        animator[0] = new PhaseAnimator(animation -> seen.add(animator[0].getPhaseX()));
        animator[0].animate(1000);

        // 1100 ms of looper time runs the 1000 ms animation past its end.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1100));
        // The recorded phases must include the start value 0 and at least one value between 0.4
        // and 0.6.
        assertTrue(seen.contains(0f) && seen.stream().anyMatch(p -> p > 0.4f && p < 0.6f));
        assertEquals(1f, animator[0].getPhaseX(), 0f);
        assertEquals(1f, animator[0].getPhaseY(), 0f);
    }
}
