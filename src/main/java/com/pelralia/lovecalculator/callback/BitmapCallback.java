package com.pelralia.lovecalculator.callback;

import android.graphics.Bitmap;

/**
 * Handed the part of the image under CropImageView's frame, or the reason there is none.
 */
public interface BitmapCallback {

    /**
     * Gets a new bitmap the size of the frame, in the image's pixels.
     */
    void onSuccess(Bitmap bitmap);

    /**
     * Called instead of onSuccess when reading, decoding or cropping fails.
     */
    void onError(Throwable e);
}
