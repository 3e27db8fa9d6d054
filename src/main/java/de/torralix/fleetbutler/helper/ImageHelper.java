/*
 * Shrinks and straightens a photo in two stages: a bounds-only decode picks a power-of-two
 * subsample so the full-size pixels are never loaded, then one matrix scales the longer side down
 * to maxSize and applies the EXIF rotation from getRotationDegrees. The result is written as JPEG
 * at quality 85 into the cache directory, and the source file is only read.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares taken photos for upload.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int JPEG_QUALITY = 85;

    /**
     * Writes a copy of the photo whose longer side is at most maxSize pixels, turned upright as
     * its EXIF orientation says, as JPEG into the cache directory. Returns that copy, or null
     * when the photo is missing or cannot be read or written.
     */
    public static File resizeImageFile(Context context, File imageFile, int maxSize) {
        if (context == null || imageFile == null || !imageFile.exists()) {
            return null;
        }

        // Read the size first, then decode with the largest power-of-two subsampling that keeps
        // the longer side at least maxSize.
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), boundsOptions);
        final int longerSide = Math.max(boundsOptions.outWidth, boundsOptions.outHeight);
        // The decoder reports -1 for width and height on a file it cannot read, so a non-image
        // ends here before any pixels are decoded.
        if (longerSide <= 0) {
            return null;
        }
        int sampleSize = 1;
        // E.g. 4000×3000 with maxSize 1000: 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives 4, 4000/8 <
        // 1000 stops, so the bitmap decodes at about 1000×750 and needs no further scaling.
        while (longerSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), decodeOptions);
        if (bitmap == null) {
            return null;
        }

        final Matrix matrix = new Matrix();
        final int decodedLongerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Halving can leave the longer side at up to nearly twice maxSize; e.g. 3000 with maxSize
        // 1000 decodes at 1500, and a scale of about 0.667 brings it to 1000.
        if (decodedLongerSide > maxSize) {
            final float scale = (float) maxSize / decodedLongerSide;
            matrix.postScale(scale, scale);
        }
        final int rotation = getRotationDegrees(imageFile);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (!matrix.isIdentity()) {
            final Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back its source unchanged, so only a distinct source is
            // recycled.
            if (transformed != bitmap) {
                bitmap.recycle();
            }
            bitmap = transformed;
        }

        final File resizedFile = new File(context.getCacheDir(), "resized_" + imageFile.getName());
        try (FileOutputStream outputStream = new FileOutputStream(resizedFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Resized image could not be written", e);
            return null;
        } finally {
            // Runs on every exit from the try, the early null return included, so the bitmap is
            // freed whether or not the file was written.
            bitmap.recycle();
        }
        return resizedFile;
    }

    /**
     * Mirrored and transposed orientations, a missing tag and an unreadable file all give 0, so
     * the photo is then left unrotated.
     */
    private static int getRotationDegrees(File imageFile) {
        try {
            final ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
