/*
 * Adds no fields or methods, so everything it holds comes from BaseBean.
 */
package com.caldanor.nmg.bean;

public class UserInfoBean extends BaseBean {
}
