package com.norletia.picqas.event;

import com.norletia.picqas.model.PASingleModel;

/**
 * Single Evaluate Module Event
 */

public class AnswerNotificationEvent {
    /**
     * No constructor, so model stays null until the poster sets it.
     */
    public PASingleModel model;
}
