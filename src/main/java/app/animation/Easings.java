/*
 * Holds stateless easing curves as shared EasingFunction constants, each mapping an elapsed
 * fraction of an animation, normally 0 to 1, to a progress value. Each family has separate in, out
 * and in-out constants, and most in-out forms double the input, split at the midpoint and scale
 * each half by 0.5. Back and elastic curves leave the 0 to 1 range on the way, and the bounce in
 * and in-out curves are built by calling EASE_OUT_BOUNCE. The constants keep no state, so one
 * instance can serve many animators, as it does when PhaseAnimator sets one as an ObjectAnimator
 * interpolator.
 */
package app.animation;

import android.animation.TimeInterpolator;

import androidx.annotation.RequiresApi;

@RequiresApi(11)
public class Easings {
    /**
     * Redeclares TimeInterpolator's only method, so every constant can be passed straight to
     * Android's setInterpolator.
     */
    public static interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float elapsed);
    }

    /**
     * 匀速
     */
    public static final EasingFunction LINEAR = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            return elapsed;
        }
    };

    /**
     * 二次方的缓入
     */
    public static final EasingFunction EASE_IN_QUAD = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Quadratic: 0.5 maps to 0.25, so progress starts slowly.
            return elapsed * elapsed;
        }
    };
    /**
     * 二次方的缓出
     */
    public static final EasingFunction EASE_OUT_QUAD = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Equals elapsed * (2 - elapsed), the mirror of EASE_IN_QUAD: 0.5 maps to 0.75 and 1
            // maps to 1.
            return -elapsed * (elapsed - 2.0f);
        }
    };
    /**
     * 二次方的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_QUAD = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Example 0.75: doubled to 1.5, which is past the midpoint, shifted to 0.5, then -0.5
            // * (0.5 * -1.5 - 1) = 0.875.
            elapsed *= 2.0f;
            if (elapsed < 1.0f) {
                return 0.5f * elapsed * elapsed;
            }
            elapsed -= 1.0f;
            return -0.5f * (elapsed * (elapsed - 2.0f) - 1.0f);
        }
    };

    /**
     * 三次方的缓入
     */
    public static final EasingFunction EASE_IN_CUBIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Cubic: 0.5 maps to 0.125.
            return (float) Math.pow(elapsed, 3.0);
        }
    };
    /**
     * 三次方的缓出
     */
    public static final EasingFunction EASE_OUT_CUBIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Math.pow keeps the sign of a negative base with exponent 3, so (elapsed - 1) cubed
            // runs from -1 to 0 and the result from 0 to 1; 0.5 maps to 0.875.
            return (float) Math.pow(elapsed - 1.0f, 3.0) + 1.0f;
        }
    };
    /**
     * 三次方的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_CUBIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Example 0.75: doubled to 1.5, then (1.5 - 2) cubed is -0.125, plus 2 gives 1.875,
            // halved to 0.9375; at 0.25 the first branch gives 0.0625.
            elapsed *= 2.0f;

            float result;

            if (elapsed < 1.0f) {
                result = (float) Math.pow(elapsed, 3.0);
            } else {
                result = (float) Math.pow(elapsed - 2.0f, 3.0) + 2.0f;
            }

            return 0.5f * result;
        }
    };

    /**
     * 四次方的缓入
     */
    public static final EasingFunction EASE_IN_QUART = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            return (float) Math.pow(elapsed, 4.0);
        }
    };
    /**
     * 四次方的缓出
     */
    public static final EasingFunction EASE_OUT_QUART = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Equals 1 - (elapsed - 1)^4; the even power drops the sign, so 0.5 maps to 0.9375.
            return -((float) Math.pow(elapsed - 1.0f, 4.0) - 1.0f);
        }
    };
    /**
     * 四次方的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_QUART = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Example 0.75: doubled to 1.5, then (-0.5)^4 - 2 = -1.9375, times -0.5 gives 0.96875.
            elapsed *= 2.0f;

            if (elapsed < 1.0) {
                return 0.5f * (float) Math.pow(elapsed, 4.0);
            }
            return -0.5f * ((float) Math.pow(elapsed - 2.0f, 4.0) - 2.0f);
        }
    };

    /**
     * 正弦曲线方程的缓入
     */
    public static final EasingFunction EASE_IN_SINE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Equals 1 - cos(elapsed * pi/2): 0 maps to 0, and 1 maps to 1 up to float rounding of
            // the cosine.
            return -(float) Math.cos(elapsed * (Math.PI / 2.0)) + 1.0f;
        }
    };
    /**
     * 正弦曲线方程的缓出
     */
    public static final EasingFunction EASE_OUT_SINE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            return (float) (Math.sin(elapsed * (Math.PI / 2.0)));
        }
    };
    /**
     * 正弦曲线方程的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_SINE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // One half period of the cosine spans the whole input, so no branch is needed; 0.5
            // maps to 0.5.
            return -0.5f * ((float) Math.cos(Math.PI * elapsed) - 1.0f);
        }
    };

    /**
     * 指数曲线方程的缓入
     */
    public static final EasingFunction EASE_IN_EXPO = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // The formula gives 2^-10, about 0.00098, at zero, so exactly 0 is returned there;
            // only an input exactly equal to 0 takes that path.
            return elapsed != 0.0f
                    ? (float) Math.pow(2.0, 10.0f * (elapsed - 1.0f))
                    : 0.0f;
        }
    };
    /**
     * 指数曲线方程的缓出
     */
    public static final EasingFunction EASE_OUT_EXPO = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Likewise, 1 - 2^-10 at the end would fall short of 1, so an input of exactly 1
            // returns 1.
            return elapsed != 1.0f
                    ? -(float) Math.pow(2.0, -10.0f * elapsed) + 1.0f
                    : 1.0f;
        }
    };
    /**
     * 指数曲线方程的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_EXPO = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {

            // Both ends are pinned before doubling because the formulas would miss 0 and 1 by
            // 2^-11. After doubling, 0.25 gives 0.5 * 2^-5 = 0.015625 and 0.75 gives 0.5 * (2 -
            // 2^-5) = 0.984375.
            if (elapsed == 0.0) {
                return 0.0f;
            }

            if (elapsed == 1.0) {
                return 1.0f;
            }

            elapsed *= 2.0f;

            if (elapsed < 1.0) {
                return 0.5f * (float) Math.pow(2.0, 10.0f * (elapsed - 1.0f));
            }
            return 0.5f * (-(float) Math.pow(2.0, -10.0f * (elapsed - 1.0f))
                    + 2.0f);
        }
    };

    /**
     * 平方根曲线方程的缓入
     */
    public static final EasingFunction EASE_IN_CIRC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Equals 1 - sqrt(1 - elapsed^2), a quarter circle. When elapsed is greater than 1 in
            // magnitude, the square root argument turns negative and Math.sqrt yields NaN.
            return -((float) Math.sqrt(1.0f - elapsed * elapsed) - 1.0f);
        }
    };
    /**
     * 平方根曲线方程的缓出
     */
    public static final EasingFunction EASE_OUT_CIRC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Shifting by 1 traces the opposite quarter circle: 0.5 becomes -0.5 and maps to
            // sqrt(0.75), about 0.866.
            elapsed -= 1.0f;
            return (float) Math.sqrt(1.0f - elapsed * elapsed);
        }
    };
    /**
     * 平方根曲线方程的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_CIRC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {

            // Example 0.25: doubled to 0.5, the first branch gives about 0.067. An input of 0.75
            // is doubled to 1.5, shifted to -0.5 and gives about 0.933.
            elapsed *= 2.0f;
            if (elapsed < 1.0f) {
                return -0.5f * ((float) Math.sqrt(1.0f - elapsed * elapsed) - 1.0f);
            }
            elapsed -= 2.0f;
            return 0.5f * ((float) Math.sqrt(1.0f - elapsed * elapsed) + 1.0f);
        }
    };

    /**
     * 正弦衰减指数曲线的缓入
     */
    public static final EasingFunction EASE_IN_ELASTIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Exact ends are returned directly. Between them the curve oscillates with an
            // amplitude that grows as 2^(10 * (elapsed - 1)).
            if (elapsed == 0.0) {
                return 0;
            }

            if (elapsed == 1.0) {
                return 1.0f;
            }

            // asin(1) is pi/2, so s is 0.3 / 4 = 0.075, a quarter of the 0.3 period used in the
            // sine.
            float s = 0.3f / (2.0f * (float) Math.PI) * (float) Math.asin(1.0);

            // The compound assignment inside the pow call runs first, because Java evaluates
            // operands left to right, so the sine also reads the shifted elapsed value.
            return -((float) Math.pow(2.0, 10.0f * (elapsed -= 1.0f))
                    * (float) Math.sin((elapsed - s) * (2.0f * (float) Math.PI) / 0.3f));
        }
    };
    /**
     * 正弦衰减指数曲线的缓出
     */
    public static final EasingFunction EASE_OUT_ELASTIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            if (elapsed == 0.0) {
                return 0.0f;
            }

            if (elapsed == 1.0) {
                return 1.0f;
            }

            // Uses the same 0.075 offset as EASE_IN_ELASTIC. Here the amplitude 2^(-10 * elapsed)
            // decays, so the sine settles around 1.
            float s = 0.3f / (2.0f * (float) Math.PI) * (float) Math.asin(1.0);

            return (float) Math.pow(2.0, -10.0f * elapsed)
                    * (float) Math.sin((elapsed - s) * (2.0f * (float) Math.PI) / 0.3f)
                    + 1.0f;
        }
    };
    /**
     * 正弦衰减指数曲线的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_ELASTIC = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {

            if (elapsed == 0.0f) {
                return 0.0f;
            }

            // Doubling turns an input of exactly 1 into 2, which is why the upper end is tested
            // after this step.
            elapsed *= 2.0f;

            if (elapsed == 2.0f) {
                return 1.0f;
            }

            float s = (float) Math.asin(1.0) * 0.07161972f;

            // Both branches shift the doubled value down by 1 before use; the second does it
            // through an assignment inside pow that the sine then reads. The first half is
            // negated, and both halves are halved.
            if (elapsed < 1.0) {
                elapsed -= 1.0f;
                return (float) Math.pow(2.0, 10.0f * elapsed)
                        * (float) Math.sin((elapsed * 1.0f - s)
                        * (2.0f * (float) Math.PI)
                        * 2.2222223f)
                        * -0.5f;
            }
            return (float) Math.pow(2.0, -10.0f * (elapsed -= 1.0f)) * 0.5f
                    * (float) Math.sin((elapsed * 1.0f - s)
                    * (2.0f * (float) Math.PI)
                    * 2.2222223f)
                    + 1.0f;
        }
    };

    /**
     * 带有回退值的指数曲线的缓入
     */
    public static final EasingFunction EASE_IN_BACK = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // With 1.70158 the result is elapsed^2 * (2.70158 * elapsed - 1.70158), which first
            // dips below 0: 0.5 maps to about -0.088, while 1 maps to 1.
            return elapsed * elapsed
                    * ((1.70158f + 1.0f) * elapsed - 1.70158f);
        }
    };
    /**
     * 带有回退值的指数曲线的缓出
     */
    public static final EasingFunction EASE_OUT_BACK = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // After the shift by 1 this mirrors EASE_IN_BACK and overshoots past 1: 0.5 maps to
            // about 1.088.
            elapsed -= 1.0f;
            return elapsed * elapsed
                    * ((1.70158f + 1.0f) * elapsed + 1.70158f) + 1.0f;
        }
    };
    /**
     * 带有回退值的指数曲线的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_BACK = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // s is a local reset on every call, so the single *= 1.525 in either branch makes it
            // about 2.5949 for both of its reads in that expression, and it never compounds across
            // calls.
            float s = 1.70158f;

            if ((elapsed *= 2.0f) < 1) {
                return 0.5f * (elapsed * elapsed * (((s *= (1.525f)) + 1) * elapsed - s));
            }
            // (elapsed -= 2.0f) is evaluated before the elapsed operand that follows it, so both
            // factors use the shifted value.
            return 0.5f * ((elapsed -= 2.0f) * elapsed * (((s *= (1.525f)) + 1) * elapsed + s) + 2.0f);
        }
    };

    /**
     * 渐变曲线方程的缓入
     */
    public static final EasingFunction EASE_IN_BOUNCE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Reflects EASE_OUT_BOUNCE in both axes. That field is declared later, but it is read
            // only when this method runs, after class initialization has set it.
            return 1.0f - EASE_OUT_BOUNCE.getInterpolation(1.0f - elapsed);
        }
    };
    /**
     * 渐变曲线方程的缓出
     */
    public static final EasingFunction EASE_OUT_BOUNCE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // Four parabolas share the factor 7.5625, which is 2.75 squared, so the first reaches
            // 1 at 1/2.75; the later arcs have their lowest points at 0.75, 0.9375 and 0.984375,
            // and 1 maps to 1. Example 0.5: second arc, 0.5 - 1.5/2.75 is about -0.0455, giving
            // 0.015625 + 0.75 = 0.765625.
            if (elapsed < (1.0f / 2.75f)) {
                return 7.5625f * elapsed * elapsed;
            } else if (elapsed < (2.0f / 2.75f)) {
                elapsed -= (1.5f / 2.75f);
                return 7.5625f * elapsed * elapsed + 0.75f;
            } else if (elapsed < (2.5f / 2.75f)) {
                elapsed -= (2.25f / 2.75f);
                return 7.5625f * elapsed * elapsed + 0.9375f;
            } else {
                elapsed -= (2.625f / 2.75f);
                return 7.5625f * elapsed * elapsed + 0.984375f;
            }
        }
    };
    /**
     * 渐变曲线方程的缓入后缓出
     */
    public static final EasingFunction EASE_IN_OUT_BOUNCE = new EasingFunction() {
        @Override
        public float getInterpolation(float elapsed) {
            // The first half compresses EASE_IN_BOUNCE into 0 to 0.5 and the second half
            // compresses EASE_OUT_BOUNCE into 0.5 to 1; 0.5 itself maps to 0.5.
            if (elapsed < 0.5f)
                return EASE_IN_BOUNCE.getInterpolation(elapsed * 2.0f) * .5f;

            return EASE_OUT_BOUNCE.getInterpolation(elapsed * 2.0f - 1.0f) * .5f + 0.5f;
        }
    };
}
