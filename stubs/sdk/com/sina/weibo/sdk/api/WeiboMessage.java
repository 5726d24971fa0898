// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api;

/** A message with one media object. */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
