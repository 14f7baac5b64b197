/*
 * Bitmap helpers for saving to the shared image store through MediaStore and for reading a QR code
 * with ZXing. Saving first inserts an entry and then streams the PNG bytes into the URI it
 * returns.
 */
package com.caldanor.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Saves the bitmap as a PNG in the gallery's Pictures folder; showToast tells the user how it
     * went.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName, boolean showToast) {
        boolean saved = false;
        // A null bitmap skips saving but still shows the failure toast when one is asked for.
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH exists only from Android 10 (Q); on older versions the store
                // chooses the folder.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // PNG is lossless, so the quality of 100 has no effect. out is null when the
                    // provider cannot open the URI, and that counts as not saved.
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (showToast) {
            // The false flag makes ToastUtil show the failure text for longer.
            ToastUtil.show(saved ? "已保存到相册" : "保存失败", saved);
        }
        return saved;
    }

    /**
     * The text of the QR code in the bitmap, or null when it holds none.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000×1000 bitmap needs 1,000,000 ints, about 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // HybridBinarizer turns luminance into black and white before QRCodeReader looks for a
            // code.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // Any decode failure, including finding no code, ends as null.
            return null;
        }
    }
}
