// Stand-in for the AdMob SDK's banner view: no ad network is reached here, so each loadAd fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
