// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api;

/** What a WeiboMessage can carry as its mediaObject. */
public abstract class BaseMediaObject {
}
