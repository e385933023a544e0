// Stand-in for the ElviRio ad SDK's Img (com.elvirio, not served here): one image of an ad.
package com.elvirio.bean;

public class Img {

    private final String url;

    public Img(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
