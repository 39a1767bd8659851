package com.talvito.news.costarica.network;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Banner ad network codes in order of preference: 2 AdMob, 4 MoPub, 1 StartApp.
 */
public class RemoteAdType {
    /**
     * Default shared preference holding the home screen's codes as a comma-separated list.
     */
    public static final String AD_TYPE_HOME_SCREEN = "ad_type_home_screen";
    private static final String DEFAULT_AD_TYPE_HOME_SCREEN = "2,4,1";

    public static int[] getAdTypeForHomeScreen(Context context) {
        String[] codes = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(AD_TYPE_HOME_SCREEN, DEFAULT_AD_TYPE_HOME_SCREEN).split(",");
        int[] result = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            result[i] = Integer.parseInt(codes[i].trim());
        }
        return result;
    }
}
