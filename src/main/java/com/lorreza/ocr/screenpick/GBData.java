/*
 * Captures the current screen frame from a shared ImageReader into a reused static bitmap. From
 * that bitmap it either crops a square around a touch point for the magnifier, or saves the whole
 * frame as a JPEG and opens OCRActivity with the file path. refresh and getColorOld both copy the
 * reader's first plane into the same bitmap, so whichever ran last decides its contents, and
 * getColor shows nothing until one of them has filled it. reader must be assigned from outside
 * before refresh or getColorOld do anything. Saving goes through MediaStore on Android 10 and
 * above and through a plain file below that.
 */
package com.lorreza.ocr.screenpick;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ui.OCRActivity;
import com.lorreza.ocr.util.FileProvider7;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.UiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class GBData {
    private final static String TAG = "GBData";

    /**
     * Shared frame buffer, sized with the row padding columns, so it can be wider than the screen;
     * refresh replaces it only when the frame size differs from oldwidth and oldheight.
     */
    private static Bitmap bitmap;
    private static int oldwidth;
    private static int oldheight;

    /**
     * While this is null, refresh does nothing and getColorOld returns -1.
     */
    public static ImageReader reader;

    /**
     * Clamps the touch point into the bitmap, crops a RADIUS-wide square centred on it and passes
     * the crop and the touch point to the magnifier; color is never changed, so -1 is returned.
     * With no bitmap yet nothing is shown.
     */
    public static int getColor(View moveView,PathView screen_zoom,int x,int y) {
        int color=-1;
        if (UiUtil.isBitmapNotNull(bitmap)){
            if (x<0){x=0;}
            if (x>bitmap.getWidth()-1){x=bitmap.getWidth()-1;}
            if (y<0){y=0;}
            if (y>bitmap.getHeight()-1){y=bitmap.getHeight()-1;}
            if (bitmap!=null){
                // Example with RADIUS 300 and x 50: the crop would span -100..200, clipBitmap cuts
                // it to 0..200, and PathView shifts the narrower image so the touch point stays
                // centred.
                Bitmap tempBit = clipBitmap(bitmap, x - PathView.RADIUS / 2, y - PathView.RADIUS / 2, PathView.RADIUS / 2 + x, PathView.RADIUS / 2 + y);
                screen_zoom.setBitmap(tempBit,x, y);

            }
        }
        return color;
    }

    /**
     * Clamps each coordinate into 0..width or 0..height on its own, then crops; createBitmap
     * throws if the clamped width or height is not positive.
     */
    private static Bitmap clipBitmap(Bitmap bitmap, int x1, int y1, int x2, int y2){
        if (x1 < 0) {
            x1 = 0;
        } else {
            if (x1 > bitmap.getWidth()) x1 = bitmap.getWidth();
        }
        if (y1 < 0) {
            y1 = 0;
        } else {
            if (y1 > bitmap.getHeight()) y1 = bitmap.getHeight();
        }
        if (x2 < 0) {
            x2 = 0;
        } else {
            if (x2 > bitmap.getWidth()) x2 = bitmap.getWidth();
        }
        if (y2 < 0) {
            y2 = 0;
        } else {
            if(y2 > bitmap.getHeight()) y2 = bitmap.getHeight();
        }
        return Bitmap.createBitmap(bitmap, x1, y1, x2 - x1, y2 -y1);
    }

    public static void refresh(final Context context,final View moveView) {
        if (reader!=null) {
            // Making the floating view transparent and reading the frame only after 100 ms means
            // the acquired frame is taken while the view is invisible.
            moveView.setAlpha(0f);
            moveView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Image image = reader.acquireLatestImage();
                    // No new frame is ready, so the view is restored and nothing else happens.
                    if (image==null){
                        moveView.setAlpha(1f);

                    }else {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        final Image.Plane[] planes = image.getPlanes();
                        final ByteBuffer buffer = planes[0].getBuffer();

                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Bytes per row beyond the visible pixels. Example: width 1080,
                        // pixelStride 4, rowStride 4352 gives 32 bytes, so the bitmap is 1088 px
                        // wide and copyPixelsFromBuffer lines up with the buffer row for row; the
                        // extra columns also end up in the saved image.
                        int rowPadding = rowStride - pixelStride * width;
                        // Reallocates only on first use or when the frame size changes, recycling
                        // the previous bitmap first.
                        if (bitmap == null || oldwidth != width || oldheight != height) {
                            if (bitmap != null) bitmap.recycle();
                            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            oldwidth = width;
                            oldheight = height;
                        }
                        bitmap.copyPixelsFromBuffer(buffer);
                        // Closing hands the buffer back; acquireLatestImage fails once the
                        // reader's maximum number of images are held open.
                        image.close();

                        moveView.setAlpha(1f);
                        // 转换为文件
                        String path=save(context,bitmap);
                        // A capture that could not be saved opens nothing.
                        if (UiUtil.isStringNull(path)) {
                            Toast.makeText(context, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // FLAG_ACTIVITY_NEW_TASK is required because context need not be an
                        // Activity.
                        Intent intent1 = new Intent(context, OCRActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra(OCRActivity.KEY_TYPE, 1);
                        intent1.putExtra(OCRActivity.KEY_PATH,path);
                        context.startActivity(intent1);
                    }
                }
            },100);
        }
    }

    /**
     * 保存图片，返回文件路径
     * @param context 上下文
     */
    private static String save(Context context,Bitmap mBitmap) {
        // Stays empty if saving fails.
        String imgpath = "";
        // Android 10 and above: inserts into MediaStore and resolves the returned Uri to a file
        // path; an IOException leaves the path empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 10以上
            try {
                Uri uri = saveBitmap(context, mBitmap);
                File file = FileProvider7.uriToFileApiQ(context, uri);
                imgpath = file.getAbsolutePath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String dir = UiUtil.getSdPath(Myapp.mContext) + "/ocr/camera/";
            FileUtil.mkDirs(dir);
            // The millisecond timestamp gives each capture its own file name.
            String path = dir +"temp"+System.currentTimeMillis()+ ".jpg";
            File file = new File(path);
            try {
                file.createNewFile();//父级目录（文件夹）不存在时会抛出IO异常
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Set only after the write finishes, so a failed write returns the empty string
                // and refresh shows the failure toast.
                imgpath = path;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgpath;
    }


    /**
     * Inserts a JPEG entry into external images and writes the bitmap at quality 100; if the
     * insert yields null, nothing is written and null is returned.
     */
    private static Uri saveBitmap(Context context, Bitmap bitmap) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp"+System.currentTimeMillis()+".jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            OutputStream os = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        }
        return uri;
    }

    /**
  * 保存图片(替换同名文件)
  *
  * @param mBitmap 图片
  * @return 路径
     */
    private static String saveBitmap(Bitmap mBitmap) {
        // Always writes the same screentemp.jpg, replacing the previous one, and returns its path
        // even when the write failed.
        String dir = UiUtil.getSdPath(Myapp.mContext) + "/ocr/camera/";
        FileUtil.mkDirs(dir);
        String path = dir + "screentemp.jpg";
            File file = new File(path);
            try {
                file.createNewFile();//父级目录（文件夹）不存在时会抛出IO异常
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return file.getAbsolutePath();
    }

    /**
     * Returns the ARGB pixel at (x, y) of the newest frame. It falls back to the cached bitmap
     * when no new frame is ready, and returns -1 when reader is null or nothing was ever captured.
     * x and y are not clamped, so they must lie inside the bitmap or getPixel throws.
     */
    public static int getColorOld(int x, int y) {
        if (reader == null) {
            Log.w(TAG, "getColor: reader is null");
        } else {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                if (bitmap == null) {
                    Log.w(TAG, "getColor: image is null");
                } else {
                    return bitmap.getPixel(x, y);
                }
            } else {
                int width = image.getWidth();
                int height = image.getHeight();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                int rowPadding = rowStride - pixelStride * width;
                // Unlike refresh, allocates only when the bitmap is null and leaves oldwidth and
                // oldheight unchanged.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                }
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                return bitmap.getPixel(x, y);
            }
        }
        return -1;
    }
}
