/*
 * A plain holder for one audio item: an id, a media URL kept in mp3 (filled from the "videourl"
 * key), a thumbnail URL and a size, all stored as strings.
 */
package com.pelbeno.vidplay.Model;

public class AudioDetails {

    String id, mp3, thumbUrl, videoSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }
}
