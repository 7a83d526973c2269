package com.norletia.im.core.listener;

import com.norletia.im.util.ABCErrorCode;

/**
 * Result of an asynchronous IM call: exactly one of the two methods is called.
 */
public interface ABCResultCallback<T> {

    void onSuccess(T t);

    void onError(ABCErrorCode errorCode);
}
