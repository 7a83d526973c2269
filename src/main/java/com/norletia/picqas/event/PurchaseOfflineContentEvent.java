package com.norletia.picqas.event;

/**
 * purchase success
 */

public class PurchaseOfflineContentEvent {
    //we must reload offline resource
}
