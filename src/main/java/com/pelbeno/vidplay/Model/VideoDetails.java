/*
 * A plain holder of four strings for one video, read and written through its getters and setters;
 * nothing is checked or copied, so each field stays null until it is set.
 */
package com.pelbeno.vidplay.Model;

import java.io.Serializable;

/**
 * One video record. Serializable, since lists of them are passed in Intents.
 */
public class VideoDetails implements Serializable {

    /**
     * CategoryVideoListActivity fills name, thumbUrl and videoUrl from Firebase but never webmUrl,
     * so that field stays null for those records.
     */
    String name, thumbUrl, videoUrl, webmUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWebmUrl() {
        return webmUrl;
    }

    public void setWebmUrl(String webmUrl) {
        this.webmUrl = webmUrl;
    }
}
