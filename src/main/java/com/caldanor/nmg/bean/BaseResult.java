/*
 * Adds a typed item payload to the code and message from BaseBean.
 */
package com.caldanor.nmg.bean;

public class BaseResult<T> extends BaseBean {
    private T item;

    public T getItem() {
        return item;
    }
}
