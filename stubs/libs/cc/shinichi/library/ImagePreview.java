/*
 * Stand-in for the ImagePreview library (cc.shinichi.library.ImagePreview), used because no
 * registry serves it. It keeps the builder settings the app sets and start() opens
 * cc.shinichi.library.view.ImagePreviewActivity, which shows the image at the chosen index from
 * a local file. Drag-to-close settings are kept but not acted on. Only the members the app calls,
 * plus the getters that activity reads, are present.
 */
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {

    private static final String TAG = "ImagePreview";

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private List<String> imageList = Collections.emptyList();
    private int index;
    private boolean enableClickClose = true;
    private boolean enableDragClose;
    private boolean enableUpDragClose;

    private ImagePreview() {
    }

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** Which image of the list to show first, counted from 0. */
    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList == null
                ? Collections.<String>emptyList()
                : new ArrayList<>(imageList);
        return this;
    }

    /** Shows a single image: the list becomes just this one and the index 0. */
    public ImagePreview setImage(String image) {
        this.imageList = image == null
                ? Collections.<String>emptyList()
                : Collections.singletonList(image);
        this.index = 0;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enableClickClose) {
        this.enableClickClose = enableClickClose;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enableDragClose) {
        this.enableDragClose = enableDragClose;
        return this;
    }

    public ImagePreview setEnableUpDragClose(boolean enableUpDragClose) {
        this.enableUpDragClose = enableUpDragClose;
        return this;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnableClickClose() {
        return enableClickClose;
    }

    public boolean isEnableDragClose() {
        return enableDragClose;
    }

    public boolean isEnableUpDragClose() {
        return enableUpDragClose;
    }

    /** Opens the preview screen. Does nothing (but log) without a context or without images. */
    public void start() {
        Context ctx = context;
        // The context is only needed to start the activity: do not keep it beyond that.
        context = null;
        if (ctx == null) {
            Log.w(TAG, "start() without setContext(): nothing shown");
            return;
        }
        if (imageList.isEmpty()) {
            Log.w(TAG, "start() without images: nothing shown");
            return;
        }
        // In this stub, a missing context or an empty list only logs, and an index out of range
        // falls back to 0. The ImagePreview library itself throws IllegalArgumentException in
        // these cases.
        if (index < 0 || index >= imageList.size()) {
            index = 0;
        }
        Intent intent = new Intent(ctx, ImagePreviewActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
