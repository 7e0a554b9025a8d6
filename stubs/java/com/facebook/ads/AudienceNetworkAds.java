// Stand-in for the Facebook Audience Network SDK written for this project: no ad service here, so
// initialization does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
