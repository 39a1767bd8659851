/*
 * Keeps the running Application in a static field set in onCreate, so getInstance gives null
 * before then. It also tells whether Google Play installed the app, and it applies the slide and
 * fade transitions for screens opening and closing.
 */
package com.talvito.news.costarica;

import android.app.Activity;
import android.app.Application;

public class NewsApplication extends Application {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";
    private static NewsApplication instance;

    public static NewsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isGoogleAppStore() {
        return GOOGLE_PLAY_INSTALLER.equals(getPackageManager().getInstallerPackageName(getPackageName()));
    }

    public static void setEnterAnimation(Activity activity) {
        // overridePendingTransition only affects the transition of the startActivity or finish
        // call that came just before it.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void setLeaveAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
