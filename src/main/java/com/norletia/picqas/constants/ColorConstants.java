/*
 * Defines a 255 factor for converting integer color channels to floats.
 */
package com.norletia.picqas.constants;

public interface ColorConstants {
	float COLOR_FACTOR_INT_TO_FLOAT = 255.0f;
}
