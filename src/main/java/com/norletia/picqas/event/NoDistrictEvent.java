package com.norletia.picqas.event;

/**
 * when disable edit district
 */
public class NoDistrictEvent {
    //Activity 不可點擊右上角的跳過
}
