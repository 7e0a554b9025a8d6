package com.pelbeno.vidplay.CommonClass.ImageCreator;

/**
 * Receiver of the frame generation's progress, as held by AppController. No screen registers one,
 * so it declares nothing yet.
 */
public interface OnProgressReceiver {
}
