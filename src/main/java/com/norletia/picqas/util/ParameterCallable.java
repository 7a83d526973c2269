/*
 * Callback taking one value of type T and returning nothing.
 */
package com.norletia.picqas.util;

public interface ParameterCallable<T>{
	void call(T t);
}
