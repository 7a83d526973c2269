package com.norletia.picqas.event;

/**
 * whether have school add view or not
 */
public class LoadSchoolEvent {
    /**
     * An unset flag reads 0, which the note maps to have add school.
     */
    public int flag;//0-have add school 1-stop add school
}
