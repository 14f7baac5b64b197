/*
 * A read-only holder for a link string and a local flag, each exposed through a getter.
 */
package com.caldanor.nmg.bean;

public class HealthMallItemBean {
    private String lnk;
    private boolean local;

    public String getLnk() {
        return lnk;
    }

    public boolean isLocal() {
        return local;
    }
}
