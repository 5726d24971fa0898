// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api.share;

/** A request to the Weibo app; transaction identifies it. */
public abstract class BaseRequest {

    public String transaction;
}
