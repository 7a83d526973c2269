/*
 * Callback contract for network events: an event name, an integer type and an on/off state.
 */
package com.norletia.picqas.interfaces;

public interface INetWorkObserve {

    void observeNetWork(String event, int type, boolean state);

}
