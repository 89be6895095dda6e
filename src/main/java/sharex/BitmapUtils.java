/*
 * Static helpers that scale, crop, decode and save bitmaps. Scaling and decoding retry once after
 * System.gc() when the first attempt runs out of memory, and they return null instead of throwing.
 * Cropping recycles the input whenever a new bitmap comes back. Saving writes PNG, or lossy JPEG
 * for large images, either to app-private storage or to a given directory. Both saveBitmap
 * overloads are synchronized on the class, so saves never overlap.
 */
package sharex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Returns a filtered copy at newWidth by newHeight. It returns null for a null bitmap, for a
     * second out-of-memory failure, or for any other exception, which is printed.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Object result = null;
        if (bitmap == null) {
            result = null;
        } else {
            try {
                result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            } catch (OutOfMemoryError firstError) {
                // One collection and then one retry; a second OutOfMemoryError gives up with null.
                try {
                    System.gc();
                    result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (OutOfMemoryError secondError) {
                    result = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return (Bitmap)result;
    }

    /**
     * Crops the source to the aspect ratio width/height and scales the kept band to exactly width
     * by height; bitmap must not be null. Example: a 100x200 source with a 100x100 target has
     * ratio 0.5 < 1, so the band is 100 rows high, offsetY is 100, and the band starts at row 50,
     * or at row 0 with topAlign.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, boolean topAlign) {
        float widthRatio = (float)width / (float)height;
        float bitmapRatio = (float)bitmap.getWidth() / bitmap.getHeight();
        Bitmap destBitmap;
        // The source is taller than the target shape, so the full width is kept and rows are
        // trimmed.
        if (bitmapRatio < widthRatio) {
            Matrix matrix = new Matrix();
            int bitmapNewHeight = (int)((float)bitmap.getWidth() / widthRatio);
            int offsetY = bitmap.getHeight() - bitmapNewHeight;
            matrix.postScale((float)width / (float)bitmap.getWidth(), (float)height / (float)bitmapNewHeight);
            // With topAlign the band starts at row 0; otherwise at offsetY/2, centred.
            destBitmap = Bitmap.createBitmap(bitmap, 0, topAlign ? 0 : offsetY / 2, bitmap.getWidth(), bitmapNewHeight, matrix, true);
        } else if (bitmapRatio >= widthRatio) {
            // The source is as wide as or wider than the target shape, so the full height is kept
            // and columns are trimmed evenly on both sides; topAlign has no effect here. Example:
            // 300x100 to 100x100 keeps 100 columns, starting at column 100.
            Matrix matrix = new Matrix();
            int bitmapNewWidth = (int)((float)bitmap.getHeight() * widthRatio);
            int offsetX = bitmap.getWidth() - bitmapNewWidth;
            matrix.postScale((float)width / (float)bitmapNewWidth, (float)height / (float)bitmap.getHeight());
            destBitmap = Bitmap.createBitmap(bitmap, offsetX / 2, 0, bitmapNewWidth, bitmap.getHeight(), matrix, true);
        } else {
            destBitmap = bitmap;
        }
        // Only a different object is recycled, because createBitmap can hand back the source
        // itself, which must stay usable.
        if (!bitmap.equals(destBitmap)) {
            bitmap.recycle();
        }
        return destBitmap;
    }

    /**
     * Decodes as RGB_565, which takes two bytes per pixel, half of ARGB_8888, with inPurgeable
     * set.
     */
    public static Bitmap decodeBitmap(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = decodeBitmapFile(filepath, options);
        return bitmap;
    }

    /**
     * Decodes with the caller's options and retries once after System.gc() on OutOfMemoryError;
     * returns null when the file can't be decoded or both attempts fail.
     */
    public static Bitmap decodeBitmapFile(String filepath, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError firstError) {
            System.gc();

            try {
                bitmap = BitmapFactory.decodeFile(filepath, options);
            } catch (OutOfMemoryError secondError) {
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * Saves under the smaller avatar size limit.
     */
    public static synchronized boolean saveBitmap(Context context, String path, String filename, Bitmap bitmap) {
        return saveBitmap(context, path, filename, bitmap, true);
    }
    /**
     * With a null path, the file goes to app-private storage through openFileOutput in mode 0,
     * which is private and overwrites; otherwise it goes to path/filename. Returns true only when
     * compression succeeded and the stream was flushed.
     */
    public static synchronized boolean saveBitmap(Context context, String path, String filename, Bitmap bitmap, boolean isAvatar) {
        FileOutputStream outputStream;
        // The labeled block lets the private-storage failure leave early; both failure branches
        // leave a null stream.
        openStream: {
            if (path == null) {
                try {
                    outputStream = context.openFileOutput(filename, 0);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    outputStream = null;
                    break openStream;
                }
            } else {
                File file = new File(path, filename);

                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    outputStream = null;
                }
            }
        }

        try {
            int compressionQuality = 100;
            // The uncompressed size in bytes is rowBytes times height.
            int imageByteSize = bitmap.getRowBytes() * bitmap.getHeight();
            // Above the limit, quality shrinks in proportion. Example: a non-avatar of 20,000,000
            // bytes against the 10,000,000 limit gives quality 50, so it is written as JPEG at 50.
            int maxImageByteSize = isAvatar ? 1000000 : 10000000;
            if (imageByteSize > maxImageByteSize) {
                compressionQuality = maxImageByteSize * 100 / imageByteSize;
            }

            // PNG ignores the quality, so a lowered quality writes JPEG.
            if (bitmap.compress(compressionQuality < 100 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, compressionQuality, outputStream) && outputStream != null) {
                outputStream.flush();
            } else {
                return false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        } finally {
            // The stream is closed whatever the outcome; a failure to close is only printed and
            // does not change the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

}
