/*
 * A read-only profile on top of BaseBean: a token plus identity, contact and image strings, each
 * exposed only through a getter with no setters.
 */
package com.caldanor.nmg.bean;

/**
 * The logged-in user; authStatus is "TRUE" once the real name is verified.
 */
public class LoginBean extends BaseBean {
    private String token;
    private String id;
    private String account;
    private String nickName;
    private String realName;
    private String idCard;
    private String gender;
    private String birthDay;
    private String address;
    private String imagePath;
    /**
     * Kept as a string, so callers compare it against the text "TRUE" rather than test a boolean.
     */
    private String authStatus;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getAddress() {
        return address;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAuthStatus() {
        return authStatus;
    }
}
