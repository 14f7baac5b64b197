/*
 * An empty response type with no fields of its own.
 */
package com.caldanor.nmg.base;

public class GenericResponse {
}
