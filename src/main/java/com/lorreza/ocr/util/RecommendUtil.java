package com.lorreza.ocr.util;

import com.lorreza.ocr.Myapp;

/**
 * The user's recommendation switch (on unless turned off), kept in Myapp.mSettings and held in
 * memory for the screens that ask for it.
 */
public class RecommendUtil {

    private static final String SHOW_RECOMMEND_KEY = "show_recommend";
    private static boolean showRecommend = true;

    /**
     * Takes up the saved choice once the app starts its services (after the agreement).
     */
    public static void setRecommend() {
        showRecommend = Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, true);
    }

    /**
     * Brings the switch in step with the saved choice before a screen shows it.
     */
    public static void setCsjRecommend() {
        setRecommend();
    }

    public static boolean isShowRecommend() {
        return showRecommend;
    }

    public static void setShowRecommend(boolean show) {
        showRecommend = show;
        Myapp.mSettings.edit().putBoolean(SHOW_RECOMMEND_KEY, show).commit();
    }
}
