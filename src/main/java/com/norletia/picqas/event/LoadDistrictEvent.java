/*
 * Marker type with no fields, so a receiver reacts to the event's type alone.
 */
package com.norletia.picqas.event;

public class LoadDistrictEvent {
    //告诉activity可以加载UserDistrictFragment來展示区域
}
