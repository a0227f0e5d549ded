/*
 * Shows identity-card OCR results. It takes a list of CardBean images from the launching intent
 * and draws the chosen image into an OCRImageView, which starts collapsed above an editable text
 * box. It then either shows text passed in by the caller or runs recognition through
 * RecognizeService. One card is handled by a single callback. Two cards are recognized one after
 * the other through chained listeners, and the last listener joins the texts front side first and
 * stores them as an Ocrinfo row. The ocrString and cardList fields carry results between these
 * callbacks, and the bottom buttons toggle the image, copy the text or send it to the system share
 * sheet.
 */
package com.lorreza.ocr.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.lorreza.ocr.bean.CardBean;
import com.lorreza.ocr.db.DatabaseFactory;
import com.lorreza.ocr.db.Ocrinfo;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.view.CommonProgressView;
import com.lorreza.ocr.view.OCRImageView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCRForIDCardActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_TYPE = "type";
    public static final String KEY_PATH = "path";
    /**
     * Intent extra holding text that was already recognized; when it is present no recognition
     * call is made and the text is shown directly.
     */
    public static final String KEY_OCRSTRING = "ocrstring";
    /**
     * Intent extra holding a serializable collection of CardBean; onCreate needs it, because
     * addAll on a missing (null) collection throws NullPointerException.
     */
    public static final String KEY_IDCARD = "idcard";

    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private static final int PHOTO_SELECT_PIC = 14;
    private static final int REQ_CROP = 873;

    LinearLayout ocr_img_root;
    TextView text_size;
    ImageView text_size_jia, text_size_jian;
    View ocr_check, ocr_copy, ocr_share;
    ImageView ocr_check_image;
    TextView ocr_check_text;
    OCRImageView ocrImageView;
    EditText ocr_get_text;
    Uri outUri;
    /**
     * Pixel height of the image panel when it is expanded; set once in onCreate before initView
     * builds the OCRImageView with it.
     */
    private int imageHeight;

    /**
     * Text shown in the edit box; it comes from the intent or from the recognition listeners,
     * which replace it with their result.
     */
    String ocrString = "";
    /**
     * Cards to recognize, in order; recognizeImg handles one or two entries, and type 0 marks a
     * front side while any other type is treated as the back.
     */
    ArrayList<CardBean> cardList = new ArrayList<>();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView assigned the view.
        if (ocrImageView != null) {
            ocrImageView.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_layout);
        cardList.addAll((Collection<? extends CardBean>) getIntent().getSerializableExtra(KEY_IDCARD));
        Log.i("xcf", "--------------cardlist.size:" + cardList.size());
        ocrString = getIntent().getStringExtra(KEY_OCRSTRING);
        // Takes the smaller of 300dp and half the screen height left after 88dp, so the image
        // never uses more than half of that height; e.g. if those convert to 900px and 264px on a
        // 1920px-high screen, the result is min(900, (1920-264)/2 = 828) = 828.
        imageHeight = min(UiUtil.dp2px(Myapp.mContext, 300), (Myapp.getmSHeight() - UiUtil.dp2px(this, 88)) / 2);
        initView();
        initBottom();
        // An empty ocrString means a fresh scan, so recognition runs; otherwise the stored text is
        // restored and no service call is made.
        if (UiUtil.isStringNull(ocrString)) {
            CommonProgressView.showProgressDialog(this, null, R.string.loading_ocr1);
            // The image load and the start of recognition are posted to run one second later,
            // while the progress dialog is already showing.
            ocr_img_root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cardList.isEmpty()) {
                        // Picks the path of the last card with type 0 (the front) and falls back
                        // to the first card; e.g. types [1, 0] select index 1, and types [1, 1]
                        // select index 0.
                        String tempPath = cardList.get(0).getPath();
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).getType() == 0) {
                                tempPath = cardList.get(i).getPath();
                            }
                        }
                        // The bitmap is requested at two-thirds of the screen width and height,
                        // which bounds its size before it is drawn on the canvas.
                        Bitmap bitmap = UiUtil.getBitmap(tempPath, Myapp.getmSWidth() * 2 / 3, Myapp.getmSHeight() * 2 / 3);
                        ocrImageView.setImgToCanvas(bitmap);
                        recognizeImg();
                    }
                }
            }, 1000);
        } else {
            if (!cardList.isEmpty()) {
                // Uses the same front-first image choice as the delayed branch, but here the known
                // text goes straight into the edit box.
                String tempPath = cardList.get(0).getPath();
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).getType() == 0) {
                        tempPath = cardList.get(i).getPath();
                    }
                }
                Bitmap bitmap = UiUtil.getBitmap(tempPath, Myapp.getmSWidth() * 2 / 3, Myapp.getmSHeight() * 2 / 3);
                ocrImageView.setImgToCanvas(bitmap);
                ocr_get_text.setText(ocrString);
            }
        }
    }

    /**
     * Returns the smaller of the two values; on a tie it returns v1, which equals v2 anyway.
     */
    private int min(int v1, int v2) {
        if (v1 > v2) return v2;
        return v1;
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.ocr_loupe_card);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ocr_img_root = (LinearLayout) findViewById(R.id.ocr_img_root);
        ocr_get_text = (EditText) findViewById(R.id.ocr_get_text);
        // The image view is built in code at full screen width and imageHeight and starts GONE, so
        // the panel stays collapsed until the check button is tapped.
        ocrImageView = new OCRImageView(this, Myapp.getmSWidth(), imageHeight, null);
        ocrImageView.setVisibility(View.GONE);
        // Removes any views the layout placed in the root, so it holds only this OCRImageView.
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
        // getTextSize reports pixels, so the label shows the current size in px cut to an int;
        // e.g. 42.0 shows "42".
        text_size.setText("" + (int) ocr_get_text.getTextSize());
    }

    private void initBottom() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_size_jian:
                // Size changes are in raw pixels, one pixel per tap, which matches the px value
                // that setTextSizeStr shows.
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ocr_get_text.getTextSize() - 1);
                setTextSizeStr();
                break;
            case R.id.text_size_jia:
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ocr_get_text.getTextSize() + 1);
                setTextSizeStr();
                break;
            case R.id.ocr_check:
                // Toggles the image panel. Hiding sets the root height to 0 and greys the button;
                // showing restores imageHeight and turns the button blue. The view starts GONE, so
                // the first tap expands it.
                if (ocrImageView.isShown()) {
                    ocr_img_root.getLayoutParams().height = UiUtil.dp2px(this, 0);
                    ocrImageView.setVisibility(View.GONE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_black);
                    ocr_check_text.setTextColor(0xff333333);
                } else {
                    ocr_img_root.getLayoutParams().height = imageHeight;
                    ocrImageView.setVisibility(View.VISIBLE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_blue);
                    ocr_check_text.setTextColor(0xff0aa1ed);
                }
                break;
            case R.id.ocr_copy:
                String str = ocr_get_text.getText().toString();
                // Only non-empty text is copied; otherwise a different toast reports that there is
                // nothing to copy.
                if (!UiUtil.isStringNull(str)) {
                    //得到剪贴板管理器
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
                // Sends the edited text, not the raw service result, through a chooser of
                // ACTION_SEND text/plain targets; empty text shows a toast instead.
                if (!UiUtil.isStringNull(str1)) {
                    //调用系统分享
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, str1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享到"));
                } else {
                    Toast.makeText(this, R.string.ocr_copy_toast2, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void recognizeImg() {
        // Shows the progress dialog again; each path below dismisses it only after the last result
        // arrives, or at once when the list is empty.
        CommonProgressView.showProgressDialog(this, null, R.string.loading_ocr1);
        int max = cardList.size();
        if (max < 1) {
            CommonProgressView.dismissProgressDialog();
        } else if (max == 1) {
            CardBean bean = cardList.get(0);
            // Type 0 selects front-side recognition; any other value uses the back-side call.
            if (bean.getType() == 0) {
                //识别正面
                RecognizeService.recIDCardFront(this, bean.getPath(), new MyOneListener(bean));
            } else {
                //识别反面
                RecognizeService.recIDCardBack(this, bean.getPath(), new MyOneListener(bean));
            }
        } else if (max == 2) {
            CardBean bean = cardList.get(0);
            if (bean.getType() == 0) {
                //识别正面
                RecognizeService.recIDCardFront(this, bean.getPath(), new MyTwoListener(bean));
            } else {
                //识别反面
                RecognizeService.recIDCardBack(this, bean.getPath(), new MyTwoListener(bean));
            }
        }

    }

    /**
     * Handles the single-card case: it stores the result on the card, shows it and closes the
     * dialog; unlike the two-card path, nothing is written to the database.
     */
    class MyOneListener implements RecognizeService.ServiceListener {

        CardBean bean;

        MyOneListener(CardBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResult(String result) {
            bean.setCardInfo(result);
            ocrString = bean.getCardInfo();
            ocr_get_text.setText(ocrString);
            CommonProgressView.dismissProgressDialog();
        }
    }

    /**
     * First step of the two-card chain: it stores the first card's result, then starts recognition
     * of cardList index 1 with MySecondListener, and leaves the progress dialog open between the
     * two requests.
     */
    class MyTwoListener implements RecognizeService.ServiceListener {

        CardBean bean;

        MyTwoListener(CardBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResult(String result) {
            Log.i("xcf", "--------MyTwoListener-----------result:" + result);
            bean.setCardInfo(result);
            CardBean tempBean = cardList.get(1);
            if (tempBean.getType() == 0) {
                //识别正面
                RecognizeService.recIDCardFront(OCRForIDCardActivity.this, tempBean.getPath(), new MySecondListener(tempBean));
            } else {
                //识别反面
                RecognizeService.recIDCardBack(OCRForIDCardActivity.this, tempBean.getPath(), new MySecondListener(tempBean));
            }
        }
    }

    /**
     * Last step of the two-card chain, run once both cards hold results; it builds the combined
     * text, saves it and closes the dialog.
     */
    class MySecondListener implements RecognizeService.ServiceListener {

        CardBean bean;

        MySecondListener(CardBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResult(String result) {
            Log.i("xcf", "--------MySecondListener-----------result:" + result);
            bean.setCardInfo(result);
            CardBean tempBean = null;
            // Puts the front side's text first: if index 0 has type 0 the order is 0 then 1,
            // otherwise 1 then 0; e.g. the list [back, front] gives front text followed by back
            // text.
            if (cardList.get(0).getType() == 0) {
                tempBean = cardList.get(0);
                ocrString = cardList.get(0).getCardInfo() + cardList.get(1).getCardInfo();
            } else {
                tempBean = cardList.get(1);
                ocrString = cardList.get(1).getCardInfo() + cardList.get(0).getCardInfo();
            }
            Log.i("xcf", "--------MySecondListener-----------ocrString:" + ocrString);
            if (tempBean != null) {
                // The combined text replaces the chosen card's own info. That card's image path is
                // what the new Ocrinfo row points to, and the row is stamped with the current
                // time.
                tempBean.setCardInfo(ocrString);
                //保存数据库
                Ocrinfo info = new Ocrinfo();
                info.setImgurl(tempBean.getPath());
                info.setOcrtext(ocrString);
                info.setTime(System.currentTimeMillis());
                DatabaseFactory.get(OCRForIDCardActivity.this).getOcrinfoDao().insert(info);
            }
            ocr_get_text.setText(ocrString);
            CommonProgressView.dismissProgressDialog();
        }
    }

    /**
     * Collects the "words" string of each entry in a "words_result" array, one per line; e.g.
     * {"words_result":[{"words":"A"},{"words":"B"}]} yields "A\nB\n".
     */
    private String parserJson(String ocrString) {
        StringBuffer buffer = new StringBuffer();
        try {
            JSONObject object = new JSONObject(ocrString);
            if (object.has("words_result")) {
                JSONArray array = object.getJSONArray("words_result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        if (temp.has("words")) {
                            buffer.append(temp.getString("words"));
                            buffer.append("\n");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the method returns the text gathered before the
            // failure, or an empty string.
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
