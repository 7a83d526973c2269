/*
 * BYTES_PER_INT evaluates to 4 (32 / 8); two stream codes follow.
 */
package com.norletia.picqas.constants;

public interface DataConstants {
	final static int BYTES_PER_INT = Integer.SIZE / Byte.SIZE;

	final static int STREAM_BINARY = 0;
	final static int STREAM_STRING = 2;
}
