/*
 * Reads, rotates, samples and saves images, reads QR codes and Base64 icons, and asks the media
 * scanner to index files. The EXIF angle from getBitmapDegree feeds changeImage, which
 * alterImageAngle and decodeUpright use to turn a picture upright. decodeUpright first reads only
 * the bounds to choose a power-of-two sample size. compressFile saves its result as JPEG in the
 * images folder. getBitmapDegree, isGifFile, convertStringToIcon and parseQRcodeBitmap return 0,
 * false or null on failure instead of throwing.
 */
package tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class ImageTool {

    //读取图片的旋转角度
    public static int getBitmapDegree(String path) {
        try {
            // A missing tag and any orientation other than the three plain rotations, such as the
            // mirrored ones, map to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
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

    //旋转图片
    public static Bitmap changeImage(Bitmap bitmap, int angle) {
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter true smooths the rotated pixels. The result is a new bitmap sized to the rotated
        // bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //把带旋转角度的图片转正后存回原文件
    public static void alterImageAngle(String path) {
        int angle = getBitmapDegree(path);
        if (angle != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // compress writes only pixels, so the rewritten file carries no rotation tag, and
                // a second call does not turn it again.
                FileUtils.saveBitmap(path, changeImage(bitmap, angle));
            }
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while both halved sides still reach the request. 4000x3000 against 720x1280
        // gives 2, then stops because 3000/4 = 750 is below 1280.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static boolean isGifFile(File file) {
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(file)) {
            // Only the first four of the six bytes are compared. A short read, as from a file
            // under six bytes, gives false.
            return in.read(head) == 6 && new String(head, "US-ASCII").startsWith("GIF8");
        } catch (IOException e) {
            return false;
        }
    }

    //通知媒体库扫描文件
    public static void scanner(Context context, String path) {
        if (context != null) {
            // A null MIME type lets the scanner infer the type from the file extension, and no
            // completion callback is asked for.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    //按720x1280采样读取图片并转正
    public static Bitmap decodeUpright(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels. The flag must be
        // cleared before the second, real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 720, 1280);
        options.inJustDecodeBounds = false;
        // The sample size is chosen on the stored, unrotated sides, and the rotation is applied
        // after decoding.
        return changeImage(BitmapFactory.decodeFile(path, options), getBitmapDegree(path));
    }

    //压缩成新的jpg文件(720x1280以内，已转正)，返回新文件路径
    public static String compressFile(String path) {
        Bitmap bitmap = decodeUpright(path);
        FileUtils fileUtils = new FileUtils("images");
        // Files are named by the millisecond clock, so two calls in the same millisecond write the
        // same path.
        String newPath = fileUtils.getFilePath() + "compress_" + System.currentTimeMillis() + ".jpg";
        // saveBitmap creates the images folder if it is missing.
        FileUtils.saveBitmap(newPath, bitmap);
        return newPath;
    }

    public static Bitmap convertStringToIcon(String base64) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below. Bytes that
            // are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    //识别图片中的二维码，没有时返回null
    public static Result parseQRcodeBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are copied row by row with a stride of width, the packed ARGB layout that
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // TRY_HARDER makes the reader search more thoroughly. Not-found, checksum and format
            // exceptions all end as null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (Exception e) {
            return null;
        }
    }
}
