/*
 * Callback interface that tests one item together with its index.
 */
package com.obvavia.cventconnect.util.base;

public interface Predicate<T> {
    boolean isMatch(T data, int index);
}
