/*
 * Declares an empty class with no members or behavior.
 */
package com.norletia.util;

public class PlaceholderUtil {
}
