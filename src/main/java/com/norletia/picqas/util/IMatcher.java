/*
 * Tests whether one entity of type T meets a condition.
 */
package com.norletia.picqas.util;

public interface IMatcher<T> {

    public boolean matches(T entity);

}
