package com.norletia.picqas.event;

/**
 * refresh data
 */

public class CirclePostSuccessEvent {
}
