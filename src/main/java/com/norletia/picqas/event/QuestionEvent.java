/*
 * Carries an image UUID set in the constructor; toString wraps it in single quotes, so "abc"
 * prints as QuestionEvent{imageUUID='abc'}.
 */
package com.norletia.picqas.event;

/**
 * QuestionEvent
 */

public class QuestionEvent {

    public String imageUUID;

    public QuestionEvent(String imageUUID) {
        this.imageUUID = imageUUID;
    }

    @Override
    public String toString() {
        return "QuestionEvent{" +
                "imageUUID='" + imageUUID + '\'' +
                '}';
    }
}
