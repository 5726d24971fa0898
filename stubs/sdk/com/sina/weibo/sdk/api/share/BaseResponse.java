// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api.share;

/** The Weibo app's answer to a request: errCode 0 done, 1 cancelled, 2 failed. */
public class BaseResponse {

    public int errCode;
}
