/*
 * Holds only the image URL of one banner.
 */
package com.dorvivia.wmpt.model;

/**
 * A news banner.
 */
public class News {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
