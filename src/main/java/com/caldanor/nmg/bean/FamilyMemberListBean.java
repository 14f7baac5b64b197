/*
 * Declares nothing; an instance holds no list or other data.
 */
package com.caldanor.nmg.bean;

public class FamilyMemberListBean {
}
