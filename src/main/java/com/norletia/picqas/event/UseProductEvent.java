/*
 * Carries an exercise id in a public field that is null until set.
 */
package com.norletia.picqas.event;

public class UseProductEvent {
    public String exerciseId;//该试题对应的id

}
