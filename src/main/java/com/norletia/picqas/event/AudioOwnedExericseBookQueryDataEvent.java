/*
 * Holds a single question id string that the sender sets directly on the public field.
 */
package com.norletia.picqas.event;

public class AudioOwnedExericseBookQueryDataEvent {

    public String questionId;

}
