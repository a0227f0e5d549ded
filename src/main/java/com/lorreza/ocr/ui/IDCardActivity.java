/*
 * Collects images of an identity card's front and back, from the camera or from the gallery plus a
 * crop step, shows each in its ImageView, and sends the stored file paths to OCRForIDCardActivity.
 * For each side the user picks a source in a list dialog, passes a runtime permission check, and
 * then an activity is launched whose request code tells onActivityResult which side and which step
 * came back. Results are stored in cardMap keyed by side, so a newer image replaces the older one
 * for that side. Starting OCR needs at least one side, and when UiUtil.isMoreTwoDay is true a
 * video ad is loaded first and OCR begins from doAfterClose.
 */
package com.lorreza.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.DYVideoAdUtil;
import com.lorreza.ocr.bean.CardBean;
import com.lorreza.ocr.minterface.VideoAdCallback;
import com.lorreza.ocr.util.FileProvider7;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.PermissionUtil;
import com.lorreza.ocr.util.PhotoUtils;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.util.UriPathConvert;
import com.lorreza.ocr.view.ListDialog;
import com.baidu.ocr.ui.camera.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 身份证OCR识别
 */
public class IDCardActivity extends BaseActivity implements View.OnClickListener, VideoAdCallback {

    //用于获取图库
    private static final int PHOTO_SELECT_PIC_FRONT = 14;
    private static final int PHOTO_SELECT_PIC_BACK = 15;
    /**
     * Crop request codes, one per side; their results are read from outUri rather than from the
     * returned Intent.
     */
    private static final int REQ_CROP_FRONT = 20;
    private static final int REQ_CROP_BACK = 21;

    /**
     * Side identifiers, used both as cardMap keys and as the type passed through the dialog,
     * permission and launch methods; any value other than ID_FRONT is handled as the back.
     */
    private static final int ID_FRONT = 0;
    private static final int ID_BACK = 1;

    //身份证正反面
    private static final int REQUEST_CODE_GENERAL_FRONT = 106;
    /**
     * Camera request codes; the photo is read back from the fixed per-side file that startCapture
     * passed as outputFilePath.
     */
    private static final int REQUEST_CODE_GENERAL_BACK = 107;

    private ImageView idcard_front, idcard_back;
    private ListDialog mDialog;
    Button idcard_ocr;

    /**
     * Holds at most one entry per side, keyed by ID_FRONT or ID_BACK, and is filled only after a
     * photo or crop result comes back with RESULT_OK.
     */
    HashMap<Integer, CardBean> cardMap = new HashMap<>();
    /**
     * Rebuilt from cardMap on each startOCR call and sent as the intent extra.
     */
    ArrayList<CardBean> cardList = new ArrayList<CardBean>();

    /**
     * Target of the current crop: startCrop sets it before the crop activity starts, and the crop
     * result reads it. It is not saved with instance state, so a null value makes the crop result
     * be ignored.
     */
    Uri outUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcard_layout);
        initView();
    }

    private void initView() {
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.ocr5);

        idcard_front = (ImageView) findViewById(R.id.idcard_front);
        idcard_back = (ImageView) findViewById(R.id.idcard_back);
        idcard_ocr = (Button) findViewById(R.id.idcard_ocr);
        idcard_front.setOnClickListener(this);
        idcard_back.setOnClickListener(this);
        idcard_ocr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idcard_front:
                showSelectDialog(ID_FRONT);
                break;
            case R.id.idcard_back:
                showSelectDialog(ID_BACK);
                break;
            case R.id.idcard_ocr:
                // An empty map means neither side has an image yet, so only a toast is shown.
                if (!cardMap.isEmpty()) {
                    boolean isMoreTwoDay = UiUtil.isMoreTwoDay();
                    if (isMoreTwoDay) { //大于两天
                        Toast.makeText(this, R.string.look_video_toast, Toast.LENGTH_SHORT).show();
                        // This activity is passed in as the VideoAdCallback, so on this path OCR
                        // starts from doAfterClose instead of here.
                        DYVideoAdUtil.loadVideoAd1(this, this, new Handler());
                    } else
                        startOCR();
                } else
                    Toast.makeText(this, R.string.loading_idcard_toast, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    public void doAfterClose() {
        Log.i("xcf", "--------doAfterClose---------");

        // Resumes the OCR step that onClick deferred until the ad closes.
        startOCR();
    }

    private void startOCR() {
        // Cleared first so repeated launches do not send duplicate entries; the list then holds
        // one or two beans, in the order the map's keys iterate.
        cardList.clear();
        Set<Integer> set = cardMap.keySet();
        for (Iterator<Integer> it = set.iterator(); it.hasNext(); ) {
            cardList.add(cardMap.get(it.next()));
        }
        Intent intent = new Intent(IDCardActivity.this, OCRForIDCardActivity.class);
        intent.putExtra(OCRForIDCardActivity.KEY_IDCARD, cardList);
        startActivity(intent);
    }

    private void showSelectDialog(int type) {
        mDialog = new ListDialog(this);
        // Two parallel rows: the first gives a transparent color for each item and the second its
        // label, camera first and gallery second, matching positions 0 and 1 in
        // OperateItemListener.
        int[][] list = new int[][]{{R.color.tran, R.color.tran}, {R.string.note_camera_str, R.string.library_select}};

        mDialog.setOperate(list, new OperateItemListener(type));

    }

    /**
     * Gallery path: on Android 6.0 and later the external-storage write permission is checked
     * first, and selectPic runs only when it is granted; a refusal ends with a toast.
     */
    private void initPermissionForWrite(final int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkPermission(IDCardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");

                    selectPic(type);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");

                    Toast.makeText(IDCardActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");

                    Toast.makeText(IDCardActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            selectPic(type);
        }
    }

    private void selectPic(int type) {
        Intent i = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10.0及以上
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            i = new Intent(Intent.ACTION_GET_CONTENT);

            //设置文件类型
            File file = new File(IDCardActivity.this.getFilesDir(), "images/default.jpg");
            Uri imageUri = FileProvider.getUriForFile(IDCardActivity.this, "com.lorreza.ocr.fileprovider", file);
            i.setDataAndType(imageUri, "image/*");
        }
        if (type == ID_FRONT)
            startActivityForResult(i, PHOTO_SELECT_PIC_FRONT);
        else
            startActivityForResult(i, PHOTO_SELECT_PIC_BACK);
    }

    /**
     * Camera path: the same permission pattern as initPermissionForWrite, but for CAMERA, ending
     * in startCapture.
     */
    private void initPermission(final int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkPermission(IDCardActivity.this, Manifest.permission.CAMERA, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");

                    startCapture(type);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");

                    Toast.makeText(IDCardActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");

                    Toast.makeText(IDCardActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startCapture(type);
        }
    }

    public void startCapture(int type) {
        Intent intent = new Intent(IDCardActivity.this,
                CameraActivity.class);
        // The output path depends only on type, so each side reuses the same file, and
        // onActivityResult can rebuild the path without stored state.
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFileForCard(getApplication(), type).getAbsolutePath());
        if (type == ID_FRONT) {
            // contentType tells CameraActivity which side of the card is being shot.
            intent.putExtra("contentType",
                    "IDCardFront");
            startActivityForResult(intent,
                    REQUEST_CODE_GENERAL_FRONT);
        } else {
            intent.putExtra("contentType",
                    "IDCardBack");
            startActivityForResult(intent,
                    REQUEST_CODE_GENERAL_BACK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier image for that side stays in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SELECT_PIC_FRONT: //选择图库成功,后执行剪切
                    Uri mUri_front;
                    if (data != null) {
                        mUri_front = data.getData();
                        // A gallery pick is not stored directly; it goes through startCrop first,
                        // and the crop request code carries the side.
                        startCrop(mUri_front, ID_FRONT);
                    }
                    break;
                case PHOTO_SELECT_PIC_BACK:
                    Uri mUri_back;
                    if (data != null) {
                        mUri_back = data.getData();
                        startCrop(mUri_back, ID_BACK);
                    }
                    break;
                case REQ_CROP_FRONT: //剪切后显示
                    try {
                        if (outUri != null) {
                            String mPath;
                            // From Android 10 the FileProvider Uri is mapped back to a File
                            // through FileProvider7; earlier versions read the path straight from
                            // outUri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //android 10.0及以上
                                mPath = FileProvider7.uriToFileApiQ(IDCardActivity.this, outUri).getAbsolutePath();
                            } else {
                                mPath = outUri.getPath();
                            }
                            // Decoded at full size, unlike the camera cases below, which pass
                            // screen-based bounds.
                            Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                            idcard_front.setImageBitmap(bitmap);
                            cardMap.put(ID_FRONT, new CardBean(ID_FRONT, mPath));
                        }
                    } catch (Exception e) {
                        // Any failure while resolving or decoding the crop output shows a toast
                        // and leaves cardMap unchanged for that side.
                        e.printStackTrace();
                        Toast.makeText(IDCardActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQ_CROP_BACK: //剪切后显示
                    try {
                        if (outUri != null) {
                            String mPath;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10.0及以上
                                mPath = FileProvider7.uriToFileApiQ(IDCardActivity.this, outUri).getAbsolutePath();
                            } else {
                                mPath = outUri.getPath();
                            }
                            Bitmap bitmap_back = BitmapFactory.decodeFile(mPath);
                            idcard_back.setImageBitmap(bitmap_back);
                            cardMap.put(ID_BACK, new CardBean(ID_BACK, mPath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(IDCardActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_GENERAL_FRONT:
                    String path = FileUtil.getSaveFileForCard(getApplicationContext(), ID_FRONT).getAbsolutePath();
                    // Decoded with half the screen width and height as bounds for the preview,
                    // while the stored bean keeps the path of the full file.
                    idcard_front.setImageBitmap(UiUtil.getBitmap(path, (Myapp.getmSWidth()) / 2, (Myapp.getmSHeight()) / 2));
                    cardMap.put(ID_FRONT, new CardBean(ID_FRONT, path));
                    break;
                case REQUEST_CODE_GENERAL_BACK:
                    String path_back = FileUtil.getSaveFileForCard(getApplicationContext(), ID_BACK).getAbsolutePath();
                    idcard_back.setImageBitmap(UiUtil.getBitmap(path_back, (Myapp.getmSWidth()) / 2, (Myapp.getmSHeight()) / 2));
                    cardMap.put(ID_BACK, new CardBean(ID_BACK, path_back));
                    break;
            }
        }
    }

    private void startCrop(Uri mUri, int type) {
        //获取图库路径
        String gallery_path = UriPathConvert.getPath(IDCardActivity.this, mUri);

        Intent intent = null;
        //创建路径头像的路径
        String fatherPath = UiUtil.getSdPath(this) + "/ocr/pic/";
        FileUtil.mkDirs(fatherPath);
        // Each crop writes to a new file named by the current time in milliseconds under ocr/pic
        // on the storage path from UiUtil.getSdPath, so earlier crops are not overwritten.
        String outPathStr = fatherPath + System.currentTimeMillis();
        File outPathFile = new File(outPathStr);
        //URI准备
        outUri = FileProvider7.getUriForFile(IDCardActivity.this, outPathFile);

        // Android 10 and later give the crop helper the output Uri; older versions give it the
        // plain path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //android 10.0及以上
            intent = PhotoUtils.startPhotoZoom(mUri, outUri, 100);
        } else {
            intent = PhotoUtils.startPhotoZoom(mUri, outPathStr, 100);
        }
        // The side is encoded in the request code because outUri alone does not say which side the
        // crop is for.
        if (type == ID_FRONT)
            startActivityForResult(intent, REQ_CROP_FRONT);
        else
            startActivityForResult(intent, REQ_CROP_BACK);
    }

    //-----------dialog 监听
    class OperateItemListener implements AdapterView.OnItemClickListener {
        /**
         * The side captured when the dialog was opened, so the click knows which card face it
         * belongs to.
         */
        int type;

        OperateItemListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍照
                    // The dialog is dismissed before the permission check starts.
                    mDialog.dismiss();
                    initPermission(type);
                    break;
                case 1: //图库中选择
                    mDialog.dismiss();
                    initPermissionForWrite(type);
                    break;
                default:
                    break;
            }
        }
    }
}
