// Stand-in for the TalkingData ad tracking (App CPA) SDK, which no registry serves; called members only; sends nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {

    private TalkingDataAppCpa() {
    }

    public static void init(Context context, String appId, String channelId) {
    }

    public static void onRegister(String accountId) {
    }

    public static void onLogin(String accountId) {
    }

    /** amount is in cents of currency. */
    public static void onOrderPaySucc(String accountId, String orderId, int amount, String currency,
            String payType) {
    }

    public static void onCustEvent1() {
    }
}
