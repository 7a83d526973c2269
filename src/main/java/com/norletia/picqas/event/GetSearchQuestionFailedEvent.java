/*
 * Pairs an image id with an int count; the constructor stores id into image_id and times into
 * second.
 */
package com.norletia.picqas.event;

/**
 * Get Search History Question Failed
 */
public class GetSearchQuestionFailedEvent {

    public String image_id;
    public int second;

    public GetSearchQuestionFailedEvent(String id,int times){
        this.image_id = id;
        this.second = times;
    }

}
