/*
 * Exception whose msg, which is also its message, is the text for the user, and whose cause is the
 * original failure.
 */
package com.caldanor.core.network.retrofit.exeception;

public class ApiException extends Exception {
    public String msg;

    public ApiException(Throwable cause, String msg) {
        super(msg, cause);
        this.msg = msg;
    }
}
