package com.norletia.picqas.event;

/**
 * after validated
 */

public class PostDescriptionEvent {
    //update info flag when validate code success
}
