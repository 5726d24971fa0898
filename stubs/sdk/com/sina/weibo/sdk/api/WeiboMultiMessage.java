// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api;

/** A message with a text and an image. */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
