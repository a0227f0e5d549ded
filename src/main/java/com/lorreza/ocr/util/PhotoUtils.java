package com.lorreza.ocr.util;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for the system crop screen.
 */
public class PhotoUtils {

    /**
     * Crops the picture at uri into the (content) Uri outUri, which the crop screen may write.
     */
    public static Intent startPhotoZoom(Uri uri, Uri outUri, int quality) {
        Intent intent = cropIntent(uri, outUri, quality);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The grant flags reach the output Uri only through the clip data.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        return intent;
    }

    /**
     * Crops the picture at uri into the file at outPath.
     */
    public static Intent startPhotoZoom(Uri uri, String outPath, int quality) {
        return cropIntent(uri, Uri.fromFile(new File(outPath)), quality);
    }

    private static Intent cropIntent(Uri uri, Uri output, int quality) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("outputQuality", quality);
        return intent;
    }
}
