/*
 * Runs a camera screen that captures and crops card photos for recognition. onCreate fills the
 * parameter from the intent's "extra" bundle and inflates the layout, but the buttons, dialogs and
 * camera are only set up in initView once camera permission is held. In automatic mode a shared
 * timer keeps taking pictures while the preview is live; in manual mode the shutter, confirm and
 * cancel buttons do this instead. Both crop to the mask frame and pass the result to the
 * subclass's onPictureProcess. The timer, dialog callbacks and subclasses share mIDCardState,
 * statusPreview, lastStartTime and errorCode.
 */
package com.baidu.ai.base.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ai.base.R;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.camera.CameraListener;
import com.baidu.ai.base.camera.CameraProxy1;
import com.baidu.ai.base.dialog.IDDetectErrorDialog;
import com.baidu.ai.base.dialog.IDLoadingBackDialog;
import com.baidu.ai.base.dialog.IDLoadingFrontDialog;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;
import com.baidu.ai.base.listener.DialogDismissListener;
import com.baidu.ai.base.parameter.BaseParameter;
import com.baidu.ai.base.util.AutoTrigger;
import com.baidu.ai.base.util.ImageUtil;
import com.baidu.ai.base.util.MemoryLeakUtil;
import com.baidu.ai.base.util.UILog;
import com.baidu.ai.base.view.BioAlertDialog;
import com.baidu.ai.base.view.MaskView;
import com.baidu.ai.base.view.ScanLineView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基础的拍照识别页面activity。
 */
public abstract class BaseActivity<T extends BaseParameter> extends Activity {
    /**
     * The "what" of the self-repeating hint message; the handler removes pending messages with
     * this value before queuing the next one, so only one stays queued.
     */
    private static final int MESSAGE_TOKEN = 1024;
    /**
     * Delay in milliseconds between hint refreshes; the first hint is also sent this long after
     * initView finishes.
     */
    private static final int TOAST_DELAY = 1500;

    /**
     * Loading-dialog states for mIDCardState. startLoadingWithDelay and finishLoadingWithDelay
     * pick which dialog to show or dismiss from the loading values, and pictureTakenAndCrop drops
     * frames while either loading value is set.
     */
    protected static final int IDCARD_STATE_FRONT_START = 0;
    protected static final int IDCARD_STATE_FRONT_LOADING = 1;

    protected static final int IDCARD_STATE_BACK_START = 2;
    protected static final int IDCARD_STATE_BACK_LOADING = 3;

    /**
     * The bank card states are not read anywhere in this class.
     */
    protected static final int BANKCARD_STATE_FRONT_START = 4;
    protected static final int BANKCARD_STATE_FRONT_LOADING = 5;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only runs initView
     * when the result carries this code and a granted first entry.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 10000;
    private static final int REQUEST_PERMISSION_CODE_CAMERA = 0x01;

    protected Context mContext = this;
    private ViewGroup mContentView;
    private TextureView mPreviewView;
    private CameraProxy1 mCameraProxy;
    private MaskView mMaskView;
    private ScanLineView mlineView;
    private ImageView takePictureBtn;
    private ImageView cancelBtn;
    private ImageView confirmBtn;
    /**
     * True while the live preview is shown; the auto-take timer only fires a capture while it is
     * true. It is volatile because that check runs in the timer's task.
     */
    private volatile boolean statusPreview = true;
    private ImageView mTvTitleBack;
    private  ImageView mIvFlashLight;
    private TextView mTvInputPrompt;
    private ImageView mIvSideTipImg;
    public TextView mTvSideTipText;
    protected TextView mTvSideTipBottom;
    protected boolean isDebug = false;
    /**
     * The card images and the flag hasSurfaceDestory are not used in this class.
     */
    private boolean hasSurfaceDestory = false;
    protected DialogDismissListener dismissListener;
    protected Detect2TakePhotoListener detect2TakePhotoListener;
    protected String log;
    protected String[] tips;
    protected int type;
    protected long lastStartTime;
    private Bitmap snapShotBitmap;

    protected IDLoadingFrontDialog mFrontDialog;
    protected IDLoadingBackDialog mBackDialog;
    protected IDDetectErrorDialog mErrorDialog;

    /**
     * Milliseconds after lastStartTime before an automatic capture opens the error dialog instead
     * of being processed. doCropBitmap sets it to 5000 when isDebug is on and to 20000 otherwise.
     */
    protected int captureTimeout = 20 * 1000;
    private boolean isFlashOpen = false;

    protected int layoutId = R.layout.camera_view;
    /**
     * collectFinishFlag, once set to true, stops the auto-take timer from starting new captures
     * even while the preview is live.
     */
    protected volatile boolean collectFinishFlag = false;
    protected AtomicInteger hitOneCount = new AtomicInteger(0);

    private boolean isAuto;
    protected AtomicInteger mIDCardState;
    protected Bitmap frontBitmap;
    protected Bitmap frontOrigin;
    private BioAlertDialog permissionAlertDialog;

    /**
     * Starts null so that onDispatchCreate, which runs first in onCreate, can supply a subclass
     * instance; otherwise onCreate makes a plain BaseParameter.
     */
    protected T parameter;// 参数

    /**
     * 引擎方法请求参数
     * @param param
     */
    protected void setParameter(T param) {
        this.parameter = param;
    }

    protected T getParameter() {
        return this.parameter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra");

        // Called before any parameter is read, so the subclass can set its own parameter or
        // layoutId here and have them used below.
        onDispatchCreate(savedInstanceState);

        if(parameter == null) {
            parameter = (T)new BaseParameter();
        }
        // Without a bundle the parameter keeps whatever onDispatchCreate or the BaseParameter
        // constructor gave it, including its result image path.
        if(null != bundle) {
            parameter.setType(bundle.getInt("take_picture_type", 0));
            parameter.setMethod(bundle.getString("method", "reconginzeDriverCard"));
            parameter.setMaskType(bundle.getInt("mask_type"));
            parameter.setNoEdit(bundle.getInt("noEdit"));
            parameter.setNoInput(bundle.getInt("noInput"));
            parameter.setNoPhoto(bundle.getInt("noPhoto"));
            parameter.setNeedComplete(bundle.getInt("needComplete"));
            parameter.setBankCardKey(bundle.getString("bankCardKey"));
            parameter.setIdCardKey(bundle.getString("idCardKey"));
            parameter.setIdCardFigureKey(bundle.getString("idCardFigureKey"));
            parameter.setPermitCardKey(bundle.getString("permitCardKey"));
            parameter.setDriverCardKey(bundle.getString("driverCardKey"));
            parameter.setIdCardQualityKey(bundle.getString("idCardQualityKey"));
            parameter.setResultImagePath(mContext.getApplicationContext().getFilesDir() + "/output.jpg");
        }
        // Take-picture type 0 means automatic capture. Any other value leaves isAuto false, which
        // makes the shutter button visible in initView.
        if(parameter.getType() == 0) {
            isAuto = true;
        }
        // Mask type 2 starts on the back-side state; every other mask type starts on the
        // front-side state, including the two-sided flow.
        if (parameter.getMaskType() == 2) {
            mIDCardState = new AtomicInteger(IDCARD_STATE_BACK_START);
        } else {
            mIDCardState = new AtomicInteger(IDCARD_STATE_FRONT_START);
        }
        // The hint map must exist before the toast handler first runs, and init must inflate the
        // views before permission handling calls initView, which looks them up.
        initResultMapper();
        init();

        requestCameraPermission();
    }

    public void init() {
        // Inflates layoutId, so a subclass can change that field in onDispatchCreate to use
        // another layout with the same view ids.
        mContentView = (ViewGroup) View.inflate(mContext, layoutId, null);
        setContentView(mContentView);
        mPreviewView = (TextureView) findViewById(R.id.preview_view);
        //先隐藏，初始化视图时再显示
        mPreviewView.setVisibility(View.GONE);
    }

    /**
     * Runs only once camera permission is held, either directly from requestCameraPermission or
     * from the permission result. Everything that needs the camera or the views is wired here,
     * ending with the first hint message.
     */
    private void initView() {
        takePictureBtn = (ImageView) findViewById(R.id.take_picture_btn);
        cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
        confirmBtn = (ImageView) findViewById(R.id.confirm_btn);
        toggleActionBtns(false);

        mToastArea = findViewById(R.id.rim_ocr_idcard_toast);
        mToastImg = (ImageView) findViewById(R.id.rim_ocr_idcard_toast_warning);
        mToastText = (TextView) findViewById(R.id.rim_ocr_idcard_toast_text);

        previewSnapshot = (ImageView) findViewById(R.id.preview_snapshot);
        // The subclass's top view is added before tv_title is looked up, so the title can come
        // from that custom view.
        mContentView.addView(getCustomizedTopView());
        topTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitleBack = (ImageView) findViewById(R.id.tv_title_back);
        mIvFlashLight = (ImageView) findViewById(R.id.iv_flash_light);
        mIvSideTipImg = (ImageView) findViewById(R.id.iv_side_tip_img);
        mTvSideTipText = (TextView) findViewById(R.id.tv_side_tip_text);
        mTvSideTipBottom = (TextView) findViewById(R.id.tv_side_tip_bottom);
        // Tapping either tip text toggles isDebug. The next crop then shortens captureTimeout to
        // 5000 ms.
        mTvSideTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDebug = !isDebug;
            }
        });

        mTvSideTipBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDebug = !isDebug;
            }
        });
        mTvInputPrompt = (TextView) findViewById(R.id.tv_input_prompt);
        mPreviewView.setVisibility(View.VISIBLE);
        // The camera is opened only once the TextureView's surface exists. Making the view visible
        // above is what allows the surface to be created.
        mPreviewView.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        UILog.d("onSurfaceTextureAvailable", "w:" + width + ",h:" + height);
                        // The surface size is kept for doCropBitmap, which maps mask positions
                        // from view pixels to camera pixels.
                        layoutWidth = width;
                        layoutHeight = height;
                        mCameraProxy = new CameraProxy1(width, height);
                        try {
                            mCameraProxy.openCamera();
                            previewWidth = mCameraProxy.getCameraSize().width;
                            previewHeight = mCameraProxy.getCameraSize().height;
                            // Ratio of the view's aspect to the camera size's aspect. For example,
                            // a 1080x2160 surface with a 1920x1080 camera size gives
                            // 2160*1080/1080/1920 = 1.125; relayoutUi multiplies the scan-line
                            // height by this value.
                            coefficient = (float) height * previewHeight / width / previewWidth;
                            UILog.d("coefficient:" + coefficient);
                            relayoutUi();
                        } catch (RuntimeException e) {
                            // 相机权限打不开的时候
                            showPermissionDialog();
                            return;
                        }
                        mCameraProxy.setSurfaceTexture(surface);
                        mCameraProxy.startPreview();
                        // 非银行卡且自动拍照时，开始扫描线动画
                        if (parameter.getMaskType() != 3 && parameter.getType() != 1) {
                            mlineView.start();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        UILog.info("onSurfaceTextureDestroyed");
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
        // The mask and scan-line views are looked up after the surface listener is set. Their
        // first use inside that listener happens later, when the surface becomes available.
        mMaskView = (MaskView) findViewById(R.id.maskview);
        mlineView = (ScanLineView) findViewById(R.id.lineview);

        // 银行卡或是手动拍照的话，就不显示动画
        if (parameter.getMaskType() == 3 || parameter.getType() == 1) {
            mlineView.setVisibility(View.INVISIBLE);
        } else {
            mlineView.setVisibility(View.VISIBLE);
        }
        mFrontDialog = new IDLoadingFrontDialog(this);
        mBackDialog = new IDLoadingBackDialog(this);
        // In the two-sided flow, closing the front loading dialog returns to the preview, restarts
        // the scan line and camera preview in automatic mode, switches the mask to the back side
        // and resets the timeout clock. The dismiss listener is told in every mask type.
        mFrontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 正反面识别才做这个恢复动画
                if (parameter.getMaskType() == 0) {
                    returnToPreview(); // 恢复预览
                    if (parameter.getType() == 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mlineView != null) {
                                    mlineView.start();
                                    mlineView.setVisibility(View.VISIBLE);
                                    mCameraProxy.startPreview();
                                }
                            }
                        });
                    }
                    updateUI4Front2Back(); // 跟新UI，头像面识别成功之后将头像面图标变为国徽面图标等
                    lastStartTime = System.currentTimeMillis(); // 重新记录startime
                }
                // 此处添加dismisslistener的回调，用于调节流程
                if (dismissListener != null) {
                    dismissListener.onFrontDialogDismiss();
                }
            }
        });
        mBackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onBackDialogDismiss();
                }
            }
        });

        // noPhoto set to 1 hides the upload option in the error dialog; the upload listener then
        // finishes the activity instead of switching to photo mode.
        boolean hideUpload = (parameter.getNoPhoto() == 1);
        mErrorDialog = new IDDetectErrorDialog(this, hideUpload);
        mErrorDialog.setRescanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计代码
                if (parameter.getMaskType() == 3) {
                    // 银行卡识别
                    OCRManager.getInstance().onEvent(
                            "event_bank_card_scan_retry", "重新扫描");
                } else if (parameter.getMaskType() == 1) {
                    // 头像面
                    OCRManager.getInstance().onEvent(
                            "event_idcard_scan_retry_single_front", "重新扫描");
                } else if (parameter.getMaskType() == 2) {
                    // 国徽面
                    OCRManager.getInstance().onEvent(
                            "event_idcard_scan_retry_single_back", "重新扫描");
                } else if (parameter.getMaskType() == 0) {
                    // 双面
                    if (mIDCardState.get() == IDCARD_STATE_FRONT_START) {
                        OCRManager.getInstance().onEvent(
                                "event_idcard_scan_retry_double_front", "重新扫描");
                    } else if (mIDCardState.get() == IDCARD_STATE_BACK_START) {
                        OCRManager.getInstance().onEvent(
                                "event_idcard_scan_retry_double_back", "重新扫描");
                    }
                }
                // Rescanning resets the timeout clock, so pictureTakenAndCrop gets a full
                // captureTimeout before the error dialog can show again.
                lastStartTime = System.currentTimeMillis(); // 重新记录startime
            }
        });
        mErrorDialog.setUploadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no detect2TakePhotoListener set, the upload button does nothing.
                if (detect2TakePhotoListener != null) {
                    if (parameter.getNoPhoto() == 1) {
                        finish();
                    } else {
                        detect2TakePhotoListener.detect2TakePhoto();
                    }
                }
            }
        });

        if (!isAuto) {
            takePictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Manual capture stores the raw frame as the snapshot and moves to the confirm
                    // state; nothing is cropped until the confirm button is pressed.
                    takePicture(new CameraListener.TakePictureListener() {
                        @Override
                        public void onTakenPicture(Bitmap bitmap) {
                            pictureTaken(bitmap);
                            mCameraProxy.stopPreview();
                        }
                    });
                }
            });
            takePictureBtn.setVisibility(View.VISIBLE);
        } else {
            takePictureBtn.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPreview();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops the stored snapshot the same way as automatic frames; confirmAvailable
                // true tells the subclass the frame came from the confirm button.
                Bitmap bitmap = doCropBitmap(snapShotBitmap);
                onPictureProcess(bitmap,snapShotBitmap,true);
            }
        });
        mTvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计代码
                OCRManager.getInstance().onEvent(
                        "event_common_scan_cancel", "用户取消");
                finish();
            }
        });
        mIvFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFlashOpen = !isFlashOpen;
                refreshFlash();
            }
        });
        mTvInputPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bank card mode (mask type 3) hides the side tip image and text and shows the bottom tip
        // instead. The side image and text choose the front or back variant from the initial
        // state.
        toggleTopImgAndTxt(parameter.getMaskType() != 3);
        mTvSideTipBottom.setVisibility(parameter.getMaskType() == 3
                ? View.VISIBLE : View.GONE);
        mIvSideTipImg.setImageResource(mIDCardState.intValue() == IDCARD_STATE_FRONT_START
                ? R.drawable.rim_idcard_detect_front_tips_img : R.drawable.rim_idcard_detect_back_tips_img);
        mTvSideTipText.setText(mIDCardState.intValue() == IDCARD_STATE_FRONT_START
                ? "请将二代身份证头像正面朝上置入此框内" : "请将二代身份证国徽正面朝上置入此框内");
        switch (parameter.getMaskType()) {
            case 0:
                mMaskView.setMaskType(0);
                mMaskView.setTipString(parameter.getDefaultTip());
                break;
            case 1:
                mMaskView.setMaskType(1);
                mMaskView.setTipString(parameter.getDefaultTip());
                break;
            case 2:
                mMaskView.setMaskType(2);
                mMaskView.setTipString(parameter.getDefaultTip());
                break;
            case 3:
                mMaskView.setMaskType(3);
                mMaskView.setTipString(parameter.getDefaultTip());
                break;
            default:
                break;
        }
        // Only automatic mode starts the capture timer. It is restarted in returnToPreview and
        // onResume and cancelled in onPause and onDestroy.
        if (isAuto) {
            // 自动
            createAutoTakeTimer();
        }
        // Start of the capture timeout window checked in pictureTakenAndCrop.
        lastStartTime = System.currentTimeMillis(); // 记录starttime
        // 银行卡不发送toast消息
        if (parameter.getMaskType() != 3) {
            mUIHandler.sendEmptyMessageDelayed(MESSAGE_TOKEN, TOAST_DELAY); // 发送toast消息
        }
    }

    protected abstract View getCustomizedTopView();

    /**
     * Does nothing here; a subclass may override it to show a tip.
     */
    public void setTipString(String tip){};

    protected abstract void onDispatchCreate(@Nullable Bundle savedInstanceState);

    /**
     * Schedules a repeating task through AutoTrigger. Each run captures only while the preview is
     * live and collection has not finished, and then sends the frame through the timeout check and
     * crop path.
     */
    private void createAutoTakeTimer() {
        if (getParameter().getType() == 0) {
            AutoTrigger.createAutoTakeTimerTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        if (statusPreview && !collectFinishFlag) {
                            takePicture(new CameraListener.TakePictureListener() {
                                @Override
                                public void onTakenPicture(Bitmap bitmap) {
                                    pictureTakenAndCrop(bitmap);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void cancelAutoTakeTimer() {
        if (getParameter().getType() == 0) {
            AutoTrigger.cancelAutoTakeTimer();
        }
    }

    /**
     * Maps the mask frame from view pixels to camera-size pixels. For a mask enlarged to left 50
     * and top 268 on a 1080x1920 view, with camera size 1920x1080: left = round(1080*50/1080) =
     * 50, right = 1080-50 = 1030, top = round(1920*268/1920) = 268, bottom = round(268 +
     * 980*0.631) = 886.
     */
    private Bitmap doCropBitmap(Bitmap bitmap) {
        Rect cropRect = new Rect();
        Rect mskFrame = mMaskView.getMaskFrame();
        // The bitmap's height is passed as the width limit and its width as the height limit. In
        // the same way, x values below are scaled by previewHeight and y values by previewWidth.
        mskFrame = calculateRect(bitmap.getHeight(), bitmap.getWidth(), mskFrame);
        float xMarginRatio = ((float) mskFrame.left) / layoutWidth;
        cropRect.left = Math.round(previewHeight * xMarginRatio);
        // The right edge mirrors the left margin, so the crop is always centred horizontally. The
        // height comes from the width times 0.631, not from the mask's own height.
        cropRect.right = previewHeight - cropRect.left;
        float yMarginRatio = ((float) mskFrame.top) / layoutHeight;
        cropRect.top = Math.round(previewWidth * yMarginRatio);
        cropRect.bottom = Math.round(cropRect.top + cropRect.width() * 0.631f);

        UILog.d("cropRect:" + cropRect.left + "," + cropRect.top
                + "," + cropRect.right + "," + cropRect.bottom);
        Bitmap cropBitmap = ImageUtil.createCropBitmap(bitmap,
                cropRect.left, cropRect.top, cropRect.width(),
                cropRect.height(), new Matrix());
        if (isDebug) {
            captureTimeout = 5000;
        } else {
            captureTimeout = 20000;
        }
        return cropBitmap;
    }

    /**
     * Enlarges the frame by half of its left margin on each side and keeps the aspect ratio by
     * growing the height to match. Example: left 100, top 300, 880x555 gives new width 880+100 =
     * 980 and height about 618. The new left is 50 and the new top is about 268. If the result
     * would leave the bounds or shrink, the frame is returned unchanged.
     */
    private Rect calculateRect(int originWidth, int originHeight, Rect cropSrc) {
        Rect crop = new Rect(cropSrc);
        int captureScale = 50;
        int left = crop.left;
        int top = crop.top;
        int width = crop.width();
        int height = crop.height();
        // captureScale is fixed at 50, so this branch always runs; the check only guards a value
        // outside 1 to 100.
        if (captureScale > 0 && captureScale <= 100) {
            // 根据放大比例调整框大小
            float newWidth = (width + left * 2
                    * captureScale / 100);
            float widthRatio = newWidth / width;
            float newHeight = (height * widthRatio);

            // 当大于原始尺寸，不放大
            float newLeft = (left - left * captureScale / 100);
            float topRemain = ((newHeight - height) / 2);
            float newTop = (top - topRemain);
            if (newLeft < 0 || newTop < 0 || newWidth > originWidth
                    || newHeight > originHeight || newLeft > left
                    || newTop > top || newWidth < width || newHeight < height) {
                return crop;
            }
            // 等比放大裁剪框
            crop.left = (int) (newLeft);
            crop.top = (int) (newTop);
            crop.right = (int) (newLeft + newWidth);
            crop.bottom = (int) (newTop + newHeight);
        }

        return crop;
    }

    /**
     * Does nothing while the camera is not open, so isFlashOpen can change without the torch or
     * its icon following. Bank card mode uses its own icon set.
     */
    private void refreshFlash() {
        if (isCameraOpened()) {
            mCameraProxy.toggleFlash(isFlashOpen);
            if (isFlashOpen) {
                mIvFlashLight.setImageResource(parameter.getMaskType() == 3
                        ? R.drawable.rim_ocr_bankcard_camera_flashlight_on_btn : R.drawable.rim_idcard_detect_flashlight_on_btn);
            } else {
                mIvFlashLight.setImageResource(parameter.getMaskType() == 3
                        ? R.drawable.rim_ocr_bankcard_camera_flashlight_off_btn : R.drawable.rim_idcard_detect_flashlight_off_btn);
            }
        }
    }

    private void togglePreviewBtns(boolean isShow) {
        int v = isShow ? View.VISIBLE : View.GONE;
        takePictureBtn.setVisibility(v);
    }

    private void toggleActionBtns(boolean isShow) {
        int v = isShow ? View.VISIBLE : View.GONE;
        confirmBtn.setVisibility(v);
        cancelBtn.setVisibility(v);
    }

    private void toggleTopImgAndTxt(boolean isShow) {
        mIvSideTipImg.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTvSideTipText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the full frame for the confirm button and moves to the confirm state on the main
     * thread, since the picture callback may arrive off it.
     */
    private void pictureTaken(Bitmap bitmap) {
        snapShotBitmap = bitmap;
        UILog.info("takePictureSuccess");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraProxy.stopPreview();
                changeToAction(false);
            }
        });
    }

    private void pictureTakenAndCrop(Bitmap bitmap) {
        // Example: with captureTimeout 20000, a frame arriving 21 s after lastStartTime counts as
        // timed out.
        boolean isTimeOut = System.currentTimeMillis() - lastStartTime > captureTimeout;
        // While either loading dialog state is set, frames are ignored without a timeout check or
        // crop.
        if (mIDCardState.intValue() != IDCARD_STATE_FRONT_LOADING && mIDCardState.intValue() != IDCARD_STATE_BACK_LOADING) {
            boolean haveTakePhoto = parameter.getNoPhoto() != 1;
            boolean isBankCardMask = parameter.getMaskType() == 3;
            // A timeout shows the error dialog in every mask type except bank card mode with
            // noPhoto set to 1, where frames keep being processed.
            if (isTimeOut && (!isBankCardMask || (isBankCardMask && haveTakePhoto))) {
                // 超时就显示diaog
                startShowErrorDialog();
            } else {
                UILog.info("autoTakePictureSuccess");
                Bitmap cropBitmap = doCropBitmap(bitmap);
                onPictureProcess(cropBitmap,bitmap,false);
            }
        }
    }

    protected abstract void onPictureProcess(Bitmap cropBitmap, @Nullable Bitmap bitmap, boolean confirmAvailable);

    /**
     * isFromAlbum is always false in this class, so the preview is stopped and the flash switched
     * off. Clearing statusPreview makes the auto-take timer skip captures until returnToPreview.
     */
    private void changeToAction(boolean isFromAlbum) {
        toggleTopImgAndTxt(false);
        togglePreviewBtns(false);
        toggleActionBtns(true);
        // 拍照确认状态下隐藏扫描线
        mlineView.setVisibility(View.GONE);
        isFlashOpen = false;
        if (!isFromAlbum) {
            mCameraProxy.stopPreview();
            refreshFlash();
        }
        statusPreview = false;
    }

    /**
     * Undoes changeToAction: shows the shutter button in manual mode, hides the confirm buttons
     * and snapshot, forces the preview to restart, and re-arms the timer in automatic mode.
     */
    private void returnToPreview() {
        mIvSideTipImg.setVisibility(parameter.getMaskType() == 3
                ? View.INVISIBLE : View.VISIBLE);
        if(getParameter().getType() == 1) {
            togglePreviewBtns(true);
        }
        toggleActionBtns(false);
        mMaskView.setVisibility(View.VISIBLE);
        // 非银行卡且自动拍照时，需要显示扫描线
        if(parameter.getMaskType() != 3 && parameter.getType() != 1) {
            mlineView.setVisibility(View.VISIBLE);
        }
        previewSnapshot.setVisibility(View.GONE);
        mCameraProxy.startPreviewForce();
        mPreviewView.setVisibility(View.VISIBLE);

        statusPreview = true;
        if (isAuto) {
            createAutoTakeTimer();
        }
    }

    @Override
    public void onBackPressed() {
        // From the confirm state, back returns to the live preview instead of leaving the screen.
        if (statusPreview) {
            super.onBackPressed();

            // 统计代码
            OCRManager.getInstance().onEvent("event_common_scan_cancel", "用户取消");
        } else {
            returnToPreview();
        }
    }

    @Override
    protected void onPause() {
        // The flash is switched off before the camera is closed, because refreshFlash only acts
        // while the camera is still open.
        if (mPreviewView != null && isCameraOpened()) {
            isFlashOpen = false;
            refreshFlash();
            cancelAutoTakeTimer();
            mCameraProxy.closeCamera();
        }
        UILog.info("activity pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resume only restarts the preview when a camera proxy exists, that is after the surface
        // has been available at least once; otherwise the surface listener opens the camera.
        if (mPreviewView != null && mCameraProxy != null) {
            UILog.info("activity resume");
            if (isAuto) {
                createAutoTakeTimer();
            }
            mCameraProxy.startPreview();
            statusPreview = true;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mlineView != null) {
            mlineView.stop();
            mlineView = null;
        }

        // Pending hints and posted runnables are removed before the handler is cleared, so the
        // self-repeating hint message stops.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }

        // AutoTrigger timers are cancelled directly here, without the automatic-mode check that
        // cancelAutoTakeTimer applies.
        AutoTrigger.cancelAutoFocusTimer();
        AutoTrigger.cancelAutoTakeTimer();

        // 释放持有的context，防止泄露
        MemoryLeakUtil.fixLeak(mContext);
        super.onDestroy();
    }

    /**
     * Switches the mask to the back side. The side image and text follow mIDCardState, so they
     * show the back variant unless the state is still IDCARD_STATE_FRONT_START.
     */
    private void updateUI4Front2Back() {
        mMaskView.setMaskType(2);
        mMaskView.setTipString(parameter.getDefaultTip());
        mMaskView.invalidate();
        mIvSideTipImg.setImageResource(mIDCardState.intValue() == IDCARD_STATE_FRONT_START
                ? R.drawable.rim_idcard_detect_front_tips_img : R.drawable.rim_idcard_detect_back_tips_img);
        mTvSideTipText.setText(mIDCardState.intValue() == IDCARD_STATE_FRONT_START
                ? "请将二代身份证头像正面朝上置入此框内" : "请将二代身份证国徽正面朝上置入此框内");
    }

    /**
     * Hint codes for errorCode; toastUI looks up their texts in resultMapper.
     */
    public static final int IDCARD_NORMAL = 0;
    /**
     * 非身份证区域
     */
    public static final int IDCARD_WRONG_LOCATION = 1;
    /**
     * 模糊
     */
    public static final int IDCARD_BLURRED = 2;
    /**
     * 曝光过度
     */
    public static final int IDCARD_OVER_EXPOSURE = 3;
    /**
     * 应拍照方向不正确
     */
    public static final int IDCARD_REVERSED_SIDE = 4;
    /**
     * 抖动
     */
    public static final int IDCARD_MOVING = 5;
    /**
     * 非居中，图片太小
     */
    public static final int IDCARD_TOO_SMALL = 6;
    /**
     * 身份证边缘不完整
     */
    public static final int IDCARD_INCOMPLETE = 7;

    protected Map<Integer, String> resultMapper;

    /**
     * The negative codes, 6 and 7 all map to the same edge-alignment hint. Code 0 maps to an empty
     * string, so it hides the hint.
     */
    public void initResultMapper() {
        resultMapper = new HashMap<Integer, String>();
        resultMapper.put(-1, "请将身份证边缘对齐扫描框");
        resultMapper.put(-2, "请将身份证边缘对齐扫描框");
        resultMapper.put(-3, "请将身份证边缘对齐扫描框");
        resultMapper.put(-4, "请将身份证边缘对齐扫描框");
        resultMapper.put(-7, "请将身份证边缘对齐扫描框");
        resultMapper.put(-8, "请将身份证边缘对齐扫描框");
        resultMapper.put(-9, "请将身份证边缘对齐扫描框");
        resultMapper.put(-10, "请将身份证边缘对齐扫描框");
        resultMapper.put(IDCARD_NORMAL, "");
        resultMapper.put(IDCARD_WRONG_LOCATION, "请将身份证移入框内");
        resultMapper.put(IDCARD_BLURRED, "对准焦点，避免出现模糊");
        resultMapper.put(IDCARD_OVER_EXPOSURE, "调整角度，避免出现反光");
        resultMapper.put(IDCARD_REVERSED_SIDE, "请将身份证前后反转再进行识别");
        resultMapper.put(IDCARD_MOVING, "保持手机平稳，避免出现抖动");
        resultMapper.put(IDCARD_TOO_SMALL, "请将身份证边缘对齐扫描框");
        resultMapper.put(IDCARD_INCOMPLETE, "请将身份证边缘对齐扫描框");
    }

    /**
     * Latest recognition result, read by the main-thread hint loop every TOAST_DELAY ms; volatile
     * so a value written on another thread is seen.
     */
    protected volatile int errorCode = IDCARD_NORMAL;
    private TextView mToastText;

    private ImageView mToastImg;
    private View mToastArea;

    /**
     * Each message redraws the hint for the current errorCode and queues the next one, so hints
     * refresh every 1500 ms until the activity is finishing.
     */
    protected Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mUIHandler.removeMessages(MESSAGE_TOKEN);
            if (!isFinishing()) {
                toastUI(errorCode);
                mUIHandler.sendEmptyMessageDelayed(MESSAGE_TOKEN, TOAST_DELAY);
            }
        }
    };

    private void toastUI(int errorCode) {
        // Code 4 replaces the mapped text with a side-specific one from mIDCardState. A code
        // missing from the map gives null, which TextUtils.isEmpty treats as empty and so hides
        // the hint.
        String toastText = (errorCode == IDCARD_NORMAL)
                ? "" : resultMapper.get(errorCode);
        if (errorCode == IDCARD_REVERSED_SIDE) {
            toastText = mIDCardState.intValue() == IDCARD_STATE_FRONT_START
                    ? "请将身份证切换至头像面" : "请将身份证切换至国徽面";
        }
        if (!TextUtils.isEmpty(toastText)) {
            mToastArea.setVisibility(View.VISIBLE);
            mToastText.setText(toastText);
        } else {
            mToastArea.setVisibility(View.GONE);
            mToastText.setText("");
            mToastImg.clearAnimation();
        }
    }

    /**
     * Stops the scan line and camera preview at once, then after the delay shows the loading
     * dialog for the current loading state. This is skipped if the activity is finishing or the
     * error dialog is already up.
     */
    protected void startLoadingWithDelay(long delay) {
        // 停止线的动画，以及相机预览
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mlineView != null) {
                    mlineView.stop();
                    mlineView.setVisibility(View.GONE);
                    mCameraProxy.stopPreview();
                }
            }
        });
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || mErrorDialog.isShowing()) {
                    return;
                }
                switch (mIDCardState.intValue()) {
                    case IDCARD_STATE_FRONT_LOADING:
                        if (!mFrontDialog.isShowing()) {
                            mFrontDialog.show();
                        }
                        break;
                    case IDCARD_STATE_BACK_LOADING:
                        if (!mBackDialog.isShowing()) {
                            mBackDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, delay);
    }

    /**
     * 按照延迟开始去除loading UI
     *
     * @param delay 毫秒
     */
    protected void finishLoadingWithDelay(long delay) {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // In the front loading state, mask type 1 closes with the done delay and mask type
                // 0 closes normally, which sets off the switch to the back side. Otherwise control
                // falls through to the back dialog case.
                switch (mIDCardState.intValue()) {
                    case IDCARD_STATE_FRONT_LOADING:
                        if (mFrontDialog.isShowing()
                                && (parameter.getMaskType() == 1)) {
                            mFrontDialog.dismissWithDoneDelay(200);
                            return;
                        }
                        if (mFrontDialog.isShowing()
                                && (parameter.getMaskType() == 0)) {
                            mFrontDialog.dismissWithDelay(200);
                            return;
                        }
                        // 国徽识别中
                    case IDCARD_STATE_BACK_LOADING:
                        if (mBackDialog.isShowing()) {
                            mBackDialog.dismissWithDelay(200);
                        }
                        break;
                    // 没有处于loading状态时不处理
                    default:
                        return;
                }
            }
        }, delay);
    }

    /**
     * Shows the error dialog after 500 ms and closes any loading dialog first. isShowing is
     * checked again when the runnable runs, because several timed-out frames may each post one.
     */
    protected void startShowErrorDialog() {
        if (!mErrorDialog.isShowing()) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finishLoadingWithDelay(0);
                        if (!mErrorDialog.isShowing()) {
                            mErrorDialog.show();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * 相机拍照入口
     * @param listener
     */
    public void takePicture(final CameraListener.TakePictureListener listener) {
        // Before the surface is available there is no proxy, so the request is dropped and the
        // listener is never called.
        if (mCameraProxy != null) {
            mCameraProxy.takePicture(new CameraListener.TakePictureListener() {
                @Override
                public void onTakenPicture(Bitmap bitmap) {
                    listener.onTakenPicture(bitmap);
                }
            });
        }
    }

    public boolean isCameraOpened() {
        // The camera counts as open when the proxy reports a status above zero; refreshFlash and
        // onPause depend on this.
        return mCameraProxy != null && mCameraProxy.getStatus() > 0;
    }

    protected abstract void initMode();

    private float coefficient;
    private int layoutWidth;
    private int layoutHeight;
    private int previewWidth;
    private int previewHeight;
    private ImageView previewSnapshot;
    public TextView topTitle;

    /**
     * Sets the scan-line height to its width times parameter ratio times coefficient. For example,
     * 900 wide with ratio 0.63 and coefficient 1.125 gives 638. The mask frame is then set to the
     * line's position relative to the preview, with that size, and later crops are based on it.
     */
    public void relayoutUi() {
        float ratio = parameter.getRatio();
        ViewGroup.LayoutParams lp = mlineView.getLayoutParams();
        lp.width = mlineView.getWidth();
        lp.height = Math.round(lp.width * ratio * coefficient);
        mlineView.setLayoutParams(lp);
        mlineView.requestLayout();
        UILog.d("扫描线", "mlineView.getWidth():"
                + mlineView.getWidth() + ",mlineView.getHeight():" + mlineView.getHeight());
        int[] scan = new int[2];
        int[] preview = new int[2];
        Rect mFocusViewRect = new Rect();
        mlineView.getLocationOnScreen(scan);
        mPreviewView.getLocationOnScreen(preview);
        mFocusViewRect.left = scan[0] - preview[0];
        mFocusViewRect.right = mFocusViewRect.left + lp.width;
        mFocusViewRect.top = scan[1] - preview[1];
        mFocusViewRect.bottom = mFocusViewRect.top + lp.height;
        mMaskView.getMaskFrame().set(mFocusViewRect);
        mMaskView.invalidate();
    }

    public void requestCameraPermission() {
        // Below API 23 the camera permission is granted at install time, so the views are set up
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasCameraPermission = (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
            if (hasCameraPermission) {
                initView();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
            }
        } else {
            initView();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with another code or with empty grants, as when the request is cancelled, also
        // shows the permission dialog.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA &&
                grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else {
                showPermissionDialog();
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Returns the app's display label, or null if any step throws.
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(
                    packageManager).toString();
        } catch (Throwable t) {
        }
        return appName;
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled, so its only button, which
     * finishes the activity, is the way out.
     */
    private void showPermissionDialog() {
        if (permissionAlertDialog == null) {
            permissionAlertDialog = new BioAlertDialog(BaseActivity.this);
            permissionAlertDialog.setTitleMsg("权限申请");
            permissionAlertDialog.setTitleVisible(true);
            String dialogMsg = String.format("请在 设置-应用-%s-权限 中开启相机权限，以正常使用OCR功能", getAppName(this));
            permissionAlertDialog.setDialogMsg(dialogMsg);
            permissionAlertDialog.setNeutralBtn("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionAlertDialog.dismiss();
                    finish();
                }
            });
        }
        permissionAlertDialog.setCancelable(false);
        if (!isFinishing() && !permissionAlertDialog.isShowing()) {
            permissionAlertDialog.show();
        }
    }
}
