/*
 * An ImageView that clips its drawing to a rectangle with rounded corners and fills the clipped
 * area with a light colour before the image is drawn, so transparent or uncovered parts show that
 * colour. ResultActivity uses it for both person photos.
 */
package com.pelralia.lovecalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

@SuppressLint("AppCompatCustomView")
public class RoundRectCornerImageView extends ImageView
{
    private Path path;

    public RoundRectCornerImageView(Context context)
    {
        super(context);
        initPath();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPath();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPath();
    }

    private void initPath()
    {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // The radius is in raw pixels, not dp, so the same 18 gives visibly smaller corners on
        // denser screens.
        float cornerRadius = 18.0f;
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is applied before super.onDraw, so the image itself is drawn inside the rounded
        // shape.
        canvas.clipPath(path);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.light_white));
        super.onDraw(canvas);
    }
}
