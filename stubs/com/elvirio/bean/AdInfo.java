// Stand-in for the ElviRio ad SDK's AdInfo (com.elvirio, not served here): the text of one native
// ad; the stand-in ads carry no icon or images.
package com.elvirio.bean;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {

    private final String title;
    private final String desc;
    private final String callToActionText;

    public AdInfo(String title, String desc, String callToActionText) {
        this.title = title;
        this.desc = desc;
        this.callToActionText = callToActionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconUrl() {
        return null;
    }

    public List<Img> getImgs() {
        return new ArrayList<>();
    }

    public double getStarRating() {
        return 0;
    }
}
