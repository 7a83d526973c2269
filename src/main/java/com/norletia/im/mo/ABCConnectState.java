package com.norletia.im.mo;

/**
 * State of the IM connection.
 */
public enum ABCConnectState {
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_DISCONNECTED
}
