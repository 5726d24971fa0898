// Stand-in for the TalkingData app analytics SDK, which no registry serves; called members only; sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
    }
}
