// Stand-in for the licence server client of the bank-card quality model
// (com.baidu.vis.unified.license.AndroidLicenser). It always refuses: no licence is granted here.
package com.baidu.vis.unified.license;

import android.content.Context;

public class AndroidLicenser {
    public enum ErrorCode {
        SUCCESS,
        FAILED
    }

    private static final AndroidLicenser INSTANCE = new AndroidLicenser();

    public static AndroidLicenser getInstance() {
        return INSTANCE;
    }

    public String authGetLocalInfo(Context context, int algorithmId) {
        return "";
    }

    public ErrorCode authFromFile(Context context, String apiKey, String licenseFile, boolean remote, int algorithmId) {
        return ErrorCode.FAILED;
    }

    public String getErrorMsg(int algorithmId) {
        return "licence refused: no licence server here";
    }
}
