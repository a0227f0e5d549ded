/*
 * Base for ID card screens: it builds an IDcardParameter, sets its default tip from mask_type in
 * the "extra" bundle, and installs it.
 */
package com.baidu.ai.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.ai.base.parameter.IDcardParameter;

public abstract class IDcardCardActivity extends BaseActivity {


    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        IDcardParameter idcardParameter= new IDcardParameter();

        Intent paramIntent = getIntent();
        Bundle bParam = paramIntent.getBundleExtra("extra");
        if(bParam != null) {

            // getInt gives 0 when the key is missing. Values 0, 1 and 2 all set the same tip, and
            // any other value or a missing bundle keeps the parameter's default.
            int maskType = bParam.getInt("mask_type");
            if (maskType == 0) {
                //正面
                idcardParameter.setDefaultTip("百度人工智能团队提供");
            }
            if (maskType == 1) {
                //背面
                idcardParameter.setDefaultTip("百度人工智能团队提供");
            }
            if (maskType == 2) {
                idcardParameter.setDefaultTip("百度人工智能团队提供");
            }
        }
        setParameter(idcardParameter);
    }
}
