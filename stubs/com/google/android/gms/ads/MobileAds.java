// Stand-in for the AdMob SDK's MobileAds: no ad network is reached here, so init does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
