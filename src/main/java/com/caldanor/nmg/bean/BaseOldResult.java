/*
 * A generic type whose T is declared but backs no field or method.
 */
package com.caldanor.nmg.bean;

public class BaseOldResult<T> {
}
