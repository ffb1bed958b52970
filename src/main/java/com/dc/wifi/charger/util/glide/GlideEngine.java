/*
 * A single Glide-backed ImageEngine that PictureSelector calls for every image it shows. Each load
 * method starts one Glide request from the caller's context into the given view. The grid and
 * folder loads fix the decode size and crop it square. The preview load decodes a Bitmap into a
 * custom target that picks the view, plain or subsampling, from the bitmap's size and drives the
 * loading callback around the request.
 */
package com.dc.wifi.charger.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loader, backed by Glide. PictureSelector calls it to draw the album
 * grid, the folder covers and the preview pages.
 */
public class GlideEngine implements ImageEngine {

    /** Size, in px, that folder covers are decoded at. */
    private static final int FOLDER_COVER_SIZE = 180;
    /** Size, in px, that grid thumbnails are decoded at. */
    private static final int GRID_THUMB_SIZE = 200;

    /**
     * Created lazily by createGlideEngine, whose synchronized lock keeps two threads from making
     * two instances; it holds no per-call state, so one instance serves every caller.
     */
    private static GlideEngine instance;

    /**
     * Private, so createGlideEngine is the only way to get an instance.
     */
    private GlideEngine() {
    }

    public static synchronized GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /** Plain load, as the image is. */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Glide.with binds the request to the lifecycle Glide finds for this context, so it stops
        // with that screen.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * Preview page load. A very long image goes to the subsampling view (which can pan and zoom it
     * without decoding it whole); any other to the plain ImageView. The callback brackets the load
     * with show/hide loading.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          @Nullable final SubsamplingScaleImageView longImageView,
                          @Nullable final OnImageCompleteCallback callback) {
        // asBitmap is needed so setResource receives a Bitmap whose width and height decide which
        // view shows it.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The callback is nullable, so every use of it is guarded.
                        if (callback != null) {
                            callback.onShowLoading();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure the base target puts errorDrawable on imageView; the long
                        // view is left as it was.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        if (resource == null) {
                            return;
                        }
                        // A long bitmap still takes the plain path when no longImageView is given.
                        boolean longImage = longImageView != null
                                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                        if (longImage) {
                            // Exactly one of the two views is left visible on either path.
                            imageView.setVisibility(View.GONE);
                            longImageView.setVisibility(View.VISIBLE);
                            longImageView.setQuickScaleEnabled(true);
                            longImageView.setZoomEnabled(true);
                            // A double tap zooms in over 100 ms; at its minimum scale the image
                            // fills the view (centre crop).
                            longImageView.setDoubleTapZoomDuration(100);
                            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                            longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                            // cachedBitmap hands over the bitmap Glide already decoded. The state
                            // starts at scale 0 on point (0,0) with no rotation.
                            longImageView.setImage(ImageSource.cachedBitmap(resource),
                                    new ImageViewState(0, new PointF(0, 0), 0));
                        } else {
                            // Hides a long view that an earlier load on the same views may have
                            // shown.
                            if (longImageView != null) {
                                longImageView.setVisibility(View.GONE);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }

    /** Folder cover in the album list: small, square, centre-cropped. */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Decoded to fill a 180 px square and then cut to it; e.g. a 400×300 image scales by 0.6
        // to 240×180, and 30 px are cut from each side.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(FOLDER_COVER_SIZE, FOLDER_COVER_SIZE)
                .centerCrop()
                .into(imageView);
    }

    /** Thumbnail in the album grid: square, centre-cropped. */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Without asBitmap the result is a Drawable, so an animated image is not turned into a
        // bitmap; the thumbnail is filled and cut to 200 px square.
        Glide.with(context)
                .load(url)
                .override(GRID_THUMB_SIZE, GRID_THUMB_SIZE)
                .centerCrop()
                .into(imageView);
    }
}
