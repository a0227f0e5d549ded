/*
 * Shows a live preview from the legacy android.hardware.Camera on this SurfaceView, and takes
 * pictures, zooms, focuses and toggles the torch on the open camera. The surface callbacks drive
 * the lifecycle: surfaceCreated opens the camera, picks a preview size and starts the preview, and
 * surfaceDestroyed releases it. mCamera is the shared state: closeCamera sets it to null, and most
 * methods that use it check for null first. haveKa records that a snapshot has stopped the
 * preview, which only reopening the camera restarts. A saved picture's file path is passed on
 * through RealOcrCallback.
 */
package com.lorreza.ocr.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.minterface.RealOcrCallback;
import com.lorreza.ocr.util.FileProvider7;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.UiUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 *相机预览
 */
public class PreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder=null;
    private Camera mCamera;
    private int cameraId=0;/* 背面0 正面=1*/
    /**
     * Defaults used until find picks a size from the camera's list; they are also kept when that
     * list is empty.
     */
    private int previewWidth=1280,
            previewHeight=720;

    /**
     * switchCameraType cycles this through 0, 1 and 2, so values 1 and 2 both take the square
     * search.
     */
    private int cameraType=0;//0按屏幕比例选预览尺寸，其他取正方形尺寸（没有则取最后一个）

    private Context context;
    private PreCallback preCallback;
    //是否已拍照暂停预览
    boolean haveKa=false;
    /**
     * Remembers whether CameraOpen installs a preview callback, so the choice survives a close and
     * reopen.
     */
    boolean toSet=true;

    public PreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public PreSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        common(context);
    }

    /**
     * Only this constructor sets preCallback; views built from layout XML leave it null and skip
     * the refresh calls.
     */
    public PreSurfaceView(Context context, PreCallback preCallback) {
        super(context);
        this.preCallback=preCallback;
        common(context);
    }

    /**
     * Cycles the size mode 0→1→2→0 and applies the new preview size. The preview is stopped around
     * the change because the preview size cannot be changed while previewing. Needs an open
     * camera, since mCamera is used directly. Returns the new mode.
     */
    public int switchCameraType(){
        cameraType++;
        if(cameraType == 3){
            cameraType = 0;
        }
        mCamera.stopPreview();
        findSupportSize();
        mCamera.startPreview();
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.i("xcf","---------onAutoFocus--------success:"+success);
            }
        });
        return cameraType;
    }

    private void common(Context context) {
        this.context=context;
        this.holder=getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraOpen();
        // Runs after CameraOpen, so the callback sees mCamera already set, or null if opening
        // failed.
        if(preCallback != null){
            preCallback.refreshSeekbar();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with the surface, and surfaceCreated opens it again with a live
        // preview.
        closeCamera();
        // Cleared so that after the surface returns, ka takes a new snapshot rather than reopening
        // the camera.
        haveKa=false;
    }

    /*-----------------------------------------------------------------------------------*/
    /*
    * 切换镜头
    * */
    public void change(){
        // Toggles between ids 0 and 1; the camera is closed and reopened because Camera.open binds
        // a single id.
        cameraId=cameraId==1?0:1;
        closeCamera();
        CameraOpen();
    }
    /*
     * 自动对焦
     * */
    public void setAutoFocus(){
        if(mCamera!=null){
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.i("xcf","---------onAutoFocus--------success:"+success);
                }
            });
        }
    }
    /*
     * 开启关闭快照
     * */
    public boolean ka(){
        // Toggles a frozen frame. takePicture with no callbacks stops the preview on the captured
        // frame, and the next call reopens the camera to resume. Returns true while frozen; a
        // failed capture reopens the camera and leaves it false.
        if(mCamera!=null){
            if(!haveKa){
                try{
                    mCamera.takePicture(null,null,null);
                    haveKa=true;
                }catch(Exception e){
                    e.printStackTrace();
                    closeCamera();
                    CameraOpen();
                }
            }else{//重新加载预览才能回到预览画面
                closeCamera();
                CameraOpen();
                haveKa=false;
            }
        }
        return haveKa;
    }

    public void restartCamera(){
        if (haveKa){//重新加载预览才能回到预览画面
            closeCamera();
            CameraOpen();
            haveKa=false;
        }
    }

    /**
     * Returns the new torch state: false if the camera is closed, and the earlier state when
     * setParameters fails.
     */
    public boolean optFlashLight(){
        boolean isTorch=false;
        if (mCamera!=null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Any mode other than torch, including a null mode, switches the torch on.
            if(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }else{
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isTorch=true;
            }
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                // The torch kept its earlier state.
                isTorch=!isTorch;
            }
        }
        return isTorch;
    }

    /*
    * 开启摄像头
    * */
    @SuppressWarnings("deprecation")
    public void CameraOpen(){
        // The steps run in a fixed order: open, rotate the display 90 degrees, set the preview
        // size, attach the surface, install the callback, then start the preview and focus. A
        // getParameters failure leaves the camera open with no preview; any other exception
        // releases the camera, nulls mCamera and shows a toast.
        try {
            mCamera=Camera.open(cameraId);
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters=null;
            try{
                parameters=mCamera.getParameters();
            }catch (Exception e){
                Toast.makeText(context, R.string.create_camera_failed6, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (parameters != null) {
                // The size is set before startPreview because it cannot change while previewing.
                findSupportSize();
                mCamera.setPreviewDisplay(holder);
                setPreviewCallback(toSet);
                mCamera.startPreview();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            }

        } catch (Exception e) {
            if(mCamera!=null){
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context,R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With an empty size list, find changes nothing and the last chosen or default size is applied
     * again.
     */
    public void findSupportSize() {
        Camera.Parameters parameters=mCamera.getParameters();
        if (parameters != null) {
            find(parameters);
            parameters.setPreviewSize(previewWidth, previewHeight);
            mCamera.setParameters(parameters);
        }
    }

    private void find(Camera.Parameters parameters) {
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        if(!UiUtil.isListNull(list)) {

            if(cameraType==0){
                getSimpleRateSize(parameters);
            }else{
                getSimpleSize(parameters);
            }


        }
    }

    private void getSimpleRateSize(Camera.Parameters parameters){
        // Screen height over width is compared with camera width over height because the display
        // is rotated 90 degrees; a 1080x1920 screen gives 1.778.
        float rate = Myapp.getmSHeight() * 1f / Myapp.getmSWidth();
        float tempRate = 100;
        int tempW = 1280;
        int tempH = 720;
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < list.size(); i++) {
            // The first listed size is the starting point whatever its width; later sizes replace
            // it only if wider than 500 and strictly closer in ratio. Example with rate 1.778:
            // [176x144, 1920x1080, 1280x720] starts at 1.222 and switches to 1920x1080 (1.778). It
            // keeps that size, because 1280x720 is only equally close.
            if (i == 0) {
                tempRate = list.get(i).width / 1f / list.get(i).height;
                tempW = list.get(i).width;
                tempH = list.get(i).height;
            } else {
                float tr = list.get(i).width /
                        1f / list.get(i).height;
                if (list.get(i).width > 500 && Math.abs(tr - rate) < Math.abs(tempRate - rate)) {
                    tempRate = tr;
                    tempW = list.get(i).width;
                    tempH = list.get(i).height;
                }
            }
        }
        Log.i("xcf","------------->rate:"+rate+",tempRate:"+tempRate+",tempW:"+tempW+",tempH:"+tempH);
        previewWidth = tempW;
        previewHeight = tempH;
    }

    private void getSimpleSize(Camera.Parameters parameters) {
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        // Takes the first square size. When none matches, i ends equal to the list size and the
        // last listed size is used. For example, [1920x1080, 960x960, 720x720] gives 960x960. The
        // list must be non-empty, which find checks.
        int i=0;
        for(i=0;i<list.size();i++){
            if(list.get(i).width == list.get(i).height){
                previewWidth = list.get(i).width;
                previewHeight = list.get(i).height;
                break;
            }
        }
        if(i == list.size()){
            previewWidth = list.get(list.size()-1).width;
            previewHeight = list.get(list.size()-1).height;
        }
    }

    public void setPreviewCallback(boolean toSet) {
        // Stored even when the camera is closed, so CameraOpen applies it on the next open; the
        // installed callback ignores its frames.
        this.toSet=toSet;
        if(mCamera!=null) {
            if (toSet) {
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                    }
                });
            } else {
                mCamera.setPreviewCallback(null);
            }
        }
    }

    /**
     * Turns one NV21 preview frame into a Bitmap by compressing the whole frame to JPEG at quality
     * 100 and decoding it as ARGB_8888. The current preview size serves as the frame size, and
     * preCallback is then asked to refresh.
     */
    private void tranBitmap(byte[] data) {
        //展示预览图
        Camera.Parameters parameters=null;
        try{
            parameters=mCamera.getParameters();
        }catch (Exception e){
            Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (parameters != null) {
            //将获取的字节流数据转换成图像
            Camera.Size previewSize = parameters.getPreviewSize();//获取尺寸,格式转换的时候要用到
            YuvImage yuvimage = new YuvImage(
                    data,
                    ImageFormat.NV21,
                    previewSize.width,
                    previewSize.height,
                    null);
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0,0,previewSize.width,previewSize.height),100,baos);
            byte[] rawImage=baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length,options);

            bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

            if(preCallback!=null){
                preCallback.refreshView();
            }
        }
    }

    private void closeCamera(){
        if(mCamera!=null){
            // The preview callback is removed before stopping and releasing, so no frame arrives
            // for a released camera. Nulling the field makes repeat calls do nothing and lets the
            // null checks elsewhere see the camera as closed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera=null;
        }
    }

    public int getMaxZoom(){
        // Returns 0 when the camera is closed or its parameters cannot be read; getZoom below
        // follows the same rule.
        int max=0;
        if(mCamera!=null){
            try{
                max=mCamera.getParameters().getMaxZoom();
            }catch(Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
        return max;
    }

    public int getZoom(){
        int now=0;
        if(mCamera!=null){
            try{
                now=mCamera.getParameters().getZoom();
            }catch(Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
        return now;
    }

    public int setZoom(int zoomValue){
        // Return codes: 0 applied; 1 no open camera; 2 parameters unreadable, zoom unsupported or
        // maximum zoom 0; 3 the change threw. zoomValue is not range-checked here, so a value the
        // camera rejects ends as 3.
        int flag=2;
        if(mCamera!=null){
            Camera.Parameters params=null;
            try{
                params=mCamera.getParameters();
            }catch(Exception e){
                Toast.makeText(context,R.string.create_camera_failed5,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (params!=null && params.isZoomSupported()) {
                try{
                    int MAX=params.getMaxZoom();
                    if(MAX != 0) {
                        params.setZoom(zoomValue);
                        mCamera.setParameters(params);
                        flag=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    flag=3;
                }

            }
        }else{
            flag=1;
        }
        return flag;
    }

    @SuppressWarnings("deprecation")
    public void savePicture(RealOcrCallback realOcrCallback){
        if(mCamera!=null){
            try{
                // The preview stops after the capture and is not restarted here; on failure the
                // camera is reopened so the preview resumes.
                mCamera.takePicture(null, null, new MyPictureCallback(realOcrCallback));
            }catch(Exception e){
                e.printStackTrace();
                closeCamera();
                CameraOpen();
            }
        }
    }

    public interface PreCallback{
        public void refreshView();

        public void refreshSeekbar();
    }

    @SuppressWarnings("deprecation")
    class MyPictureCallback implements Camera.PictureCallback{
        RealOcrCallback realOcrCallback;

        MyPictureCallback(RealOcrCallback realOcrCallback){
            this.realOcrCallback=realOcrCallback;
        }

        @Override
        public void onPictureTaken(byte [] data, Camera camera) {
            // data is the JPEG from takePicture's last callback; it is decoded and then re-encoded
            // when saved.
            Bitmap mBitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
            String imgPath = save(mBitmap);
            // A picture that could not be saved is not handed on.
            if(imgPath==null){
                Toast.makeText(context,R.string.get_pic_failed,Toast.LENGTH_SHORT).show();
            }else if(realOcrCallback!=null) {
                realOcrCallback.ocrPath(imgPath);
            }
        }

        /**
         * 保存到本地
         * @param mBitmap
         */
        private String save(Bitmap mBitmap){
            // Returns the saved file's absolute path, or null on failure. From Android 10 (Q) the
            // image goes through MediaStore and its content Uri is turned into a file path;
            // earlier versions write sd-path/ocr/camera/millis.jpg directly.
            String imgPath=null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                try {
                    Uri uri = saveBitmap(mBitmap);
                    imgPath = FileProvider7.uriToFileApiQ(
                            context,
                            uri).getAbsolutePath();
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }else{
                String folder=UiUtil.getSdPath(Myapp.mContext)+"/ocr/camera/";
                FileUtil.mkDirs(folder);
                imgPath=folder+System.currentTimeMillis()+".jpg";
                File file=new File(imgPath);
                try{
                    file.createNewFile();
                    BufferedOutputStream os=new BufferedOutputStream(new FileOutputStream(file));
                    try{
                        mBitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
                        os.flush();
                    }finally{
                        // Closing in finally releases the file even when compress or flush throws,
                        // and the catch then returns null.
                        os.close();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    imgPath=null;
                }
            }
            return imgPath;
        }

        /**
         * Inserts a MediaStore image row named by the current time in milliseconds, then writes
         * the JPEG at quality 100 into it. If the insert returns null, nothing is written and null
         * is returned.
         */
        private Uri saveBitmap(Bitmap bitmap) throws IOException {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+".jpg");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if(uri != null){
                OutputStream os = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
                os.close();
            }
            return uri;
        }
    }
}
