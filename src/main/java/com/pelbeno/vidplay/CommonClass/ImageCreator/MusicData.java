package com.pelbeno.vidplay.CommonClass.ImageCreator;

/**
 * The preview's music: file path, length in ms and title.
 */
public class MusicData {
    public String track_data;
    public long track_duration;
    public String track_Title;
}
