package com.norletia.picqas.event;

/**
 * refresh share history
 */

public class ShareCountEvent {
    //share record add one, all share history must refresh
}
