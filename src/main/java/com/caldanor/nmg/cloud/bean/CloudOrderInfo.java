/*
 * Declares no members, so an instance carries no data.
 */
package com.caldanor.nmg.cloud.bean;

public class CloudOrderInfo {
}
