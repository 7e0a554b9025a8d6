package com.pelbeno.vidplay.CommonClass.ImageCreator;

/**
 * One gallery image: its file path, the album (bucket) name it belongs to and how many times it
 * is currently in the selection.
 */
public class ImageData {
    public String imagePath;
    public String folderName;
    public int imageCount = 0;
}
