/*
 * A mutable holder with a getter and a setter for each of its eight fields, and no logic linking
 * them. IsReturnVisitActivity turns it into JSON to pass it between screens.
 */
package com.caldanor.nmg.bean;

/**
 * Where an entrance leads. type: NATIVE (a screen by appCode), DYNAMIC (forwardContent in the
 * browser) or NONE (not open yet).
 */
public class LinkBean {
    /**
     * Plain string rather than an enum, so any text can be stored; the class comment lists the
     * values it is meant to hold.
     */
    private String type;
    private String appCode;
    private String title;
    private String forwardContent;
    private String linkType;
    /**
     * Like needAuth and showTitle, it defaults to false, so a LinkBean built without calling these
     * setters reports no login need, no auth need and showTitle false.
     */
    private boolean needLogin;
    private boolean needAuth;
    private boolean showTitle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForwardContent() {
        return forwardContent;
    }

    public void setForwardContent(String forwardContent) {
        this.forwardContent = forwardContent;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
