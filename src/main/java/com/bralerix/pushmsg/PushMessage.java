package com.bralerix.pushmsg;

/**
 * One push message as parsed from the server's JSON (PushMsgHelper.parseMessage) and as kept in
 * the push database (PushMsgStore). The notification content is title, subTitle, icon and
 * img1..img5; targetType/targetValue say what a tap opens, and intentUri is the intent built from
 * them. trigCondition tells when a stored message is shown (packName lists the apps for the
 * app-switch trigger), kbActive and network are its preconditions, and builtinType/redDots belong
 * to the built-in messages that change the app itself.
 */
public class PushMessage {
    public int pubId;
    public int msgType;
    public int trigCondition;
    public String packName;
    public int kbActive;
    public int network;
    public String startTime;
    public String endTime;
    public int trigDelay;
    public int isPull;

    public String title;
    public String subTitle;
    public String icon;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public int remindShock;
    public int remindRing;
    public int force;
    public String newsType;
    public int newsId;

    public int targetType;
    public String targetValue;
    public String themeKey;
    public int count;
    public String position;
    public String intentUri;

    public int builtinType;
    public PushMsgRedDots redDots;
}
