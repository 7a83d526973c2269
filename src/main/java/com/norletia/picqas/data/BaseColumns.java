package com.norletia.picqas.data;

/**
 * Column name constants for the row id and the count alias.
 */
public class BaseColumns {
    /**
     * The unique ID for a row.
     * <P>Type: INTEGER (long)</P>
     */
    public static final String _ID = "_id";

    /**
     * The number of the rows for the select count (_id).
     */
    public static final String _COUNT = "_count";
}
