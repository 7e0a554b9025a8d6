// Stand-in for the Facebook Audience Network SDK written for this project: a load never fills, so onError
// is reported on the main thread and nothing is shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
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

    public boolean show() {
        return false;
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
