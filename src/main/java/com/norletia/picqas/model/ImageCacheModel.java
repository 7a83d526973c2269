/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.norletia.picqas.model;

public class ImageCacheModel {
}
