package com.pelralia.lovecalculator;

import android.graphics.RectF;
import android.net.Uri;

import com.pelralia.lovecalculator.callback.BitmapCallback;
import com.pelralia.lovecalculator.callback.CropCallback;

/**
 * A load or a crop of the image at a Uri, made by CropImageView and run by execute.
 */
public class CropRequest {
    private final CropImageView cropImageView;
    private final Uri uri;
    /**
     * Null gives the largest centred square. Only a load uses this.
     */
    private RectF frameRect = null;
    private boolean enabled = true;

    /**
     * Built only through CropImageView.load or crop.
     */
    CropRequest(CropImageView cropImageView, Uri uri) {
        this.cropImageView = cropImageView;
        this.uri = uri;
    }

    /**
     * The frame to lay over a loaded image, in the image's pixels; null gives the largest centred
     * square.
     */
    public CropRequest setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
        return this;
    }

    /**
     * Whether the user may move and resize the frame.
     */
    public CropRequest setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Loads the image with this frame and enabled setting.
     */
    public void execute(CropCallback callback) {
        cropImageView.loadImage(uri, frameRect, enabled, callback);
    }

    /**
     * Crops with the view's current frame and turn. frameRect and enabled are not used.
     */
    public void execute(BitmapCallback callback) {
        cropImageView.cropImage(uri, callback);
    }
}
