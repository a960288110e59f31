package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK message; text is the only kind the app shares. */
public class WXMediaMessage {
    public WXTextObject mediaObject;
    public String description;
}
