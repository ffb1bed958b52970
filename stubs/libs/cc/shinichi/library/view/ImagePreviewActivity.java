/*
 * Stand-in for the ImagePreview library's preview screen (cc.shinichi.library.view
 * .ImagePreviewActivity), used because no registry serves the library. A plain Activity that
 * shows, full screen on black, the image at ImagePreview's index, decoded from a local file path
 * (or a file:// or content:// uri) with BitmapFactory, scaled down to about the screen size. A
 * click closes it when click-to-close is on. It must be declared in the app's manifest.
 */
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import cc.shinichi.library.ImagePreview;

public class ImagePreviewActivity extends Activity {

    private static final String TAG = "ImagePreview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePreview preview = ImagePreview.getInstance();
        List<String> images = preview.getImageList();
        int index = preview.getIndex();
        if (images == null || index < 0 || index >= images.size()) {
            finish();
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(imageView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bitmap = decode(images.get(index), dm.widthPixels, dm.heightPixels);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Log.w(TAG, "cannot decode " + images.get(index));
        }

        if (preview.isEnableClickClose()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private Bitmap decode(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeWith(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
        return decodeWith(path, options);
    }

    private Bitmap decodeWith(String path, BitmapFactory.Options options) {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                return in == null ? null : BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException e) {
                Log.w(TAG, "cannot open " + path, e);
                return null;
            }
        }
        // An http or https url ends up here and gives null, so nothing is shown. The library loads
        // remote images over the network.
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest power of two that keeps the image at least as big as the screen. */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
