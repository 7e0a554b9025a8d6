// Stand-in for the Facebook Audience Network SDK written for this project: a native ad that never fills.
// Loads report onError on the main thread; the ad's texts are null, as for an ad with no content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // The listener is read when the error is delivered, so one set after loadAd still hears it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null && !destroyed) {
                adListener.onError(this, new AdError());
            }
        });
    }

    public void unregisterView() {
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
