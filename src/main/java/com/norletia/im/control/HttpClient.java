package com.norletia.im.control;

import com.norletia.im.core.listener.ABCOnPushTokenListener;
import com.norletia.im.mo.ABCPostDeviceToken;

/**
 * The HTTP side of the IM server for push device tokens. bind and unbind run in the background
 * and report to the push token listener; delete waits for the answer (it is called while logging
 * out, off the main thread).
 */
public interface HttpClient {

    void bindDeviceToken(ABCPostDeviceToken deviceToken);

    void unbindDeviceToken(ABCPostDeviceToken deviceToken);

    /**
     * @return true when the server removed the tokens
     */
    boolean deleteDeviceToken(ABCPostDeviceToken deviceToken);

    void setPushTokenListener(ABCOnPushTokenListener listener);
}
