package com.prirarix.whistle.common.entity;

/**
 * An image picked from this device: the path of its file.
 */
public class LocalImageInfo {
    private final String imagePath;

    public LocalImageInfo(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
