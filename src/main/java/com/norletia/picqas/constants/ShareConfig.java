/*
 * Declares an empty class with no fields or methods.
 */
package com.norletia.picqas.constants;

public class ShareConfig {

}
