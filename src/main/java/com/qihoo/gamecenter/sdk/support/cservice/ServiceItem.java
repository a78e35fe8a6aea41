package com.qihoo.gamecenter.sdk.support.cservice;

/**
 * A customer-service question or one post of its conversation.
 */
public class ServiceItem {
    public int id;
    public String time;
    public String content;
    /** 0: the user's post, 1: the service's reply. */
    public int type;
    public String attachUrl;
    public boolean replyable;
    /** The attachment picture's URL, shown full screen. */
    public String image;
}
