/*
 * Callback through which the pickers hand back a single result value.
 */
package com.caldanor.nmg.util;

public interface OnResultCallback<T> {
    void onResult(T result);
}
