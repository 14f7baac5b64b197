/*
 * Builds the intents for taking, picking and cropping a photo, each started for a result under the
 * caller's requestCode. Camera output goes to one fixed file, so each capture overwrites the last
 * one. A crop writes a new PNG whose path stays in a static field until the next cropImage call;
 * getCropImagePath reads it back after the crop result.
 */
package com.caldanor.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Camera, album and crop intents for the avatar. Files live in the cache and are shared with the
 * other apps through the app's FileProvider.
 */
public class PhotoUtils {
    /**
     * Static and not saved with instance state, so it holds only the latest crop's path.
     */
    private static String cropImagePath;

    public static void openCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCapturedImageUri(activity));
        // The grant flags let the camera app write the capture through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getCapturedImageUri(Context context) {
        // Returns the same URI on every call, so reading it after the camera result gets the file
        // that was just taken.
        return toUri(context, new File(context.getCacheDir(), "capture.jpg"));
    }

    public static Uri getUriFromIntent(Context context, Intent data) {
        // The album picker returns the chosen image's URI as the data of the result intent.
        return data.getData();
    }

    public static void cropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outX, int outY, int requestCode) {
        // Named from the current time in milliseconds, so crops do not overwrite one another.
        File crop = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        cropImagePath = crop.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        // With return-data false, the result goes to EXTRA_OUTPUT instead of coming back as a
        // bitmap in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(activity, crop));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getCropImagePath() {
        return cropImagePath;
    }

    private static Uri toUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
