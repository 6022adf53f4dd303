/*
 * Decodes base64 text into a Bitmap and crops a Bitmap to a centred circle.
 */
package com.briroto.odoo.projectpanda.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;

public class BitmapUtils {

    /**
     * Decodes a base64 image, such as a user's image_small; null when the text is no image.
     */
    public static Bitmap getBitmapImage(Context context, String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, while badly formed
            // base64 throws and is caught below.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The largest centred circle of the bitmap, or null for null.
     */
    public static Bitmap getRoundedImageBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 200 x 100 bitmap gives size 100. The shader moves 50 left and 0 up, and the
        // circle of radius 50 at (50, 50) covers the middle square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats edge pixels, but the circle stays inside the bitmap, so none show.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
