/*
 * Base callback for XMPP connection state with an empty body for each event, so a subclass
 * overrides only what it needs, and disconnected is overloaded for a connection or a reason
 * string.
 */
package com.norletia.picqas.xmpp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

public class StateChangeListener {

    public void newConnection(XMPPConnection newConnection) {}

    public void connected(XMPPConnection connection) throws SmackException.NotConnectedException {}

    public void disconnected(XMPPConnection connection) {}

    public void disconnected(String reason) {}

    public void connecting() {}

    public void disconnecting() {}

    public void waitingForNetwork() {}

    public void waitingForRetry() {}

}
