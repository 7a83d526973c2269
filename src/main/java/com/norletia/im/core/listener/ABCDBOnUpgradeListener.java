package com.norletia.im.core.listener;

/**
 * Hears the start and end of a message database upgrade, during which no connection is made.
 */
public interface ABCDBOnUpgradeListener {

    void onUpgradeIng();

    void onUpgradeEnd();
}
