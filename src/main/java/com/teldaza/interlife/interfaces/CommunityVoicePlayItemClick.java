/*
 * Callback handing an implementer an ImageView, the currentPlay string, mid and a state flag.
 */
package com.teldaza.interlife.interfaces;

import android.widget.ImageView;

public interface CommunityVoicePlayItemClick {
    void onItemClick(ImageView imageVoice, String currentPlay, int mid, boolean state);
}
