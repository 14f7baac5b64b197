/*
 * Wraps one int, exist, which is read only through its getter.
 */
package com.caldanor.nmg.bean;

public class IsApplyRegistrationCode {
    private int exist;

    public int getExist() {
        return exist;
    }
}
