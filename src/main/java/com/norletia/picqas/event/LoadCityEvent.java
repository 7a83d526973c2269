package com.norletia.picqas.event;

/**
 * preload city array complete
 */
public class LoadCityEvent {
    //通过EventBus通知UserCenterFragment
}
