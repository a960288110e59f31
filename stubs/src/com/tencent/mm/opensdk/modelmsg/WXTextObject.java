package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK text content. */
public class WXTextObject {
    public String text;
}
