// Stand-in for the Tencent cloud video player SDK (a renderer): the player's state callback.
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {

    void onStateChanged(int state);

    void onError(Exception error);
}
