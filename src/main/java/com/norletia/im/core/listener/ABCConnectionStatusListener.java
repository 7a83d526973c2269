package com.norletia.im.core.listener;

import com.norletia.im.mo.ABCConnectState;

/**
 * Hears changes of the IM connection.
 */
public interface ABCConnectionStatusListener {

    void onConnectStatusChange(ABCConnectState connectState);

    /**
     * The connection failed with the given error code.
     */
    void onFail(int errCode);
}
