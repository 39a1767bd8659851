// Stand-in for the StartApp SDK's 3D banner: a plain view that reports nothing to its listener.
package com.startapp.android.publish.banner.banner3d;

import android.content.Context;
import android.view.View;

import com.startapp.android.publish.banner.BannerListener;

public class Banner3D extends View {
    public Banner3D(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
    }
}
