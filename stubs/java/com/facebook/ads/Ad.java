// Stand-in for the Facebook Audience Network SDK written for this project: the ad type handed to listeners.
package com.facebook.ads;

public interface Ad {
}
