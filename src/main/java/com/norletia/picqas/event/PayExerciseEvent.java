/*
 * Holds one package-private id string, which outside code reads through getId and writes through
 * setId.
 */
package com.norletia.picqas.event;

public class PayExerciseEvent {
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
