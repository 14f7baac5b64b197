package com.caldanor.nmg.bean;

/**
 * An entrance of a grid; a new one is in use.
 */
public class AppEntranceBean {
    private String title;
    private boolean use = true;
    private LinkBean link;

    public String getTitle() {
        return title;
    }

    public boolean isUse() {
        return use;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }
}
