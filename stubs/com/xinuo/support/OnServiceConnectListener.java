// Stand-in for the positioning device's SDK (not served by any registry): see XnSupport.
package com.xinuo.support;

public interface OnServiceConnectListener {
    void onConnected();

    void onDisconnected();
}
