// Stand-in for the Tencent XG push SDK, which no registry serves; called members only; sends nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private XGPushConfig() {
    }

    /** Turns the SDK's debug logging on or off; the stand-in logs nothing either way. */
    public static void enableDebug(Context context, boolean debug) {
    }
}
