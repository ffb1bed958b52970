/*
 * Glide bitmap transformation that cuts the centered square of an image into a circle and strokes
 * a colored ring along its edge. transform delegates to cropCircle, which draws into a bitmap
 * taken from Glide's pool. Border width and color feed equals, hashCode and the disk cache key
 * alike, so Glide treats crops with different borders as different results.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation {

    /**
     * Holds the runtime class name, so a subclass gets a key distinct from this class.
     */
    public final String cacheKey = this.getClass().getName();
    public float borderWidth;
    public int borderColor;
    public Paint borderPaint;

    /**
     *
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public CircleCrop(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setDither(true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class name and the border go into the digest, matching equals and hashCode.
        messageDigest.update((cacheKey + borderWidth + borderColor).getBytes(CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        return cropCircle(pool, source);
    }

    /**
     * Example: a 300x200 source gives size 200 and offsets x 50, y 0, so the middle 200x200 square
     * is kept and drawn with radius 100.
     */
    public final Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The squared bitmap sits at the canvas origin, so the shader maps its pixels one to one
        // onto the circle; CLAMP matters only outside its bounds.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // A stroke is centered on its path, so drawing it at r - borderWidth/2 keeps the whole
        // ring inside the bitmap: with width 4 and r 100 the ring spans radii 96 to 100.
        canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        return result;
    }

    /**
     * CircleCrops with the same border width and color are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCrop && ((CircleCrop) o).borderWidth == borderWidth
                && ((CircleCrop) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheKey, borderWidth, borderColor);
    }
}
