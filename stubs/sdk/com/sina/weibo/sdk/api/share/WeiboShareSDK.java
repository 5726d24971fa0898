// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    /** The package of the Weibo app. */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** The intent extra in which the Weibo app returns its error code. */
    private static final String EXTRA_RESP_ERRCODE = "com.teldaza.interlife.weibo.ERRCODE";

    private WeiboShareSDK() {
    }

    /**
     * appKey is ignored, unlike the real SDK, which identifies the app to Weibo with it.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class ShareAPI implements IWeiboShareAPI {

        private final Context context;

        ShareAPI(Context context) {
            this.context = context;
        }

        private boolean isWeiboInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean checkEnvironment(boolean bShowDownloadDialog) {
            return isWeiboInstalled();
        }

        @Override
        public boolean registerApp() {
            // Only checks that the Weibo app is installed; the real SDK also registers the app key
            // with it.
            return isWeiboInstalled();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            return false;
        }
    }
}
