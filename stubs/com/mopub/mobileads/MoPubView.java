// Stand-in for the MoPub SDK's banner view: no ad network is reached here, so each loadAd fails.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onBannerFailed at once, inside loadAd; the MoPub SDK reports only after its ad request
     * ends.
     */
    public void loadAd() {
        listener.onBannerFailed(this, MoPubErrorCode.NO_CONNECTION);
    }

    public void destroy() {
    }
}
