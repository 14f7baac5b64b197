/*
 * An empty type with no state and no logic.
 */
package com.caldanor.nmg.cloud.bean;

public class LatestVideoBean {
}
