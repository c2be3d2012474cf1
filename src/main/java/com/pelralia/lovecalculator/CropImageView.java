/*
 * Shows a decoded picture fitted and centred in the view, keeps a square crop frame in that
 * picture's pixel space, and lets touches move or resize the frame. Callers get a CropRequest from
 * load or crop and run it with execute. A CropCallback runs loadImage, which decodes the Uri,
 * resets the turn and lays down the frame. A BitmapCallback runs cropImage, which decodes the same
 * Uri again, applies the net turn from rotateImage and cuts out the frame. Drawing, touch handling
 * and cropping share shownBitmap, frame and rotationDegrees, so a crop needs an earlier successful
 * load of the same Uri.
 */
package com.pelralia.lovecalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelralia.lovecalculator.callback.BitmapCallback;
import com.pelralia.lovecalculator.callback.CropCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted in the view with a square crop frame over it, which the user moves by
 * dragging inside it and resizes by dragging a corner. The frame is kept in the image's own
 * pixels, so a crop is taken at the image's resolution.
 */
@SuppressLint("AppCompatCustomView")
public class CropImageView extends ImageView
{
    private static final String TAG = "CropImageView";
    /**
     * Smallest side, in picture pixels, that a corner drag can shrink the frame to, unless the
     * room between the anchor and the picture's edges is smaller still.
     */
    private static final float MIN_FRAME_SIZE = 32f;

    /**
     * Quarter turns accepted by rotateImage; degrees is added to rotationDegrees, and a positive
     * value turns clockwise on screen.
     */
    public enum Rotation
    {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        Rotation(int degrees)
        {
            this.degrees = degrees;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private boolean debug = false;
    /**
     * When false, onTouchEvent ignores every touch and the frame stays where the load put it.
     */
    private boolean enabled = true;
    private Bitmap shownBitmap = null;
    /**
     * Net turn of the shown picture, one of 0, 90, 180 or 270, so cropImage can turn a fresh
     * decode the same way.
     */
    private int rotationDegrees = 0;
    /**
     * Null until the first successful load; after that it is in shownBitmap's pixels, not the
     * view's.
     */
    private RectF frame = null;
    /**
     * The anchor is the corner that stays put while resizing; last holds the previous touch in
     * picture pixels, so a move adds only the step since the last event.
     */
    private float anchorX, anchorY, lastX, lastY;
    /**
     * Set by ACTION_DOWN and cleared on UP or CANCEL; at most one is true, since moving requires
     * not resizing.
     */
    private boolean moving = false, resizing = false;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // FIT_CENTER makes getImageMatrix a uniform scale plus centring, which imageToView and the
        // touch mapping rely on.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Builds the same request as crop; which work is done depends only on which execute overload
     * receives it.
     */
    public CropRequest load(Uri uri)
    {
        return new CropRequest(this, uri);
    }

    public CropRequest crop(Uri uri)
    {
        return new CropRequest(this, uri);
    }

    /**
     * Turns the shown image by 90 degrees either way and lays the default frame over it again.
     */
    public void rotateImage(Rotation rotation)
    {
        if (shownBitmap == null)
            return;
        // Adding 360 keeps the sum non-negative before the modulo: from 0, ROTATE_M90D gives (0 -
        // 90 + 360) % 360 = 270.
        rotationDegrees = (rotationDegrees + rotation.degrees + 360) % 360;
        // Passes null because the old frame's coordinates do not fit the turned size, so the
        // largest centred square is laid down anew.
        showBitmap(rotate(shownBitmap, rotation.degrees), null);
        log("rotated to " + rotationDegrees + " degrees");
    }

    void loadImage(Uri uri, RectF frameRect, boolean enabled, CropCallback callback)
    {
        try
        {
            // Decoding comes first, so if it throws, the previous picture, frame, turn and enabled
            // flag are left as they were.
            Bitmap bitmap = readBitmap(uri);
            this.enabled = enabled;
            rotationDegrees = 0;
            showBitmap(bitmap, frameRect);
            log("loaded " + uri + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", frame " + frame);
        }

        catch (Exception e)
        {
            log("load of " + uri + " failed: " + e);
            callback.onError(e);
            return;
        }
        // Called outside the try, so an exception thrown by the callback itself goes to the caller
        // instead of to onError.
        callback.onSuccess();
    }

    /**
     * Reads the image again, turns it as it is shown and hands on the part under the frame.
     */
    void cropImage(Uri uri, BitmapCallback callback)
    {
        Bitmap cropped;
        try
        {
            // Only showBitmap sets frame, so null means no picture has loaded yet.
            if (frame == null)
                throw new IllegalStateException("No image is loaded");
            // Applying rotationDegrees to the fresh decode lines its pixels up with frame, which
            // was measured on the shown, turned bitmap.
            Bitmap bitmap = rotate(readBitmap(uri), rotationDegrees);
            // Frame edges are rounded to whole pixels; any failure here is caught below and sent
            // to onError.
            cropped = Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                    Math.round(frame.width()), Math.round(frame.height()));
            log("cropped " + uri + " to " + cropped.getWidth() + "x" + cropped.getHeight() + " at " + frame);
        }

        catch (Exception e)
        {
            log("crop of " + uri + " failed: " + e);
            callback.onError(e);
            return;
        }
        callback.onSuccess(cropped);
    }

    private Bitmap readBitmap(Uri uri) throws IOException
    {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try
        {
            // decodeStream returns null for data it cannot read, and that null becomes an
            // IOException. loadImage and cropImage then both report it through onError.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("Cannot decode " + uri);
            return bitmap;
        }

        finally
        {
            in.close();
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees)
    {
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A quarter turn swaps the sides: a 120 x 80 bitmap becomes 80 x 120.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void showBitmap(Bitmap bitmap, RectF frameRect)
    {
        shownBitmap = bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (frameRect != null)
        {
            // Copied so the caller's rectangle is not changed, then clipped to the picture; a
            // given rectangle is not made square.
            frame = new RectF(frameRect);
            frame.intersect(0, 0, width, height);
        }

        else
        {
            // Largest centred square: for 120 x 80, size is 80 and the frame is (20, 0, 100, 80).
            float size = Math.min(width, height);
            frame = new RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        }
        setImageBitmap(bitmap);
    }

    /**
     * Maps the image's pixels to the view's, as the image is drawn.
     */
    private Matrix imageToView()
    {
        Matrix matrix = new Matrix(getImageMatrix());
        // getImageMatrix leaves out padding, while the picture is drawn inset by it, so both are
        // needed to reach view coordinates.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (frame == null)
            return;
        RectF shownFrame = new RectF(), shownImage = new RectF(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
        Matrix toView = imageToView();
        toView.mapRect(shownFrame, frame);
        // The shade covers only the drawn picture, not the empty bands FIT_CENTER may leave beside
        // it.
        toView.mapRect(shownImage);
        // The image outside the frame is shaded.
        Path shade = new Path();
        // Under even-odd filling the frame lies inside both rectangles and is left unfilled, so
        // only the area between them is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(shownImage, Path.Direction.CW);
        shade.addRect(shownFrame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(shownFrame, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Declining the down event means the view gets no further events of that gesture.
        if (!enabled || frame == null)
            return false;
        Matrix viewToImage = new Matrix();
        // Touches are turned into picture pixels, the space frame is kept in, so the later
        // arithmetic ignores scale and padding.
        imageToView().invert(viewToImage);
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        float x = point[0], y = point[1];

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A corner is caught within 24 dp of it, measured in the image's pixels.
                float[] reach = {24 * getResources().getDisplayMetrics().density, 0};
                // mapVectors scales without translating. With density 2 and the picture drawn at
                // half size, 48 view pixels become 96 picture pixels.
                viewToImage.mapVectors(reach);
                float slop = Math.abs(reach[0]);
                // The nearer vertical edge and the nearer horizontal edge pick one corner; a tie
                // picks right or bottom.
                float cornerX = Math.abs(x - frame.left) < Math.abs(x - frame.right) ? frame.left : frame.right;
                float cornerY = Math.abs(y - frame.top) < Math.abs(y - frame.bottom) ? frame.top : frame.bottom;
                // The corner test comes first, so a press just inside the frame near a corner
                // resizes rather than moves.
                resizing = Math.abs(x - cornerX) <= slop && Math.abs(y - cornerY) <= slop;
                moving = !resizing && frame.contains(x, y);
                // The corner across from the one held stays where it is.
                anchorX = cornerX == frame.left ? frame.right : frame.left;
                anchorY = cornerY == frame.top ? frame.bottom : frame.top;
                lastX = x;
                lastY = y;
                return resizing || moving;

            case MotionEvent.ACTION_MOVE:
                // Moving uses the step since the last event; resizing uses the absolute point,
                // because resizeFrame rebuilds the frame from the anchor.
                if (moving)
                    moveFrame(x - lastX, y - lastY);
                else if (resizing)
                    resizeFrame(x, y);
                // Updated even when the move was clamped, so after hitting an edge a drag back
                // moves the frame at once.
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                resizing = false;
                return true;
        }
        return false;
    }

    private void moveFrame(float dx, float dy)
    {
        // Holding dx between -left and width - right keeps the frame on the picture. A frame at 20
        // to 100 on a 120-wide picture dragged by -160 moves only -20, to 0 to 80.
        dx = Math.max(-frame.left, Math.min(dx, shownBitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, shownBitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Makes the frame the square between the anchor and the dragged point, as far as the image
     * allows.
     */
    private void resizeFrame(float x, float y)
    {
        // The side of the anchor the finger is on picks the quadrant the square grows into, so
        // dragging past the anchor flips it.
        float directionX = x < anchorX ? -1 : 1, directionY = y < anchorY ? -1 : 1;
        // Room is the distance from the anchor to the picture's edges in those directions; the
        // smaller one bounds the square.
        float room = Math.min(directionX < 0 ? anchorX : shownBitmap.getWidth() - anchorX,
                directionY < 0 ? anchorY : shownBitmap.getHeight() - anchorY);
        // The side is the longer drag distance, raised to MIN_FRAME_SIZE, then cut to room. Anchor
        // (0, 0) on 120 x 80 with the finger at (30, 60) gives room 80, side 60, frame (0, 0, 60,
        // 60).
        float size = Math.min(Math.max(Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY)), MIN_FRAME_SIZE), room);
        // min and max order the edges so left stays below right when the square grows up or to the
        // left.
        frame.set(Math.min(anchorX, anchorX + directionX * size), Math.min(anchorY, anchorY + directionY * size),
                Math.max(anchorX, anchorX + directionX * size), Math.max(anchorY, anchorY + directionY * size));
    }

    private void log(String message)
    {
        if (debug)
            Log.d(TAG, message);
    }
}
