/*
 * A read-only pair of strings, eHealthCode and colrTag, each exposed through its own getter.
 */
package com.caldanor.nmg.bean;

public class RegisterCardBean {
    private String eHealthCode;
    private String colrTag;

    public String getEHealthCode() {
        return eHealthCode;
    }

    public String getColrTag() {
        return colrTag;
    }
}
