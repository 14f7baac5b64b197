package com.caldanor.nmg.bean;

/**
 * code 0 is success; any other code comes with a message for the user.
 */
public class BaseBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
