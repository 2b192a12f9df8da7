/*
 * Paints the bitmap through a shader so that only the pixels inside an oval show. The oval is
 * sized from the bitmap, and alpha and colour filter go to the one Paint.
 */
package net.nordevo.android.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle.
 */
public class RoundImage extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels beyond the bitmap, and the shader maps the bitmap's pixels
        // starting at the canvas origin.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval fills the bitmap's own rectangle from the origin, not getBounds(). It is a
        // circle only for a square bitmap, so a 200 by 100 bitmap gives an ellipse.
        canvas.drawOval(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the oval are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's, so a wrap_content view sizes the drawable to the
        // bitmap.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
