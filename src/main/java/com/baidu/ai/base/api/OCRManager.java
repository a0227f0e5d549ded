/*
 * Entry point for starting a scan. accessService checks the request map, reads the options for the
 * chosen method, keeps the caller's ServiceCallBack, and starts the matching activity by class
 * name with the options in an "extra" bundle. Scan activities report back through onEvent and
 * onResult on the single instance, which forward to the stored callback. One callback is kept at a
 * time: a new request replaces it, and a result or cancel event clears it, so later reports are
 * dropped. All three entry methods are synchronized on the instance.
 */
package com.baidu.ai.base.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.ai.base.util.LogUtil;

import java.util.Map;

public class OCRManager {

    public static final String TAG = "OCRManager";

    /**
     * Null means no scan is waiting for output; each accepted request overwrites the previous
     * caller.
     */
    private ServiceCallBack serviceCallBack;

    private OCRManager() {

    }

    /**
     * The instance is built when Holder first loads, on the first getInstance call, and class
     * loading makes that happen once.
     */
    private static final class Holder {
        private static final OCRManager instance = new OCRManager();
    }

    public static OCRManager getInstance() {
        return Holder.instance;
    }

    public String getVersion() {
        return OCREnvironment.SDK_VERSION;
    }

    /**
     * Delivers a result only once. The callback is cleared right after, so a second call, or one
     * with no pending request, does nothing.
     */
    public synchronized void onResult(Map<String,String> mapResult,String resultLog) {
        if(serviceCallBack != null) {
            serviceCallBack.onResult(mapResult,resultLog);
            serviceCallBack = null;
        }
    }

    /**
     * Events are forwarded without ending the session, except the cancel event, after which no
     * result reaches the caller.
     */
    public synchronized void onEvent(String event, String resultLog) {
        if(serviceCallBack != null) {
            serviceCallBack.onEvent(event, resultLog);
            if("event_common_scan_cancel".equals(event)) {
                serviceCallBack = null;
            }
        }
    }

    public synchronized void accessService(Context context, Map<String,Object> mapParam,ServiceCallBack callBack) {
        // A null context, map or callback, or a map without the method key, makes the call return
        // silently without touching the callback. An unrecognised method value does the same.
        if(context != null && mapParam != null && callBack != null &&
                mapParam.containsKey(BaiduOCR.METHOD_NAME_KEY)) {
            // The value under the method key must be non-null. Its toString() form picks the
            // branch, so any object that prints as a method name works.
            Object methodKey = mapParam.get(BaiduOCR.METHOD_NAME_KEY);
            if(methodKey.toString().equals(BaiduOCR.RECONGNIZE_BANKCARD)) {
                // The key stays empty when absent; otherwise the value's toString() form is passed
                // on, so non-string values are accepted.
                String bankcardKey = "";
                if(mapParam.containsKey(BaiduOCR.BANKCARD_KEY)) {
                    Object bankcardObj = mapParam.get(BaiduOCR.BANKCARD_KEY);
                    bankcardKey = bankcardObj.toString();
                }
                // Every numeric option follows one rule: an Integer is used as is and a String is
                // parsed. A parse failure is logged and leaves 0, and any other type is ignored
                // and leaves 0. For example 1 and "1" give 1, "yes" gives 0 with a log line, and
                // 1L gives 0.
                int noEdit = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_EDIT)) {
                    Object editObj = mapParam.get(BaiduOCR.OCR_NO_EDIT);
                    if(editObj instanceof Integer) {
                        noEdit = (int)editObj;
                    } else if(editObj instanceof String) {
                        try {
                            noEdit = Integer.parseInt((String)editObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noEdit parse error");
                        }
                    }
                }
                int noInput = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_INPUT)) {
                    Object noInputObj = mapParam.get(BaiduOCR.OCR_NO_INPUT);
                    if(noInputObj instanceof Integer) {
                        noInput = (int)noInputObj;
                    } else if(noInputObj instanceof String) {
                        try {
                            noInput = Integer.parseInt((String)noInputObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noInput parse error");
                        }
                    }
                }
                int noPhoto = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_PHOTO)) {
                    Object noPhotoObj = mapParam.get(BaiduOCR.OCR_NO_PHOTO);
                    if(noPhotoObj instanceof Integer) {
                        noPhoto = (int)noPhotoObj;
                    } else if(noPhotoObj instanceof String) {
                        try {
                            noPhoto = Integer.parseInt((String)noPhotoObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noPhoto parse error");
                        }
                    }
                }
                // The callback is stored and told the scan started before the activity lookup. If
                // the lookup fails, the caller gets the cancel event, which ends its registration.
                this.serviceCallBack = callBack;
                this.serviceCallBack.onEvent("event_common_scan_start","扫描开始");
                try {
                    // The activity is resolved by name, so this class holds no compile-time
                    // reference to it. If the class is not in the app, ClassNotFoundException is
                    // caught, logged and reported as the cancel event, and no screen opens.
                    Intent intent = new Intent(context, Class.forName("com.baidu.ai.bank.OCRBankCardActivity"));
                    Bundle bundle= new Bundle();
                    bundle.putString(BaiduOCR.BANKCARD_KEY,bankcardKey);
                    // take_picture_type is 0 here, while OCRBankCardActivity sends 1 when it hands
                    // over to manual capture. mask_type is fixed at 3, the same value that
                    // hand-over uses.
                    bundle.putInt("take_picture_type",0);
                    bundle.putInt("mask_type", 3);
                    bundle.putInt(BaiduOCR.OCR_NO_EDIT,noEdit);
                    bundle.putInt(BaiduOCR.OCR_NO_INPUT,noInput);
                    bundle.putInt(BaiduOCR.OCR_NO_PHOTO,noPhoto);
                    intent.putExtra("extra",bundle);
                    context.startActivity(intent);
                } catch(ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG,"bankcard activity call fail");
                    onEvent("event_common_scan_cancel","bankcard activity call fail");
                }
                return;
            } else if(methodKey.toString().equals(BaiduOCR.RECONGNIZE_IDCARD)) {
                String idcardKey = "";
                if(mapParam.containsKey(BaiduOCR.IDCARD_QUALITY_KEY)) {
                    Object idcardObj = mapParam.get(BaiduOCR.IDCARD_QUALITY_KEY);
                    idcardKey = idcardObj.toString();
                }
                // The side option becomes mask_type, which IDcardCardActivity reads back. Values
                // outside 0 to 2 fall back to 0, so 5 or "-1" give 0. The range check runs only
                // when the key is present; an absent key already means 0.
                int maskType = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_IDCARD_SIDE_KEY)) {
                    Object maskObj = mapParam.get(BaiduOCR.OCR_IDCARD_SIDE_KEY);
                    if(maskObj instanceof Integer) {
                        maskType = (int)maskObj;
                    } else if(maskObj instanceof String) {
                        try {
                            maskType = Integer.parseInt((String)maskObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"side parse error");
                        }
                    }
                    if(maskType < 0 || maskType > 2) {
                        maskType = 0;
                    }
                }
                // needComplete follows the same Integer-or-String rule as the other options. It
                // has no range check and is forwarded as given.
                int needComplete = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_IDCARD_NEED_COMPLETE)) {
                    Object needObj = mapParam.get(BaiduOCR.OCR_IDCARD_NEED_COMPLETE);
                    if(needObj instanceof Integer) {
                        needComplete = (int)needObj;
                    } else if(needObj instanceof String) {
                        try {
                            needComplete = Integer.parseInt((String)needObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noEdit parse error");
                        }
                    }
                }
                int noEdit = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_EDIT)) {
                    Object editObj = mapParam.get(BaiduOCR.OCR_NO_EDIT);
                    if(editObj instanceof Integer) {
                        noEdit = (int)editObj;
                    } else if(editObj instanceof String) {
                        try {
                            noEdit = Integer.parseInt((String)editObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noEdit parse error");
                        }
                    }
                }
                int noPhoto = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_PHOTO)) {
                    Object photoObj = mapParam.get(BaiduOCR.OCR_NO_PHOTO);
                    if(photoObj instanceof Integer) {
                        noPhoto = (int)photoObj;
                    } else if(photoObj instanceof String) {
                        try {
                            noPhoto = Integer.parseInt((String)photoObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noPhoto parse error");
                        }
                    }
                }
                // Same order as the bank card branch: registration and the start event come before
                // the activity lookup.
                this.serviceCallBack = callBack;
                this.serviceCallBack.onEvent("event_common_scan_start","扫描开始");
                try {
                    Intent intent = new Intent(context, Class.forName("com.baidu.ai.idcard.OCRIDCardDetectUIActivity"));
                    Bundle bundle= new Bundle();
                    bundle.putString(BaiduOCR.IDCARD_QUALITY_KEY,idcardKey);
                    bundle.putInt("take_picture_type",0);
                    bundle.putInt("mask_type",maskType);
                    bundle.putInt(BaiduOCR.OCR_IDCARD_NEED_COMPLETE,needComplete);
                    bundle.putInt(BaiduOCR.OCR_NO_EDIT,noEdit);
                    bundle.putInt(BaiduOCR.OCR_NO_PHOTO,noPhoto);
                    intent.putExtra("extra",bundle);
                    context.startActivity(intent);
                } catch(ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG,"idcard activity call fail");
                    onEvent("event_common_scan_cancel","idcard activity call fail");
                }
                return;
            } else if(methodKey.toString().equals(BaiduOCR.RECONGNIZE_DRIVERCARD)) {
                String driverKey = "";
                if(mapParam.containsKey(BaiduOCR.DRIVERCARD_KEY)) {
                    Object driverObj = mapParam.get(BaiduOCR.DRIVERCARD_KEY);
                    driverKey = driverObj.toString();
                }
                int noPhoto = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_PHOTO)) {
                    Object noPhotoObj = mapParam.get(BaiduOCR.OCR_NO_PHOTO);
                    if(noPhotoObj instanceof Integer) {
                        noPhoto = (int)noPhotoObj;
                    } else if(noPhotoObj instanceof String) {
                        try {
                            noPhoto = Integer.parseInt((String)noPhotoObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noPhoto parse error");
                        }
                    }
                }
                // Unlike the bank and ID branches, no start event is sent here. The callback is
                // still stored and receives later events and the result.
                this.serviceCallBack = callBack;
                try {
                    Intent intent = new Intent(context, Class.forName("com.baidu.ai.driver.OCRDriverCardActivity"));
                    Bundle bundle= new Bundle();
                    // The method name goes in the bundle because this branch and the
                    // RECONGNIZE_PERMITCARD branch open the same activity. noInput is forced to 1
                    // whatever the caller passed.
                    bundle.putString(BaiduOCR.METHOD_NAME_KEY,methodKey.toString());
                    bundle.putString(BaiduOCR.DRIVERCARD_KEY,driverKey);
                    bundle.putInt("take_picture_type",0);
                    bundle.putInt("mask_type", 3);
                    bundle.putInt(BaiduOCR.OCR_NO_INPUT,1);
                    bundle.putInt(BaiduOCR.OCR_NO_PHOTO,noPhoto);
                    intent.putExtra("extra",bundle);
                    context.startActivity(intent);
                } catch(ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG,"driver card take photo activity call fail");
                    onEvent("event_common_scan_cancel","driver card take photo activity call fail");
                }
                return;
            } else if(methodKey.toString().equals(BaiduOCR.RECONGNIZE_PERMITCARD)) {
                // The key is read from PERMITCARD_KEY but handed over under DRIVERCARD_KEY, so
                // both branches look alike and only the method value tells them apart.
                String driverKey = "";
                if(mapParam.containsKey(BaiduOCR.PERMITCARD_KEY)) {
                    Object permitObj = mapParam.get(BaiduOCR.PERMITCARD_KEY);
                    driverKey = permitObj.toString();
                }
                int noPhoto = 0;
                if(mapParam.containsKey(BaiduOCR.OCR_NO_PHOTO)) {
                    Object noPhotoObj = mapParam.get(BaiduOCR.OCR_NO_PHOTO);
                    if(noPhotoObj instanceof Integer) {
                        noPhoto = (int)noPhotoObj;
                    } else if(noPhotoObj instanceof String) {
                        try {
                            noPhoto = Integer.parseInt((String)noPhotoObj);
                        } catch(Exception e) {
                            LogUtil.error(TAG,"noPhoto parse error");
                        }
                    }
                }
                this.serviceCallBack = callBack;
                try {
                    Intent intent = new Intent(context, Class.forName("com.baidu.ai.driver.OCRDriverCardActivity"));
                    Bundle bundle= new Bundle();
                    bundle.putString(BaiduOCR.DRIVERCARD_KEY,driverKey);
                    bundle.putString(BaiduOCR.METHOD_NAME_KEY,methodKey.toString());
                    bundle.putInt("take_picture_type",0);
                    bundle.putInt("mask_type", 3);
                    bundle.putInt(BaiduOCR.OCR_NO_INPUT,1);
                    bundle.putInt(BaiduOCR.OCR_NO_PHOTO,noPhoto);
                    intent.putExtra("extra",bundle);
                    context.startActivity(intent);
                } catch(ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.error(TAG,"driver card take photo activity call fail");
                    onEvent("event_common_scan_cancel","driver card take photo activity call fail");
                }
                return;
            }
        }
    }
}
