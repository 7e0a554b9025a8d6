/*
 * Two video kinds, spectrum and lyrical, held in AppController.videoType.
 */
package com.pelbeno.vidplay.CommonClass;

public enum VideoType {
    SPECTRUM, LYRICAL
}
