// Stand-in for the Facebook Audience Network SDK written for this project: the error every load reports
// (no fill).
package com.facebook.ads;

public class AdError {
    AdError() {
    }
}
