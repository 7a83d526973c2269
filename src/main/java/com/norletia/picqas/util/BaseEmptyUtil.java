package com.norletia.picqas.util;

/**
 * Base of the empty-view helpers (EmptyUtil, EmptyCircleTeacherUtil), so a list screen can switch
 * its empty view without knowing which helper it holds.
 */
public abstract class BaseEmptyUtil {

    /**
     * Shows the panel for a state: 0 clear, 1 network error, 2 no records, 4 loading (the
     * subclasses' EMPTY_* values).
     */
    public abstract void setEmptyView(int state);
}
