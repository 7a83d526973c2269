package com.norletia.picqas.event;

/**
 * Base Activity Exit
 */

public class ActivityExitEvent {
}
