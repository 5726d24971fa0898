// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    /**
     * True when a Weibo app is installed that can share; false when none is installed. The real
     * SDK may offer to download the app when bShowDownloadDialog is set; the stand-in does not.
     */
    boolean checkEnvironment(boolean bShowDownloadDialog);

    boolean registerApp();

    /**
     * Hands the Weibo app's answer carried by intent to handler. False when intent carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    /** The stand-in hands nothing to the Weibo app and answers false (not sent). */
    boolean sendRequest(BaseRequest request);
}
