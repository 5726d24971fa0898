// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives the Weibo app's answer to a share request. */
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
