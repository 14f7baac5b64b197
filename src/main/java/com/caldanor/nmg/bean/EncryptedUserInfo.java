/*
 * Holds a single content string, which is read through getContent.
 */
package com.caldanor.nmg.bean;

public class EncryptedUserInfo {
    private String content;

    public String getContent() {
        return content;
    }
}
