/*
 * Picasso transformation that crops an image to its largest centred square and draws that square
 * as an anti-aliased circle on a transparent background. The key string lets Picasso cache circle
 * results separately from untransformed images.
 */
package de.meldalio.it.core.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int  size         = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square; for example, a 400x300 source gives size 300, x 50 and y
        // 0.
        int  x            = (source.getWidth() - size) / 2;
        int  y            = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas       = new Canvas(squaredBitmap);
        Paint  paint        = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Shifting the shader by the offsets moves the centre of the source into the square; a
        // square source needs no shift.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source itself.
        source.recycle();
        return squaredBitmap;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }
}
