package com.norletia.picqas.model;

/**
 * Answer of the older user-card call. Its listeners cast it to SupportDetailV2, so it is one: the
 * same shape under the older name.
 */
public class SupportDetail extends SupportDetailV2 {
}
