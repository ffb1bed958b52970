/*
 * A view that draws eight dots joined by line segments, with its stroke and colours set once in
 * the constructor. setStep stores the step and invalidates; onDraw then lays out the dots from the
 * view's current size and paints the first step of them in the done colour.
 */
package com.dc.wifi.charger.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dc.wifi.charger.R;

/**
 * The charging stages 1 to 8 as a row of dots on a line; the dots up to the current stage are
 * filled. Step 0 (not charging) leaves them all empty.
 */
public class ChargerStepView extends View {

    /**
     * Dot count used by onDraw; any step of 8 or more fills them all.
     */
    public static final int STEPS = 8;

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of dots to fill; it starts at 0, so none are filled until setStep is called.
     */
    private int step;

    public ChargerStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp turned into pixels, e.g. 6 px at density 2.
        float density = getResources().getDisplayMetrics().density;
        donePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        donePaint.setStrokeWidth(3 * density);
        todoPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        todoPaint.setStrokeWidth(3 * density);
    }

    public void setStep(int step) {
        this.step = step;
        invalidate();
    }

    public int getStep() {
        return step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the smaller of a quarter of the height and a 32nd of the width, so the eight dots
        // fit both ways; at 320×40 that is min(10, 10) = 10.
        float radius = Math.min(getHeight() / 4f, getWidth() / (STEPS * 4f));
        // Spacing puts the first centre at radius and the last at width − radius; for 320 wide,
        // (320 − 20) / 7 ≈ 42.9 px.
        float gap = (getWidth() - 2 * radius) / (STEPS - 1);
        float y = getHeight() / 2f;
        for (int i = 0; i < STEPS; i++) {
            float x = radius + i * gap;
            // With step 3, dots 0 to 2 are filled, and each segment takes the colour of the dot it
            // leads into.
            Paint paint = i < step ? donePaint : todoPaint;
            if (i > 0) {
                canvas.drawLine(x - gap, y, x, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
