/*
 * Decodes an image file into a Bitmap at a given sample size and turns it upright using the file's
 * EXIF orientation. getOrientation reads the tag, and createBitmap maps the 90, 180 and 270 cases
 * to degrees. The image is then decoded, and when rotation is needed it is redrawn through a
 * Matrix into a new bitmap while the unrotated one is recycled. Mirrored or transposed
 * orientations get no rotation. A failed decode returns null.
 */
package com.beldero.hear.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片工具类
 */

public class PhotoUtil {

    /**
     * 构造
     */
    private PhotoUtil() {
    }

    private static int getOrientation(String path) {
        // 1 is the normal orientation, so if EXIF cannot be read the image is decoded without
        // rotation.
        int orientation = 1;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 创建位图，按 EXIF 方向旋转
     *
     * @param filePath     文件路径
     * @param inSampleSize 采样率
     * @return 位图
     */
    public static Bitmap createBitmap(String filePath, int inSampleSize) {
        int orientation = getOrientation(filePath);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, and BitmapFactory
            // treats values of 1 or less as 1.
            opts.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(fis);
        }
        if (bitmap != null) {
            // For 90 or 270 degrees the result swaps dimensions, e.g. 400x300 becomes 300x400. The
            // source is recycled only after the rotated copy exists.
            if (degrees != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix m = new Matrix();
                m.postRotate(degrees);
                Bitmap rawBmp = bitmap;
                bitmap = Bitmap.createBitmap(rawBmp, 0, 0, w, h, m, true);
                rawBmp.recycle();
            }
        }
        return bitmap;
    }
}
