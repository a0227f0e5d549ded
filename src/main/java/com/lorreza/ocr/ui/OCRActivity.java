/*
 * Obtains an image from the camera, from the gallery followed by a crop step, or from a path
 * passed in the intent, shows it in an OCRImageView, sends it for text recognition, and puts the
 * result in an editable field that can be copied or shared. onCreate reads the intent extras to
 * choose among three cases: with no path it starts the camera or the picker; with a path but no
 * text it decodes and recognizes the image after a one-second delay; with both it only displays
 * them. Images come back through onActivityResult, routed by three request codes; the crop step
 * stores its output Uri in the outUri field, which the crop branch reads later, so startCrop must
 * run before that result arrives. Every recognition goes through recognizeImg, which checks a
 * counter kept in shared settings and may refuse or show a video ad first; recognize then
 * increments the counter and picks the engine by ocrType, and saveOcrInfo writes the result into
 * the field and a new Ocrinfo row.
 */
package com.lorreza.ocr.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.DYVideoAdUtil;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.minterface.VideoAdCallback;
import com.lorreza.ocr.util.FileProvider7;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.PermissionUtil;
import com.lorreza.ocr.util.PhotoUtils;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.util.UriPathConvert;
import com.lorreza.ocr.view.CommonProgressView;
import com.lorreza.ocr.view.OCRImageView;
import com.baidu.ocr.ui.camera.CameraActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view it registers in one onClick method, which switches on the view id.
 */
public class OCRActivity extends BaseActivity implements View.OnClickListener {

    //0图片加载，1相机
    public static final String KEY_TYPE = "type";
    /**
     * A value of 1 selects bank-card recognition; any other value, including a missing extra,
     * selects general text recognition.
     */
    public static final String KEY_OCR_TYPE = "type_ocr_type";
    /**
     * When this is absent or empty, the screen starts acquiring an image instead of displaying
     * one.
     */
    public static final String KEY_PATH = "path";
    /**
     * When present together with a path, the text is shown as it is and no recognition is run or
     * counted.
     */
    public static final String KEY_OCRSTRING = "ocrstring";

    /**
     * These three codes route results in onActivityResult, so each must differ from the other two.
     */
    private static final int REQ_CROP = 873;
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private static final int PHOTO_SELECT_PIC = 14;/*图库选择图片*/


    /**
     * Built in code instead of inflated, it becomes the only child of ocr_img_root and starts
     * GONE; ocr_check toggles it.
     */
    OCRImageView ocrImageView;

    LinearLayout ocr_img_root;

    EditText ocr_get_text;

    String ocrPath;

    String ocrString;

    View ocr_check;
    ImageView ocr_check_image;
    TextView ocr_check_text;
    View ocr_copy;
    View ocr_share;


    TextView text_size;
    ImageView text_size_jia;
    ImageView text_size_jian;

    //0 图片进入  1相机进入

    int type = 0;
    //0 通用文字，1银行卡
    int ocrType = 0;


    /**
     * The smaller of 300dp and half of what remains of the screen height after 88dp; for example,
     * if 300dp is 900 px and 88dp is 264 px, a 1920 px screen gives min(900, (1920 - 264) / 2 =
     * 828) = 828.
     */
    private int imageHeight;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a destroy that happens before initView has created the view.
        if (ocrImageView != null) {
            ocrImageView.clear();
        }
    }

    /**
     * Set by startCrop just before the crop activity is launched, and read only in the REQ_CROP
     * branch.
     */
    Uri outUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_layout);
        // 0 means entry from a picture and 1 from the camera; any other value shows both toolbar
        // buttons in initView.
        type = getIntent().getIntExtra(KEY_TYPE, 0);

        ocrType = getIntent().getIntExtra(KEY_OCR_TYPE, 0);
        Log.i("xcf", "-----ocrtype:" + ocrType + ",type:" + type);

        ocrPath = getIntent().getStringExtra(KEY_PATH);
        ocrString = getIntent().getStringExtra(KEY_OCRSTRING);

        // Must be computed before initView, which passes imageHeight to the OCRImageView
        // constructor.
        imageHeight = min(UiUtil.dp2px(Myapp.mContext, 300), (Myapp.getmSHeight() - UiUtil.dp2px(this, 88)) / 2);

        // Views must exist before the branch below, because every case in it uses ocrImageView or
        // ocr_img_root.
        initView();
        initBottom();

        if (UiUtil.isStringNull(ocrPath)) {
            if (type == 1) {//相机进入
                initPermission();
            } else {//图片
                selectPic();
            }
        } else {
            //已经进行过 识别
            if (UiUtil.isStringNull(ocrString)) {
                //没有字符串
                CommonProgressView.showProgressDialog(this, null, R.string.loading_ocr);
                // Decoding and recognition run on the main thread after one second; the progress
                // dialog shown above is closed by the recognition callback or by the over-limit
                // branch of recognizeImg.
                ocr_img_root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is bounded to two thirds of the screen, so a 1080 x 1920
                        // screen passes bounds of 720 x 1280.
                        Bitmap mbitmap = UiUtil.getBitmap(ocrPath, Myapp.getmSWidth() * 2 / 3, Myapp.getmSHeight() * 2 / 3);
                        ocrImageView.setImgToCanvas(mbitmap);
                        //识别图片
                        recognizeImg(ocrPath);
                    }
                }, 1000);
            } else {
                //有字符串
                Bitmap mbitmap = UiUtil.getBitmap(ocrPath, Myapp.getmSWidth() * 2 / 3, Myapp.getmSHeight() * 2 / 3);
                // Text is already known, so nothing is recognized and the counter is left
                // unchanged.
                ocrImageView.setImgToCanvas(mbitmap);
                ocr_get_text.setText(ocrString);
            }
        }

    }

    private int min(int a, int b) {
        // Returns a when the two values are equal; otherwise it gives the same result as Math.min.
        return a <= b ? a : b;
    }


    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.ocr_loupe);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
        ImageView top_right_img1 = (ImageView) findViewById(R.id.top_right_img1);

        top_right_img.setOnClickListener(this);
        top_right_img1.setOnClickListener(this);


        // top_right_img reopens the picker and top_right_img1 the camera, so each entry type shows
        // the button for its own source.
        if (type == 0) {
            top_right_img.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            top_right_img1.setVisibility(View.VISIBLE);
        } else {
            top_right_img.setVisibility(View.VISIBLE);
            top_right_img1.setVisibility(View.VISIBLE);
        }
        ocr_img_root = (LinearLayout) findViewById(R.id.ocr_img_root);

        ocr_get_text = (EditText) findViewById(R.id.ocr_get_text);

        // Spans the full screen width at imageHeight, while ocr_img_root keeps its layout height
        // until ocr_check sets it to 0 or imageHeight.
        ocrImageView = new OCRImageView(this, Myapp.getmSWidth(), imageHeight, null);
        ocrImageView.setVisibility(View.GONE);

        ocr_img_root.removeAllViews();
        ocr_img_root.addView(ocrImageView);


        text_size_jian = (ImageView) findViewById(R.id.text_size_jian);
        text_size_jia = (ImageView) findViewById(R.id.text_size_jia);

        text_size = (TextView) findViewById(R.id.text_size);
        setTextSizeStr();

        text_size_jian.setOnClickListener(this);
        text_size_jia.setOnClickListener(this);

    }

    private void setTextSizeStr() {
        // getTextSize reports pixels, truncated to an int here, which matches the pixel unit the
        // +/- buttons use.
        text_size.setText(((int) ocr_get_text.getTextSize()) + "");
    }

    private void initBottom() {

        // The three bottom items share the item_image and item_text ids, so each child is looked
        // up inside its own parent view.
        ocr_check = findViewById(R.id.ocr_check);
        ocr_check.setOnClickListener(this);
        ocr_check_image = (ImageView) ocr_check.findViewById(R.id.item_image);
        ocr_check_image.setImageResource(R.drawable.ocr_check_black);
        ocr_check_text = (TextView) ocr_check.findViewById(R.id.item_text);
        ocr_check_text.setText(R.string.ocr_check_str);

        ocr_copy = findViewById(R.id.ocr_copy);
        ocr_copy.setOnClickListener(this);

        ((ImageView) ocr_copy.findViewById(R.id.item_image)).setImageResource(R.drawable.ocr_copy);
        ((TextView) ocr_copy.findViewById(R.id.item_text)).setText(R.string.ocr_copy_str);


        ocr_share = findViewById(R.id.ocr_share);
        ocr_share.setOnClickListener(this);
        ((ImageView) ocr_share.findViewById(R.id.item_image)).setImageResource(R.drawable.ocr_share);
        ((TextView) ocr_share.findViewById(R.id.item_text)).setText(R.string.ocr_share_str);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored, so the previous image and
        // text stay on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GENERAL_BASIC:
                    //拍照
                    String path = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    // The bitmap is bounded to half the screen size here, a tighter limit than the
                    // two thirds used in onCreate.
                    ocrImageView.setImgToCanvas(UiUtil.getBitmap(path, Myapp.getmSWidth() / 2, Myapp.getmSHeight() / 2));
                    //识别图片
                    recognizeImg(path);
                    break;
                case PHOTO_SELECT_PIC:
                    // The picked image is not recognized directly; it goes to the crop step first,
                    // and that result returns under REQ_CROP.
                    if (data != null) {
                        Uri mUri = data.getData();
                        startCrop(mUri);
                    }
                    break;
                case REQ_CROP:

                    // Any failure while resolving or decoding the cropped file is logged and told,
                    // and nothing is recognized.
                    try {
                        if (outUri != null) {
                            String mPath = null;

                            // From Q on, the crop wrote through outUri, which FileProvider7
                            // resolves to a file; below Q, the path component of outUri is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                mPath = FileProvider7.uriToFileApiQ(this, outUri).getAbsolutePath();
                            } else {
                                mPath = outUri.getPath();
                            }

                            Bitmap mbitmap = BitmapFactory.decodeFile(mPath);
                            ocrImageView.setImgToCanvas(mbitmap);
                            //识别图片
                            recognizeImg(mPath);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Builds an output file under the sd path's ocr/pic folder, named with the current millisecond
     * count and no extension, records its Uri in outUri, and launches the crop for mUri; from Q on
     * the crop receives the Uri, and below Q the plain path.
     */
    private void startCrop(Uri mUri) {
        UriPathConvert.getPath(this, mUri);

        String tempPath = UiUtil.getSdPath(this) + "/ocr/pic/";
        FileUtil.mkDirs(tempPath);

        String name = System.currentTimeMillis() + "";
        // 最终压缩完成的文件
        String preview = tempPath + name;

        File preFile = new File(preview);
        // outUri must be assigned before the crop activity starts, because the REQ_CROP branch
        // depends on it.
        outUri = FileProvider7.getUriForFile(this, preFile);

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //适配 29 android-q
            intent = PhotoUtils.startPhotoZoom(mUri, outUri,
                    100);
        } else {
            //适配 android-p
            intent = PhotoUtils.startPhotoZoom(mUri, preview,
                    100);
        }
        startActivityForResult(intent, REQ_CROP);
    }


    public Uri getImageContentUri(File imageFile) {
        Uri uri = null;
        String path = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_size_jian:
                // Both buttons use COMPLEX_UNIT_PX, so a size reported as 42 px becomes 41 px, and
                // the label is refreshed afterwards.
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ocr_get_text.getTextSize() - 1);
                setTextSizeStr();
                break;
            case R.id.text_size_jia:
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ocr_get_text.getTextSize() + 1);
                setTextSizeStr();
                break;
            case R.id.ocr_check:
                // The image area collapses to zero height when it is shown and expands to
                // imageHeight when it is hidden; the icon and text colour follow the state.
                if (ocrImageView.isShown()) {
                    //选中了图片
                    ocr_img_root.getLayoutParams().height = UiUtil.dp2px(this, 0);
                    ocrImageView.setVisibility(View.GONE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_black);
                    ocr_check_text.setTextColor(0xff333333);
                } else {
                    ocr_img_root.getLayoutParams().height = imageHeight;
                    ocrImageView.setVisibility(View.VISIBLE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_blue);
                    ocr_check_text.setTextColor(0xff0AA1ED);
                }
                break;
            case R.id.ocr_copy:
                // Text is read from the field, so any edits the user made are copied; empty text
                // shows a different toast and copies nothing.
                String str = ocr_get_text.getText().toString();
                if (!UiUtil.isStringNull(str)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", str);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(this, R.string.ocr_copy_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.ocr_copy_toast1, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ocr_share:
                String str1 = ocr_get_text.getText().toString();
                if (!UiUtil.isStringNull(str1)) {
                    // Shares the current text as text/plain through a system chooser; empty text
                    // only shows a toast.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, str1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享到"));
                } else {
                    Toast.makeText(this, R.string.ocr_copy_toast2, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.top_right_img:
                selectPic();
                break;
            case R.id.top_right_img1:
                initPermission();
                break;
        }
    }

    /**
     * From Android M on, the camera permission is checked at runtime, and either refusal callback
     * only shows a toast; below M no runtime check exists, so capture starts right away.
     */
    private void initPermission() {
        // 动态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    Log.i("xcf", "-------onHasPermission-------");
                    startCapture();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDown-------");
                    Toast.makeText(OCRActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    Log.i("xcf", "-------onUserHasAlreadyTurnedDownAndDontAsk-------");
                    Toast.makeText(OCRActivity.this, "无权限，操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startCapture();
        }
    }


    /**
     * Opens the Baidu OCR camera screen with the file it should write to; contentType is
     * "bankCard" when ocrType is 1 and "general" otherwise, and the result returns under
     * REQUEST_CODE_GENERAL_BASIC.
     */
    public void startCapture() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        if (ocrType == 1) {//银行卡
            intent.putExtra("contentType",
                    "bankCard");
        } else {
            intent.putExtra("contentType",
                    "general");
        }
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
    }


    private void selectPic() {
        Intent i = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            File output = new File(getFilesDir(), "images/default.jpg");
            Uri uri = FileProvider.getUriForFile(this, "com.baidu.ocr.ui.fileprovider", output);
            i.setDataAndType(uri, "image/*");
        }

        startActivityForResult(i, PHOTO_SELECT_PIC);
    }


    /**
     * 识别图片 区分银行卡 和高普
     * 统计ocr
     */
    private void recognizeImg(final String path) {

        // Runs before the counter is read, so the value checked below is the one it leaves in
        // settings.
        UiUtil.initOCRBaseCount();
        final int count = Myapp.mSettings.getInt("ocr_base_count", 0);

        // Recognition is refused once the stored count reaches 17 or more.
        if (count > 16) {
            // The progress dialog of a reopened picture closes, as nothing is recognized.
            CommonProgressView.dismissProgressDialog();
            Toast.makeText(OCRActivity.this, R.string.ocr_base_count_toast, Toast.LENGTH_SHORT).show();
        } else if (UiUtil.isMoreTwoDay() && count > 0 && count % 3 == 0) {//每满足隔2天第3次,弹广告
            //显示广告
            DYVideoAdUtil.loadVideoAd1(OCRActivity.this, new VideoAdCallback() {
                @Override
                public void doAfterClose() {
                    recognize(path, count);
                }
            }, new Handler());
        } else {
            recognize(path, count);
        }
    }

    private void recognize(final String path, int count) {
        // The counter is raised with a synchronous commit before recognition starts, so it counts
        // requests whatever their outcome.
        Myapp.mSettings.edit().putInt("ocr_base_count", count + 1).commit();
        if (ocrType == 1) {//银行卡
            bankRecognize(path);
        } else {
            basicRecognize(path);
        }
    }

    /**
     * 基本识别
     *
     * @param path
     */
    private void basicRecognize(final String path) {
        CommonProgressView.showProgressDialog(OCRActivity.this, null, R.string.loading_ocr);

        // The listener stores the result and then closes the dialog opened just above;
        // bankRecognize follows the same pattern with the bank-card service.
        RecognizeService.recGeneralBasic(this, path, new RecognizeService.ServiceListener() {

            @Override
            public void onResult(String result) {
                saveOcrInfo(result, path);
                CommonProgressView.dismissProgressDialog();
            }
        });
    }


    /**
     * 银行卡
     */
    private void bankRecognize(final String path) {
        CommonProgressView.showProgressDialog(OCRActivity.this, null, R.string.loading_ocr);

        RecognizeService.recBankCard(this, path, new RecognizeService.ServiceListener() {

            @Override
            public void onResult(String result) {
                saveOcrInfo(result, path);
                CommonProgressView.dismissProgressDialog();
            }
        });
    }


    /**
     * 存入数据库
     *
     * @param result
     * @param path
     */
    private void saveOcrInfo(String result, String path) {
        // Each result inserts a new row with the image path, the text and the current time, so
        // recognizing the same path again adds another row.
        ocrString = result;
        ocr_get_text.setText(result);

        Ocrinfo ocrinfo = new Ocrinfo();
        ocrinfo.setImgurl(path);
        ocrinfo.setOcrtext(result);
        ocrinfo.setTime(System.currentTimeMillis());

        DatabaseFactory.get(this).getOcrinfoDao().insert(ocrinfo);
    }


    /**
     * 解析返回来的json
     *
     * @param ocrString
     * @return
     */
    private String parserJson(String ocrString) {
        // Joins the "words" value of each words_result element and adds a newline after each one,
        // so [{"words":"A"},{"words":"B"}] gives "A\nB\n". Elements without "words" are skipped,
        // and malformed JSON logs a stack trace and returns whatever was gathered before the
        // error.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            JSONObject temp = new JSONObject(ocrString);
            if (temp.has("words_result")) {

                JSONArray array = temp.getJSONArray("words_result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject.has("words")) {
                            stringBuffer.append(jsonObject.getString("words"));
                            stringBuffer.append("\n");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }
}
