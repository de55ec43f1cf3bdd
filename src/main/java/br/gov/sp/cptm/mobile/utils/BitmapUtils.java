package br.gov.sp.cptm.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A class used to resize bitmap
 *
 */
public class BitmapUtils {

    /**
     * The method to resize the input bitmap to a desired size
     *
     * @param src the source image bitmap
     * @param maxWidth the maximum width to acceped
     * @param maxHeight the maximum height to accept
     * @return The resized image
     */
    public static Bitmap resizeBitmap(Bitmap src, int maxWidth, int maxHeight) throws OutOfMemoryError {
        // With rotation 0 the bitmap is only scaled down, never up.
        return resizeBitmap(src, maxWidth, maxHeight, 0);
    }


    public static Bitmap resizeBitmap(Bitmap src, int maxWidth, int maxHeight, int rotation) throws OutOfMemoryError {

        // Current height and width
        int currentW = src.getWidth();
        int currentH = src.getHeight();
        // True if resized; false otherwise
        boolean toResize = false;


        // Rotate resize limits in 90 and 270 provided degrees
        if(rotation == 90 || rotation == 270){
            int tmp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = tmp;
        }

        // If image's dimension is larger than max resize parameters, resize image
        if ((currentW > maxWidth) || (currentH > maxHeight)) {
            toResize = true;
            // The width limit is the tighter one
            if ((float) maxWidth / currentW < (float) maxHeight / currentH) {
                maxHeight = (int) (currentH * ((float) maxWidth / currentW));
            } else { // The height limit is the tighter one
                maxWidth = (int) (currentW * ((float) maxHeight / currentH));
            }
        } else {
            // Keep the current size
            maxWidth = currentW;
            maxHeight = currentH;
        }

        // With no resize and no rotation, the same src object is returned.
        if(toResize || rotation != 0){
            if(rotation == 0){
                src = Bitmap.createScaledBitmap(src, maxWidth, maxHeight, true);
            } else {
                Matrix matrix = new Matrix();
                // Scale factors are relative to the original size, applied before the rotation.
                matrix.postScale(((float)maxWidth / currentW), (((float)maxHeight / currentH)));
                matrix.postRotate(rotation);
                src = Bitmap.createBitmap(src, 0, 0, currentW, currentH, matrix, true);
            }
        }

        return src;
    }
}
