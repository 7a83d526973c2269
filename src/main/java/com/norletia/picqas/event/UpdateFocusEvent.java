package com.norletia.picqas.event;

/**
 * home click switch page, page one refresh
 */

public class UpdateFocusEvent {
    //  CategoryEntranceTeacher Fragment NetState is NetWork
}
