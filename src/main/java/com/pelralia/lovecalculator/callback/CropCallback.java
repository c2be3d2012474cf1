package com.pelralia.lovecalculator.callback;

/**
 * Told when CropImageView has loaded an image, or why it could not.
 */
public interface CropCallback {

    /**
     * Called once the image is shown with its frame.
     */
    void onSuccess();

    /**
     * Called instead of onSuccess, with the read or decode failure.
     */
    void onError(Throwable e);
}
